/*
 * Shows a live stream as a card with its thumbnail, the anchor's name and signature, and an
 * optional recommendation tag. A tap acts only when a live with liveStatus 100 is set and the
 * network is connected. A logged-out user with no guest info is sent to login. A logged-in user
 * who owns the stream is routed through reStartAvLive, which fetches fresh live info before
 * resuming as host. Everyone else opens AvLiveActivity as a viewer. The click paths cast the
 * context to BaseActivity, so the view must be created from one.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

public class CardIncludeLiveView extends LinearLayout implements View.OnClickListener {

	private Live mLive;
	private String mRefer;
	private int mPosition;

	private ImageView mLivePicIv;
	private TextView mAnchorTagTv;
	private TextView mAnchorNameTv;
	private TextView mAnchorDesTv;

	public CardIncludeLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Only refer and position are stored from this constructor. The other two constructors leave
	 * mRefer null and mPosition 0.
	 */
	public CardIncludeLiveView(Context context, String refer, int position, String referCid, String query) {
		super(context);
		mRefer = refer;
		mPosition = position;
		init();
	}

	public CardIncludeLiveView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_layer_item_live, this);

		RelativeLayout liveContentRl = (RelativeLayout) findViewById(R.id.ll_item_live_content);
		mLivePicIv = (ImageView) findViewById(R.id.iv_live_pic);
		mAnchorTagTv = (TextView) findViewById(R.id.tv_anchor_tag);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_name);
		mAnchorDesTv = (TextView) findViewById(R.id.tv_anchor_des);

		// The width is the screen width minus three 15dp gaps, divided by 2.6. For example, with a
		// 1080 px screen and 15dp converting to 45 px: (1080 - 135) / 2.6 = 363.46, which
		// truncates to 363 px.
		liveContentRl.getLayoutParams().width = (int) ((ScreenUtil.getScreenWidth(getContext()) - ScreenUtil
				.dip2px(getContext(), 15) * 3) / 2.6);

		// The picture height uses the same formula as the content width, so the thumbnail is
		// square.
		mLivePicIv.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(getContext()) - ScreenUtil
				.dip2px(getContext(), 15) * 3) / 2.6);

		setOnClickListener(this);
	}

	public void setLiveInfo(Live live) {
		// On a null live or anchor, mLive keeps its previous value, and so does what a click acts
		// on.
		if (live == null || live.anchor == null) {
			return;
		}

		mLive = live;
		ImageLoaderUtil.loadImage(mLive.thumbnailUrl, mLivePicIv);

		mAnchorNameTv.setText(mLive.anchor.nickName);
		mAnchorDesTv.setText(mLive.anchor.autograph);
		// The tag is hidden first so that a live without a recReason doesn't keep a tag from an
		// earlier call.
		mAnchorTagTv.setVisibility(View.GONE);
		if (StringUtil.isNotNull(live.anchor.recReason)) {
			mAnchorTagTv.setVisibility(View.VISIBLE);
			mAnchorTagTv.setText(live.anchor.recReason);
		}
	}

	@Override
	public void onClick(View v) {
		// With no live set, or any liveStatus other than 100, a tap does nothing.
		if (mLive != null && mLive.liveStatus == 100) {
			if (!NetworkUtil.isConnected(getContext())) {
				CommonUtil.showToast(getContext(), R.string.net_error, Toast.LENGTH_LONG);
			} else {
				if (!Session.getInstance().isLogined()) {//未登录
					// A logged-out user who has guest info falls through and joins as a viewer.
					if (GuestInfoManager.getInstance().getGuestInfo() == null) {
						LoginControllerActivity.invoke((BaseActivity)getContext(), 0, mRefer,
								getContext().getString(R.string.login_tip_commmon),"");
						return;
					}
				} else {
					// When the logged-in user is the stream's uid, the stream is resumed as host
					// rather than opened as a viewer.
					if (Session.getInstance().isCurrentUser(mLive.uid)) {
						reStartAvLive(mLive.lsid);
						return;
					}
				}
				AvLiveActivity.invoke((BaseActivity)getContext(), false, mLive, mRefer, mPosition);
			}
		}
	}

	//主播登录重连处理
	private void reStartAvLive(String lsid) {
		if (Session.getInstance().isLogined()) {
			final UserInfo userInfo = Session.getInstance().getCurUserInfo();
		
			// Nothing happens if there is no current user info or the lsid is null or empty.
			if (userInfo != null && !StringUtil.isNull(lsid)) {
				LiveInfoTask task = new LiveInfoTask(getContext(), lsid, false, new LiveInfoTask.LiveInfoListener() {

					@Override
					public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {
						// The fetched live must belong to the current user. Otherwise the response
						// is ignored.
						if (normalContent.live != null && userInfo.uid.equals(normalContent.live.uid)) {
							if (normalContent.live.liveStatus != 100) {
								CommonUtil.showToast(getContext(), "您已结束该直播", Toast.LENGTH_LONG);
							} else {
								// Resumes only when lastAliveTime is no more than one hour
								// (3,600,000 ms) before the current time.
								if ((System.currentTimeMillis() - normalContent.live.lastAliveTime) <= 60 * 60 * 1000) {
									//保存主播lsid
									PrefsUtil.setLiveLsid(userInfo, "live_lsid", normalContent.live.lsid);
									// The lsid is saved under the user before the host screen
									// opens, and true selects host mode. A live last alive more
									// than an hour ago falls through silently.
									AvLiveActivity.invoke((BaseActivity)getContext(), true, normalContent.live, mRefer, mPosition);
								}
							}
						}
					}

					@Override
					public void onGetLiveInfoFail() {
						CommonUtil.showToast(getContext(), "获取直播信息失败，请稍后重试", Toast.LENGTH_LONG);
					}
				});

				// LiveUserInfoContent.class tells the task what type to parse the response into
				// before it calls the listener.
				task.start(LiveUserInfoContent.class);
			}
		}
	}
}
