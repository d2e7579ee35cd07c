/*
 * Shows a live stream's thumbnail, title and online count, and a tap sends the user into that
 * stream. setCardContent stores the card and position that onClick later reads, and records an
 * exposure through analyticsScanedLives. onClick acts only when liveStatus is 100. It checks the
 * network, sends a user who is not logged in and has no guest info to login, and lets the
 * broadcaster resume through LiveInfoTask; anyone else opens AvLiveActivity as a viewer.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

/**
 * mCard, mContext and the refer come from AbstractCard.
 */
public class CardSmallLiveView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private ImageView mLiveIv;
	private TextView mLiveTitleTv;
	private TextView mLiveCountTv;

	private int mPosition;

	public CardSmallLiveView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardSmallLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_small_live_view, this);
		mLiveIv = (ImageView) findViewById(R.id.iv_live_pic);
		mLiveTitleTv = (TextView) findViewById(R.id.tv_live_title);
		mLiveCountTv = (TextView) findViewById(R.id.tv_live_count);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// mCard is read without a null check, so setCardContent must have run before any click.
		if (mCard.live.liveStatus == 100) {// 直播中并且当前用户已经登录或免登录，进入直播页面
			if (!NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_LONG);
				return;
			} else {
				// A user who is not logged in but has guest info skips this branch and falls
				// through to open the stream as a viewer.
				if (!Session.getInstance().isLogined()) {// 未登录且无免登录用户信息，进入登录页面
					if (GuestInfoManager.getInstance().getGuestInfo() == null) {
						LoginControllerActivity.invoke(mContext, 0,
								getCardRefer(), mContext.getString(R.string.login_tip_commmon), "");
						return;
					}
				} else if (Session.getInstance().isCurrentUser(mCard.live.uid)) {// 当前用户是直播发起人，直接恢复直播
					reStartAvLive(mCard.live.lsid);
					return;
				}
				AvLiveActivity.invoke(mContext, false, mCard.live, getCardRefer(), mPosition);
			}
		}
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without a live object is ignored, leaving the earlier content and position in
		// place.
		if (card != null && card.live != null) {
			mPosition = position;
			mCard = card;
			setValueInfo();
			analyticsScanedLives(mCard.live, getCardRefer(), mPosition);
		}
	}

	private void setValueInfo() {

		// The thumbnail is preferred, and imageUrl is the fallback when it is missing.
		if (StringUtil.isNotNull(mCard.live.thumbnailUrl)) {
			ImageLoaderUtil.loadImage(mCard.live.thumbnailUrl, mLiveIv);
		} else {
			ImageLoaderUtil.loadImage(mCard.live.imageUrl, mLiveIv);
		}

		// With no live name, the anchor's nickname is used, and empty text is used when the anchor
		// is null too.
		mLiveTitleTv.setText(
				StringUtil.isNull(mCard.live.name) ? (mCard.live.anchor == null ? "" : mCard.live.anchor.nickName) : mCard.live.name);
		// For example, onlineCount 35 shows "35在线".
		mLiveCountTv.setText(mCard.live.onlineCount + "在线");
	}

	private void reStartAvLive(String lsid) {
		if (Session.getInstance().isLogined()) {
			final UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo != null && !StringUtil.isNull(lsid)) {
				// Fresh live info is fetched so the resume decision rests on the server's state
				// rather than on the card's copy.
				LiveInfoTask liveInfoTask = new LiveInfoTask(mContext, lsid, false, new LiveInfoTask.LiveInfoListener() {

					@Override
					public void onGetLiveInfoSuccess(LiveUserInfoContent liveInfoContent) {
						if (liveInfoContent.live != null) {
							// If the fetched stream belongs to someone else, nothing happens.
							if (userInfo.uid.equals(liveInfoContent.live.uid)) {// 当前用户是直播发起人
								if (liveInfoContent.live.liveStatus != 100) {// 直播已结束
									CommonUtil.showToast(mContext, "您已结束该直播", Toast.LENGTH_LONG);
								} else if (System.currentTimeMillis() - liveInfoContent.live.lastAliveTime <= 60 * 60 * 1000) {// 一小时内可恢复直播
									// The lsid is saved before AvLiveActivity is opened with the
									// resume flag set to true.
									PrefsUtil.setLiveLsid(userInfo, "live_lsid", liveInfoContent.live.lsid);
									AvLiveActivity.invoke(mContext, true, liveInfoContent.live, getCardRefer(), mPosition);
								}
							}
						}
					}

					@Override
					public void onGetLiveInfoFail() {
						CommonUtil.showToast(mContext, "获取直播信息失败，请稍后重试", Toast.LENGTH_LONG);
					}
				});
				// The response is parsed as LiveUserInfoContent and handed to the listener above.
				liveInfoTask.start(LiveUserInfoContent.class);
			}
		}
	}

}
