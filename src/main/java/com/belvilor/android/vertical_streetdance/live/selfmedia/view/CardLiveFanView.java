/*
 * Row for a fans list: it fills the avatar, name and level and, when the adapter turns coins on,
 * the diamonds and coins this fan sent, then styles the follow button. The follow, profile and
 * live-room clicks work as in the followed-anchors row; only the counts shown differ.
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

public class CardLiveFanView extends AbstractLiveAnchorView implements View.OnClickListener, AttendMediaTask.AttendMediaListener {

	public CardLiveFanView(Context context, String refer, LiveFansAdapter adapter) {
		super(context, refer, adapter);
	}
	
	public CardLiveFanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setListener() {
		mAttendBtn.setOnClickListener(this);
		mOnLiveTv.setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
		// super runs first to save the position and hide the level and coin block; a null card or
		// anchor then returns with the old content kept.
		super.setCardContent(anchorCard, position, viewGroup);
		if(anchorCard == null || anchorCard.anchor == null) {
			return;
		}
		mAnchorCard = anchorCard;
		ImageLoaderUtil.loadImage(mAnchorCard.anchor.picAddress, mAvatar, R.drawable.ic_me_user);
		mNickName.setText(mAnchorCard.anchor.nickName);
		// A level of zero or below shows as "Lv.1", and any positive level shows as is.
		mUserLevelTv.setText("Lv."+String.valueOf(mAnchorCard.anchor.level<=0?1:mAnchorCard.anchor.level));
		mAttendBtn.setVisibility(View.VISIBLE);
		// The counts are hidden first and shown again only when showWaCoin is set, so recycled
		// rows do not keep stale numbers.
		mReceiveCount.setVisibility(View.GONE);
		mSendDiamondCount.setVisibility(View.GONE);
		if(mAdapter.showWaCoin) {
			mReceiveCount.setVisibility(View.VISIBLE);
			mSendDiamondCount.setVisibility(View.VISIBLE);
			// The diamond label uses outWadiamond with the literal prefix 送我, and the unprefixed
			// count below uses outOfMyWacoin.
			mSendDiamondCount.setText("送我"+CommonUtil.getFilterCount(mAnchorCard.anchor.outWadiamond));
			mReceiveCount.setText(CommonUtil.getFilterCount(mAnchorCard.anchor.outOfMyWacoin));
		}
		initFocusStatus();
	}

	@Override
	public void onClick(View v) {
		if(v == mAttendBtn) {
			new AttendMediaTask().doAction(mContext, mAnchorCard.anchor, getCardRefer(), this);
		} else if(v == this) {
			if(mAnchorCard.anchor != null) {
				PersonalCenterActivity.invoke(mContext, mAnchorCard.anchor, mRefer);
			}
		} else if(v == mOnLiveTv) {
			if(mAnchorCard!=null && mAnchorCard.live!=null) {
				// Launches the live room only when live data is present, passing the saved row
				// position.
				AvLiveActivity.invoke(mContext,false, mAnchorCard.live, getCardRefer(), mPos);
			}
		}
	}

	@Override
	public void onAttendMediaSuccess() {
		// Restyles the button from the anchor object's current follow flags.
		initFocusStatus();
	}
}
