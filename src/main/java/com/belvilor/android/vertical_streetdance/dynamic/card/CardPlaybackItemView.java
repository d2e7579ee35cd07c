/*
 * Card that shows a playback entry built from a trend's video and live data: cover, anchor
 * portrait and name, title, duration, date, viewer count and two income counts. setCardContent
 * stores the card and position, fills the views through setVideoInfo, and hands the video to
 * analyticsScanedWids. Tapping the portrait opens the anchor's personal center, and tapping the
 * card starts PlayActivity with the video. The delete icon opens a confirmation dialog that calls
 * DynamicActionController's delete. That icon is visible only for the plive_tab_like or
 * puser_dynamic refer when the anchor is the signed-in user.
 */
package com.belvilor.android.vertical_streetdance.dynamic.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.controller.DynamicActionController;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardPlaybackItemView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private ImageView mVideoCoverIv;
	private CircleImageView mUserPortraitIv;
	private TextView mVideoIntroTv;
	private TextView mUserNameTv;
	private TextView mVideoDateTv;
	private TextView mVideoViewerNumTv;
	private TextView mVideoDurationTv;
	private TextView mVideoCoinIncomeTv;
	private TextView mVideoDiamondIncomeTv;

	private ImageView mVideoDelIv;
	private CommonDialog mDeleteDialog;
	private DynamicActionListener mDynamicActionListener;
	private int mPosition;

	public CardPlaybackItemView(Context context, String refer, DynamicActionListener dynamicActionListener) {
		super(context, refer);
		// The listener is stored before init so that it is available when the delete dialog later
		// passes it on.
		mDynamicActionListener =dynamicActionListener;
		init();
	}

	/**
	 * This XML constructor leaves the listener null, and a delete started from such a card passes
	 * null.
	 */
	public CardPlaybackItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_playback_video, this);

		RelativeLayout videoCoverRl = (RelativeLayout) findViewById(R.id.rl_video_cover);
		mVideoCoverIv = (ImageView) findViewById(R.id.iv_video_cover);
		mUserPortraitIv = (CircleImageView) findViewById(R.id.iv_user_portrait);
		mVideoDelIv = (ImageView) findViewById(R.id.iv_video_delete);
		mVideoIntroTv = (TextView) findViewById(R.id.tv_video_intro);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mVideoDateTv = (TextView) findViewById(R.id.tv_video_date);
		mVideoViewerNumTv = (TextView) findViewById(R.id.tv_video_viewer);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoCoinIncomeTv = (TextView) findViewById(R.id.tv_video_coin_income);
		mVideoDiamondIncomeTv = (TextView) findViewById(R.id.tv_video_diamond_income);

		// 设置封面图的大小
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoCoverRl.getLayoutParams();
		// The cover height is the screen width minus 24dp; on a 1080px screen at density 3 that is
		// 1080 - 72 = 1008px.
		lp.height = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24);
		videoCoverRl.setLayoutParams(lp);

		mUserPortraitIv.setOnClickListener(this);
		mVideoDelIv.setOnClickListener(this);
		// The card itself takes clicks, and onClick tells it apart from the portrait and the
		// delete icon by reference.
		this.setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if(card == null || card.trend == null) {
			return;
		}
		mCard = card;
		mPosition = position;
		setVideoInfo();
		analyticsScanedWids(mCard.trend.video, "", getCardRefer(), mPosition);
	}

	private void setVideoInfo() {
		Live live = mCard.trend.live;
		Video video = mCard.trend.video;

		if (video != null) {
			// A missing title leaves the old text in place on a recycled card.
			if (StringUtil.isNotNull(video.title)) {
				mVideoIntroTv.setText(video.title);
			}

			if (live == null) {
				// The duration is in seconds and is multiplied by 1000L in long arithmetic, so 90
				// becomes 90000 ms without risk of int overflow.
				mVideoDurationTv.setText(StringUtil.generateTime(video.duration*1000L));
			} else {
				// If endTime minus startTime is zero or negative, the elapsed time since startTime
				// is used instead, clamped to 0 when startTime is in the future. For example,
				// start 1000, end 0 and now 61000 gives 60000 ms.
				mVideoDurationTv.setText(StringUtil.generateTime(live.endTime - live.startTime <= 0 ? (System.currentTimeMillis() - live.startTime > 0 ? System.currentTimeMillis() - live
						.startTime : 0) : (live.endTime - live.startTime)));
			}
		} else {
			mVideoIntroTv.setText("");
			mVideoDurationTv.setText("");
		}

		if (live != null) {
			ImageLoaderUtil.loadImage(live.imageUrl, mVideoCoverIv);

			// The delete icon is hidden and the name cleared first, so a recycled card does not
			// keep another entry's state.
			mVideoDelIv.setVisibility(GONE);
			mUserNameTv.setText("");
			if (live.anchor != null) {
				// Without a portrait URL, the previous image stays on a recycled card.
				if (StringUtil.isNotNull(live.anchor.picAddress)) {
					ImageLoaderUtil.loadImage(live.anchor.picAddress, mUserPortraitIv, R.drawable.ic_me_user);
				}
				if (StringUtil.isNotNull(live.anchor.nickName)) {
					mUserNameTv.setText(live.anchor.nickName);
				}
				// The delete icon is shown only on the liked-live tab or the user-dynamic refer,
				// and only when the anchor's uid belongs to the current session user.
				if(("plive_tab_like".equals(mRefer) || "puser_dynamic".equals(mRefer))
						&& StringUtil.isNotNull(live.anchor.uid) && Session.getInstance().isCurrentUser(live.anchor.uid)){
					mVideoDelIv.setVisibility(VISIBLE);
				}
			}
			mVideoDateTv.setText(DateHelper.transTimeToString(String.valueOf(mCard.trend.createTime)));
			mVideoViewerNumTv.setText(CommonUtil.getFilterCount(live.peopleAmount));
			mVideoCoinIncomeTv.setText(CommonUtil.getFilterCount(live.wacoinAmount));
			mVideoDiamondIncomeTv.setText(CommonUtil.getFilterCount(live.wadiamondAmount));
		} else {
			// Without live data, every live-derived view is reset, the portrait falls back to the
			// default icon, and delete stays hidden.
			mVideoCoverIv.setImageDrawable(null);
			mUserPortraitIv.setImageResource(R.drawable.ic_me_user);
			mUserNameTv.setText("");
			mVideoDateTv.setText("");
			mVideoViewerNumTv.setText("");
			mVideoCoinIncomeTv.setText("");
			mVideoDiamondIncomeTv.setText("");
			mVideoDelIv.setVisibility(GONE);
		}
	}

	private void preDelete(){
		// The dialog is created once and reused, while its message and listeners are set again on
		// every call.
		if(mDeleteDialog == null){
			mDeleteDialog = new CommonDialog(mContext);
		}

		mDeleteDialog.setMessage("确认删除回放视频吗？");
		mDeleteDialog.setPositiveListener("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the trend at mPosition using this card's adapter and listener, then
				// hides the dialog.
				DynamicActionController.getInstance().didDeleteDynamicAction(mContext, mCard.trend, mPosition, mRefer, true, mAdapter, mDynamicActionListener);
				mDeleteDialog.hidDialog();
			}
		});
		mDeleteDialog.setCancelListener("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteDialog.hidDialog();
			}
		});
		// The dialog is shown only while the activity is not finishing.
		if(mContext != null && !mContext.isFinishing()) {
			mDeleteDialog.showDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored unless the trend has both video and live, so a video-only card
		// neither plays nor opens a profile.
		if(mCard == null || mCard.trend == null || mCard.trend.video == null || mCard.trend.live == null) {
			return;
		}
		if (v == mUserPortraitIv) {
			PersonalCenterActivity.invoke(mContext, mCard.trend.live.anchor, getCardRefer());
		} else if (v == mVideoDelIv){
			preDelete();
		} else if (v == this) {
			PlayActivity.invoke(mContext, mCard.trend.video, mPosition, getCardRefer(), true);
		}
	}
}
