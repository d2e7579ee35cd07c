/*
 * Shows one anchor as a list row with avatar, nickname, recommendation text and a follow button,
 * and logs an exposure event each time a row is bound. setVaule stores the anchor and refer, fills
 * the views and saves an LPLiveEvent through the DAO; later clicks read that stored state. A tap
 * on the follow button runs AttendMediaTask, and a tap anywhere else opens the personal center.
 * Until setVaule has received a non-null anchor, clicks do nothing.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class CardSingleUserView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private TextView mUserNameTv;
	private CircleImageView mUserPicIv;
	private TextView mLikeTv;
	private TextView mLikeCountUserTv;

	private Anchor mAnchor;
	private String mRefer;

	public CardSingleUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSingleUserView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mContext = getContext();
		// Inflating into this view must come first so the findViewById calls below find the row's
		// children.
		LayoutInflater.from(mContext).inflate(R.layout.list_item_single_user, this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mLikeTv = (TextView) findViewById(R.id.tv_like_user);
		mLikeCountUserTv = (TextView) findViewById(R.id.tv_like_count);

		// The row and the follow button share this listener, and onClick tells them apart by
		// comparing the clicked view with mLikeTv.
		setOnClickListener(this);
		mLikeTv.setOnClickListener(this);
	}

	public void setVaule(Anchor anchor, String refer, int position) {
		// A null anchor leaves the previous anchor, refer and views untouched, so a reused row
		// keeps showing its old content.
		if (anchor != null) {
			mAnchor = anchor;
			mRefer = refer;
			ImageLoaderUtil.loadImage(mAnchor.picAddress, mUserPicIv);
			mUserNameTv.setText(mAnchor.nickName);
			mLikeCountUserTv.setText(StringUtil.isNull(mAnchor.recReason) ? "" : mAnchor.recReason);
			setFocusStatus();
			analyticsScanedUsers(mAnchor, mRefer, position);
		}
	}

	/**
	 * 设置关注状态
	 */
	private void setFocusStatus() {
		// All three properties switch on the same isFocus flag, so text, background and color
		// always agree.
		mLikeTv.setText(mAnchor.isFocus ?
				mContext.getString(R.string.app_btn_attended) : mContext.getString(R.string.app_btn_attend));
		mLikeTv.setBackgroundResource(
				mAnchor.isFocus ? R.drawable.bg_attention_btn_sel : R.drawable.bg_attention_btn);
		mLikeTv.setTextColor(mContext.getResources().getColor(
				mAnchor.isFocus ? R.color.text_color_third_main : R.color.text_color_white));
	}

	@Override
	public void onClick(View v) {
		if (mAnchor != null) {
			if (v == mLikeTv) {// 关注事件
				attendUserAction();
			} else {// 进入个人中心页面
				PersonalCenterActivity.invoke(mContext, mAnchor, mRefer);
			}
		}
	}

	/**
	 * 关注用户
	 */
	private void attendUserAction() {
		new AttendMediaTask().doAction(mContext, mAnchor, mRefer, new AttendMediaTask.AttendMediaListener() {

			@Override
			public void onAttendMediaSuccess() {
				// Repaints the button from mAnchor.isFocus; this view never changes the flag
				// itself.
				setFocusStatus();
			}
		});
	}

	/**
	 * 用户页面，统计曝光主播信息
	 */
	private void analyticsScanedUsers(Anchor anchor, String refer, int index) {
		if (anchor != null) {
			// The anchor's hashCode is passed as the second constructor argument.
			LPLiveEvent lPLiveEvent = new LPLiveEvent("", anchor.hashCode(), refer);
			lPLiveEvent.position = index;
			lPLiveEvent.uid = anchor.uid;
			lPLiveEvent.ctag = StringUtil.isNull(anchor.ctag) ? "" : anchor.ctag;
			// The cast requires this view's context to be a BaseActivity; any other context throws
			// ClassCastException.
			lPLiveEvent.rseq = ((BaseActivity) getContext()).getReferSeq();
			DaoManager.getDao(LpLiveEventDao.class).save(lPLiveEvent);
		}
	}
}
