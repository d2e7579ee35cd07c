/*
 * Shows a rotating pre-roll ad overlay over a PlayView and counts down to the moment the video may
 * start. initAd sets a total countdown and a per-ad duration; showAdView(true) then starts a
 * once-a-second handler tick. Each tick updates the skip label, swaps to the next ad in the shared
 * AppAdUtil list at every duration boundary, and at zero hides the overlay and calls insertPlay on
 * the player. Clicks either open the ad or apply the skip rule set by skipType. Pausing removes
 * the queued messages, and resuming re-posts a tick.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.DownloadTipDialog;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.List;

public class PlayPreAd extends RelativeLayout implements View.OnClickListener {

	private final static int SKIP_TIME_MSG_ID = 111;
	private final static int SHOW_AD_MSG_ID = 112;

	private RelativeLayout mAdRlayout;
	private ImageView mAdPicIv;
	private TextView mAdSkipTv;
	private ImageView mAdLogoIv, mAdFlagIv;
	private TextView mAdTitleTv, mAdDesTv;

	private Handler mAdHandler;
	/**
	 * Remaining seconds of the whole pre-roll across all rotated ads; zero means the countdown has
	 * finished or was never started.
	 */
	private int mAdSkipTime;

	private Context mContext;
	private PlayView mPlayer;
	private DownloadTipDialog mDownloadTipDialog;
	private IBaseAd nativeResponse;
	/**
	 * Ads shown since the last initAdHandler, reported as the position in the impression, click
	 * and skip events.
	 */
	private int mShowIndex;
	private WaquPreAd mPreAd;
	/**
	 * Seconds each ad stays on screen before the next one replaces it.
	 */
	private int mAdDurationTime;

	public PlayPreAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayPreAd(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Ticks the skip countdown once a second and rotates to the next ad every mAdDurationTime seconds
		mAdHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SKIP_TIME_MSG_ID:
					if(mAdSkipTime > 0) {
						setLeftTime(mAdSkipTime);
						mAdSkipTime--;
						sendEmptyMessageDelayed(SKIP_TIME_MSG_ID, 1000);
						// The rotation message is posted with the same 1s delay as the next tick,
						// so the new ad appears together with the label that hits the boundary.
						// With a 5s duration and 10s total, the tick that shows 6 leaves 5, and 5
						// % 5 == 0 swaps the ad.
						if (mAdSkipTime > 0 && mAdDurationTime > 0 && mAdSkipTime % mAdDurationTime == 0) {
							sendEmptyMessageDelayed(SHOW_AD_MSG_ID, 1000);
						}
					} else {
						// The count has run out, either naturally or because stopSkipPlayAd forced
						// it to zero. Playback then starts after an "adst" event is logged.
						mAdRlayout.setVisibility(GONE);
						if(mPlayer != null) {
							String refer = "pplays_pre2";
							if(mPlayer.getActivity() != null) {
								refer = mPlayer.getActivity().getRefer() + "_pre2";
							}
							Analytics.getInstance().event("adst", "seq:"+ (mPlayer.getCurrentVideo() == null ? "" : mPlayer.getCurrentVideo().sequenceId), "type:baidu_pre", "wid:"+(mPlayer.getCurrentVideo() == null ? "" : mPlayer.getCurrentVideo().wid), 
									"refer:" + refer);
							mPlayer.insertPlay();
						}
					}
					break;
				case SHOW_AD_MSG_ID:
					showAdView(false);
					break;
				}
			}
		};

		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.include_play_pread, this);
		mAdRlayout = (RelativeLayout) findViewById(R.id.ad_rlayout);
		mAdPicIv = (ImageView) findViewById(R.id.iv_ad_pic);
		mAdSkipTv = (TextView) findViewById(R.id.tv_jump_ad);
		mAdTitleTv = (TextView) findViewById(R.id.tv_ad_title);
		mAdDesTv = (TextView) findViewById(R.id.tv_ad_des);
		mAdLogoIv = (ImageView) findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);

		mAdSkipTv.setOnClickListener(this);
		mAdRlayout.setOnClickListener(this);
		mAdRlayout.setVisibility(GONE);
	}

	public void initAd(PlayView playView, WaquPreAd preAd) {
		this.mPreAd = preAd;
		mAdRlayout.setVisibility(GONE);
		mPlayer = playView;
		// With no network or no loaded ads, playback starts at once and no countdown is created.
		if (!NetworkUtil.isConnected(getContext()) || CommonUtil.isEmpty(AppAdUtil.getInstance().getAdPreAdList())) {
			mPlayer.insertPlay();
			return;
		}
		// Clears any countdown and rotation still queued from an earlier video before the new
		// values are set.
		initAdHandler();
		// A duration of 2 seconds or less falls back to 5. With duration 0 and preCount 0, the
		// overlay shows two ads of 5s each, for a total of 10s.
		mAdDurationTime = preAd.duration <= 2 ? 5 : preAd.duration;
		mAdSkipTime = (preAd.preCount <= 0 ? 2 : preAd.preCount) * mAdDurationTime;
		showAdView(true);
	}

	private void setLeftTime(long time) {
		if (time > 0) {
			mAdSkipTv.setVisibility(VISIBLE);
			// skipType 0 shows only a promotion label with the seconds, because skipping is
			// disabled. Type 2 asks guests to log in to skip, and any other type offers a plain
			// skip.
			if(mPreAd.skipType == 0) {
				mAdSkipTv.setText("推广  |  " + time + "秒");
			} else if(mPreAd.skipType == 2) {
				if(!Session.getInstance().isLogined()) {
					mAdSkipTv.setText("登录可跳过  |  " + time + "秒");
				} else {
					mAdSkipTv.setText("跳过  |  " + time + "秒");
				}
			} else {
				mAdSkipTv.setText("跳过  |  " + time + "秒");
			}
		}
	}
	
	/**
	 * 初始化广告
	 */
	public void initAdHandler() {
		// Resets the counters so that stopAdCountDown and startAdCountDown see no running
		// countdown, and drops every pending tick and rotation message.
		mAdDurationTime = 0;
		mAdSkipTime = 0;
		mShowIndex = 0;
		mAdHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 广告显示
	 */
	private void showAdView(boolean firstShow) {
		if (mAdRlayout == null) {
			return;
		}
		List<IBaseAd> list = AppAdUtil.getInstance().getAdPreAdList();
		// If the list has emptied since initAd, for example during rotation, the countdown is
		// abandoned and playback starts.
		if (CommonUtil.isEmpty(list)) {
			initAdHandler();
			mPlayer.insertPlay();
			return;
		}
		// The show index lives in AppAdUtil and is shared with other players. An index past the
		// end of the list wraps to the first ad.
		int i = AppAdUtil.getInstance().getPreAdShowIndex();
		if (i >= list.size()) {
			i = 0;
		}
		nativeResponse = list.get(i);
		if (nativeResponse == null) {
			initAdHandler();
			mPlayer.insertPlay();
		} else {
			// Only the first display starts the tick chain. Rotations reuse the chain that is
			// already running, so a second chain, which would double the countdown speed, is never
			// posted.
			if(firstShow) {
				mAdHandler.sendEmptyMessage(SKIP_TIME_MSG_ID);
			}
			mAdRlayout.setVisibility(VISIBLE);
			mAdSkipTv.setVisibility(VISIBLE);
			// Stores i + 1 unwrapped. The next call wraps it back to 0 when it reaches the list
			// size.
			AppAdUtil.getInstance().setPreAdShowIndex(i + 1);
			LogUtil.d("---imageurl = " + nativeResponse.getImageUrl());
			ImageLoaderUtil.loadImage(nativeResponse.getImageUrl(), mAdPicIv);
			mAdTitleTv.setText(nativeResponse.getTitle());
			mAdDesTv.setText(nativeResponse.getDesc());

			if (mAdLogoIv != null) {
				mAdLogoIv.setVisibility(VISIBLE);
				// Baidu and GDT ads use bundled logos. Other sources load their own logo URL, with
				// a transparent placeholder.
				if ("baidu".equals(nativeResponse.getAdType())) {
					ImageLoaderUtil.loadImage(R.drawable.ic_ad_logo, mAdLogoIv);
				} else if ("gdt".equals(nativeResponse.getAdType())) {
					ImageLoaderUtil.loadImage(R.drawable.ic_ad_gdt_logo, mAdLogoIv);
				} else {
					ImageLoaderUtil.loadImage(nativeResponse.getAdLogoUrl(), mAdLogoIv, R.drawable.transparent);
				}
			}

			if (mAdFlagIv != null) {
				mAdFlagIv.setVisibility(VISIBLE);
				ImageLoaderUtil.loadImage(nativeResponse.getAdFlagUrl(), mAdFlagIv, R.drawable.transparent);
			}

			// Passes the overlay to the ad so it can register its own impression, and the same
			// impression is then saved locally as a LadEvent.
			nativeResponse.handelerShow(mAdRlayout);
			analyticsScanedLads(mShowIndex, AppAdUtil.getInstance().getPreAdId(), AppAdUtil.getInstance().getAdTitle(nativeResponse.getTitle()), nativeResponse.isDownloadApp() ? "1" : "0");
			mShowIndex++;
		}
	}

	public boolean isAdShow() {
		return mAdRlayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 暂停广告倒计时
	 */
	public void stopAdCountDown() {
		// Removes both tick and rotation messages. A later startAdCountDown restores only the
		// tick.
		if (mAdSkipTime > 0) {
			mAdHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 恢复广告倒计时
	 */
	public void startAdCountDown() {
		// The hasMessages check keeps a second tick chain from starting when resume is called
		// while the countdown is already running.
		if (mAdSkipTime > 0 && !mAdHandler.hasMessages(SKIP_TIME_MSG_ID)) {
			mAdHandler.sendEmptyMessage(SKIP_TIME_MSG_ID);
		}
	}

	/**
	 * 广告点击
	 */
	@Override
	public void onClick(View v) {
		if (v == mAdRlayout) {
			if (nativeResponse == null) {
				return;
			}
			String adTitle = AppAdUtil.getInstance().getAdTitle(nativeResponse.getTitle());
			Analytics.getInstance().event("adcli", "title:" + adTitle, "type:" + (nativeResponse.isDownloadApp() ? "1" : "0"), "pos:" + mShowIndex, "refer:" + mPlayer.getActivity().getRefer() + "_pre2", "rseq:" + mPlayer.getActivity().getReferSeq());
			// Ads of type waqu_child open their URL in the in-app web view. Every other type
			// handles its own click.
			if("waqu_child".equals(nativeResponse.getAdType())) {
				com.belvilor.android.framework.store.model.Message msg = new com.belvilor.android.framework.store.model.Message();
				msg.title = nativeResponse.getTitle();
				msg.url = nativeResponse.getUrl();
				CommonWebviewActivity.invoke(mContext, msg);
			} else {
				nativeResponse.handelerClick(mAdRlayout);
			}
		} else if (v == mAdSkipTv) {
			// skipType 0 ignores skip taps. Type 2 sends guests to login and lets logged-in users
			// skip. Type 3 with an advert shows the download dialog. Any other type skips at once.
			if(mPreAd.skipType == 0) {
				return;
			}
			if(mPreAd.skipType == 2) {
				if(!Session.getInstance().isLogined()) {
					LoginControllerActivity.invoke((BaseActivity)mContext, 0, mPlayer.getActivity().getRefer()+"_pre2", mContext.getString(R.string.login_tip_commmon), "");
					return;
				}
			} else if(mPreAd.skipType == 3 && mPreAd.waquAdvert != null) {
				doWaquAdvertAction();
				return;
			}
			stopSkipPlayAd();
		}
	}

	public void stopSkipPlayAd() {
		stopAdCountDown();
		// Zeroing the count before posting a tick sends the handler down its finishing branch,
		// which hides the overlay and starts playback.
		mAdSkipTime = 0;
		mAdHandler.sendEmptyMessage(SKIP_TIME_MSG_ID);
		Analytics.getInstance().event("adskip", "pos:" + mShowIndex, "refer:" + mPlayer.getActivity().getRefer() + "_pre2", "rseq:" + mPlayer.getActivity().getReferSeq());
	}
	/**
	 * 处理挖趣自有广告
	 */
	protected void doWaquAdvertAction() {
		if(mDownloadTipDialog == null) {
			mDownloadTipDialog = new DownloadTipDialog(mContext);
		}
		if(mPlayer != null && mPlayer.getActivity() != null) {
			Analytics.getInstance().event("chipps", "refer:" + mPlayer.getActivity().getRefer()+"_app");
		}
		
		// The countdown is paused while the dialog is open. Dismissing the dialog in any way
		// resumes it through the dismiss listener.
		stopAdCountDown();
		
		mDownloadTipDialog.showDialog(mPreAd.waquAdvert);
		mDownloadTipDialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadTipDialog.hidDialog();
			}
		});
		mDownloadTipDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadTipDialog.hidDialog();
				// If the advertised app is installed, the current video opens in that app and the
				// hosting activity is finished. Otherwise the APK download starts and the ad is
				// skipped.
				if(SystemUtil.checkApkExist(mContext, mPreAd.waquAdvert.packageName)) {
					SystemUtil.launchVideoApp(mContext, mPlayer.getCurrentVideo(), mPreAd.waquAdvert.packageName);
					if(mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
						((Activity) mContext).finish();
					}
				} else {
					DownloadApkManager.startApkDownLoadService();
					DownloadApkManager.getInstance().startApkDownLoad(mPreAd.waquAdvert);
					stopSkipPlayAd();
				}
			}
		});
		mDownloadTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				startAdCountDown();
			}
		});
	}

	private void analyticsScanedLads(int position, String id, String title, String type) {
		// The current time in milliseconds is stored as the event's first field, and the refer
		// gets the "_pre2" suffix used by this overlay's other analytics events.
		LadEvent le = new LadEvent(String.valueOf(System.currentTimeMillis()), id, mPlayer.getActivity().getRefer() + "_pre2", mPlayer.getActivity().getReferSeq());
		le.position = position;
		le.type = type;
		le.title = title;
		DaoManager.getDao(LadEventDao.class).save(le);
	}

}
