/*
 * Row for a diamond-contribution list: it shows the avatar, name and level and, when the adapter
 * turns coins on, the diamonds the anchor contributed with a diamond icon, then styles the follow
 * button. Only the follow button and the row itself get click listeners here, and the on-live
 * label gets none.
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
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;

public class CardLiveDiamondView extends AbstractLiveAnchorView implements View.OnClickListener, AttendMediaTask.AttendMediaListener {

	public CardLiveDiamondView(Context context, String refer, LiveFansAdapter adapter) {
		super(context, refer, adapter);
	}
	
	public CardLiveDiamondView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setListener() {
		mAttendBtn.setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
		// This override does not call super.setCardContent, so mPos and the visibility of the
		// level label and coin block stay as they were. A null card or anchor keeps the previous
		// content.
		if(anchorCard == null || anchorCard.anchor == null) {
			return;
		}
		mAnchorCard = anchorCard;
		setValue();
	}

	private void setValue() {
		ImageLoaderUtil.loadImage(mAnchorCard.anchor.picAddress, mAvatar, R.drawable.ic_me_user);
		mNickName.setText(mAnchorCard.anchor.nickName);
		// Uses the same clamp as the other rows: a level of zero or below shows as "Lv.1".
		mUserLevelTv.setText("Lv."+String.valueOf(mAnchorCard.anchor.level<=0?1:mAnchorCard.anchor.level));
		mAttendBtn.setVisibility(View.VISIBLE);
		mReceiveCount.setVisibility(View.GONE);
		if(mAdapter.showWaCoin) {
			mReceiveCount.setVisibility(View.VISIBLE);
			// Shows the literal 贡献 followed by the filtered outWadiamond count; the next call
			// places ic_diamond to the right of the text.
			mReceiveCount.setText("贡献"+CommonUtil.getFilterCount(mAnchorCard.anchor.outWadiamond));
			mReceiveCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_diamond, 0);
		}
		initFocusStatus();
	}

	@Override
	public void onClick(View v) {
		if(v == mAttendBtn) {
			// This row is the callback, so a successful request re-runs initFocusStatus.
			new AttendMediaTask().doAction(mContext, mAnchorCard.anchor, getCardRefer(), this);
		} else if(v == this) {
			if(mAnchorCard.anchor != null) {
				PersonalCenterActivity.invoke(mContext, mAnchorCard.anchor, mRefer);
			}
		}
	}

	@Override
	public void onAttendMediaSuccess() {
		initFocusStatus();
	}

}
