/*
 * Row for a followed-anchors list: it fills the avatar, name and level and, when the adapter turns
 * coins on, the received diamond and coin counts, then styles the follow button. Clicks on the
 * button, the row itself and the on-live label each lead to a different action. A successful
 * follow request restyles the button again.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.content.AnchorContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;

public class CardLiveAttendView extends AbstractLiveAnchorView implements View.OnClickListener, AttendMediaTask.AttendMediaListener {

	public CardLiveAttendView(Context context, String refer, LiveFansAdapter adapter) {
		super(context, refer, adapter);
	}
	
	public CardLiveAttendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setListener() {
		// All three click targets share this listener; onClick tells them apart by identity.
		mAttendBtn.setOnClickListener(this);
		mOnLiveTv.setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
		// super runs first, so the saved position and the hidden level and coin block are in
		// place. A null card or anchor then returns and leaves the earlier content on screen.
		super.setCardContent(anchorCard, position, viewGroup);
		if(anchorCard == null || anchorCard.anchor == null) {
			return;
		}
		mAnchorCard = anchorCard;
		ImageLoaderUtil.loadImage(mAnchorCard.anchor.picAddress, mAvatar, R.drawable.ic_me_user);
		mNickName.setText(mAnchorCard.anchor.nickName);
		// Levels of zero or below display as 1: level 0 gives "Lv.1" and level 7 gives "Lv.7".
		mUserLevelTv.setText("Lv."+String.valueOf(mAnchorCard.anchor.level<=0?1:mAnchorCard.anchor.level));

		mAttendBtn.setVisibility(View.VISIBLE);
		// Both counts are hidden first and shown again only when showWaCoin is set, so a recycled
		// row never keeps counts once the adapter turns them off.
		mReceiveCount.setVisibility(View.GONE);
		mSendDiamondCount.setVisibility(View.GONE);
		if(mAdapter.showWaCoin) {
			mSendDiamondCount.setVisibility(View.VISIBLE);
			// The diamond count carries the literal prefix 收到, and the coin count beside it has no
			// prefix.
			mSendDiamondCount.setText("收到"+ CommonUtil.getFilterCount(mAnchorCard.anchor.wadiamond));
			mReceiveCount.setVisibility(View.VISIBLE);
			mReceiveCount.setText(CommonUtil.getFilterCount(mAnchorCard.anchor.wacoin));
		}
		initFocusStatus();
	}

	@Override
	public void onClick(View v) {
		if(v == mAttendBtn) {
			// Passes this row as the listener, so onAttendMediaSuccess can restyle the button.
			new AttendMediaTask().doAction(mContext, mAnchorCard.anchor, getCardRefer(), this);
		} else if(v == this) {
			if(mAnchorCard.anchor != null) {
				PersonalCenterActivity.invoke(mContext, mAnchorCard.anchor, mRefer);
			}
		} else if(v == mOnLiveTv) {
			if(mAnchorCard!=null&&mAnchorCard.live!=null) {
				// Opens the anchor's live room only when the card carries live data, and passes
				// the saved row position.
				AvLiveActivity.invoke(mContext,false, mAnchorCard.live, getCardRefer(), mPos);
			}
		}
	}

	@Override
	public void onAttendMediaSuccess() {
		// initFocusStatus rereads the follow flags from mAnchorCard.anchor, the same object that
		// was handed to the task.
		initFocusStatus();
	}
}
