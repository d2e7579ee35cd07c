/*
 * Runs the app's start-up screen. onCreate counts the launch, logs the referrer, sets up the
 * session user and settings, and then hands off to a LaunchSplashAdView that decides whether to
 * show an ad. A shared Handler drives the timed steps: the skip countdown, re-checking the ad, the
 * request time-out and the final stop. The final stop calls stopActivity, which opens
 * MainTabActivity with the launch intent's extras and finishes. The waitingOnRestart flag on the
 * ad view is set true in onResume and false in onPause. A stop message sent while the flag is
 * false only re-arms the flag instead of leaving, and the next onResume resends the stop.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.BaiduManager;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.local.LocalApps;
import com.belvilor.android.framework.local.LocalSongs;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.live.txy.listener.CustomSysListener;
import com.belvilor.android.vertical_streetdance.task.CheckAndLikeTagTask;
import com.belvilor.android.vertical_streetdance.task.GetHostTask;
import com.belvilor.android.vertical_streetdance.task.MergeChildDataTask;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LaunchSplashAdView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;
import com.belvilor.android.vertical_streetdance.utils.SdChangeUtil;
import com.belvilor.android.vertical_streetdance.utils.UpgradeOldUserUtil;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

public class LaunchActivity extends BaseActivity {
	
	/**超时处理*/
	public static final int TIME_OUT = 2000 + 2500;
	/**
	 * Message that ends the splash: it leaves if waitingOnRestart is set, otherwise it re-arms
	 * through jumpWhenCanClick.
	 */
	public static final int INIT_STOP_INITED_MSG_ID = 1;
	public RelativeLayout mAdRlayout;
	public RelativeLayout mBaiduAdRlayout;
	public TextView mJumpAdTv;

	public static final int INIT_SKIP_TIME_MSG_ID = 2;
	public static final int INIT_SKIP_FIRST_SEND_VIEW = 3;
	public static final int INIT_REQUEST_TIME_OUT = 4;
	/**
	 * Delay in ms used both before re-checking the ad in showFirstSendView and before stopping in
	 * jump.
	 */
	public static final int INIT_TIME = 2000;

	private LaunchSplashAdView mLaunchSplashAdView;

	/**
	 * True only until the first onResume finishes, so onResume can tell the first start from a
	 * return to the screen.
	 */
	private boolean isCreateLaunch = true;

	public static void invoke(Context context){
		context.startActivity(new Intent(context, LaunchActivity.class));
	}

	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, LaunchActivity.class);
		intent.putExtra("refer", refer);
		context.startActivity(intent);
	}

	/**
	 * Each case that touches the window checks isFinishing first, so delayed messages that arrive
	 * after finish() do nothing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INIT_STOP_INITED_MSG_ID:
					if (isFinishing()) return;
					// The flag is false while paused, so a stop arriving in the background sets it
					// through jumpWhenCanClick and onResume sends the stop again. When leaving,
					// all pending messages are dropped so that no second stop or time-out runs.
					if(mLaunchSplashAdView.waitingOnRestart) {
						stopActivity();
						removeCallbacksAndMessages(null);
					}else {
						jumpWhenCanClick();
					}
					break;
				case INIT_SKIP_TIME_MSG_ID:					
					mLaunchSplashAdView.showJumpTipTime();
					break;

				case INIT_SKIP_FIRST_SEND_VIEW:
					if (isFinishing()) return;
					mLaunchSplashAdView.checkShowAd();
					break;

				// The time-out flag is set on the ad view before the finishing check, so the view
				// sees the time-out even if the activity is already closing.
				case INIT_REQUEST_TIME_OUT:
					mLaunchSplashAdView.isRequestTimeOut = true;
					if (isFinishing()) return;
					jump();
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_init);
		// The order matters: init() increments the launch counter before the first-launch check
		// below, and analytics() reads the intent extras before stopActivity forwards them.
		new GetHostTask().start();
		BaiduManager.init(this);

		init();
		analytics();
		Settings.sysInit(mContext);

		//初始化百度广告Sid
		AppAdUtil.getInstance().setBaiduAppSid();
		// 首次启动
		if (PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0) == 1) {
			// Because init() already incremented the counter, a value of 1 means this is the first
			// launch ever.
			new CheckAndLikeTagTask().start();
		} 
		mAdRlayout = (RelativeLayout) findViewById(R.id.rlayout_ad_view);
		mBaiduAdRlayout = (RelativeLayout) findViewById(R.id.baidu_ad_rlayout);
		mJumpAdTv = (TextView) findViewById(R.id.tv_jump_ad);
		mLaunchSplashAdView = new LaunchSplashAdView(this);
		mLaunchSplashAdView.checkShowAd();

		BadgeNumUtil.resetBadgeNumber(this);
	}

	/**
	 * Shows the launch layers and, after INIT_TIME (2000 ms), sends INIT_SKIP_FIRST_SEND_VIEW so
	 * that checkShowAd runs again.
	 */
	private void showFirstSendView() {
		findViewById(R.id.empty_first_send).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_launch_layout).setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(INIT_SKIP_FIRST_SEND_VIEW, INIT_TIME);
	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On a later resume, a true flag means a stop was requested while paused, so the stop is
		// resent now that the screen is visible.
		if(!isCreateLaunch) {
			if(mLaunchSplashAdView.waitingOnRestart) {
				jumpWhenCanClick();
			}
		}

		mLaunchSplashAdView.waitingOnRestart = true;

		if(mLaunchSplashAdView != null) {
			mLaunchSplashAdView.onResume(isCreateLaunch);
		}

		isCreateLaunch = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag makes any stop message that arrives while paused only re-arm instead
		// of opening the main screen in the background.
		mLaunchSplashAdView.waitingOnRestart = false;
	}

	/**
	 * 可点击跳过时直接跳过
	 */
	public void jumpWhenCanClick() {
		// If the flag is set, this sends the stop message. If not, it sets the flag, so the next
		// stop message or resume completes the jump.
		if (!isFinishing()) {
			if (mLaunchSplashAdView.waitingOnRestart) {
				mHandler.sendEmptyMessage(LaunchActivity.INIT_STOP_INITED_MSG_ID);
			} else {
				mLaunchSplashAdView.waitingOnRestart = true;
			}
		}
	}

	/**
	 * Sets the flag so the stop message will leave. When isWaquApp() is true, the launch layout is
	 * hidden and the stop fires after 2000 ms. Otherwise the layout is shown and the stop is sent
	 * at once.
	 */
	public void jump(){
		mLaunchSplashAdView.waitingOnRestart = true;
		mJumpAdTv.setVisibility(View.GONE);

		if(AppManagerUtil.isWaquApp()) {
			findViewById(R.id.ll_launch_layout).setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(INIT_STOP_INITED_MSG_ID, INIT_TIME);
		} else {
			findViewById(R.id.ll_launch_layout).setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
		}
	}

	/**
	 * The referrer defaults to "plaunch". If a notification video or list id extra is present,
	 * notification_refer is used instead; otherwise a non-empty "refer" extra is used. The event
	 * is flushed immediately.
	 */
	private void analytics() {
		String refer = getRefer();
		if (getIntent().getStringExtra("notification_extra_wid") != null || getIntent().getStringExtra("notification_extra_pid") != null) {
			refer = getIntent().getStringExtra("notification_refer");
		}else if (!TextUtils.isEmpty(getIntent().getStringExtra("refer"))) {
			refer = getIntent().getStringExtra("refer");
		}
		Analytics.getInstance().event("lh", "refer:" + refer);
		Analytics.getInstance().flush();
	}

	/**
	 * 数据初始化
	 */
	private void init() {
		// 启动次数统计
		PrefsUtil.saveCommonIntPrefs("flag_app_launch_count", PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0) + 1);
		// Version reporting and storage path checks run on a background thread so they don't hold
		// up the launch screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				analyticsVersion();
				FileHelper.checkRootPath();
				SdChangeUtil.checkUserOtherPath();
			}
		}).start();

		String mac = DeviceUtil.getMacAddress();
		// A new sid is derived from the MAC address only when none is stored, so an existing sid
		// stays the same across launches.
		if (StringUtil.isNull(DeviceUtil.loadSid())) {
			DeviceUtil.saveNewSid(mac);
		}
		// 第一次启动时不做歌曲信息更新
		if (PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) > 1) {
			LocalSongs.uploadLocalSongs(this);
			LocalApps.uploadLocalApps(this);
		}
		// Umeng analytics starts only when Config.ANALYTICS is enabled.
		if(Config.ANALYTICS){
			com.umeng.analytics.MobclickAgent.setScenarioType(this, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getString(R.string.umeng_appid), Config.PARTNER_ID, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM, true)); 
		}
		generateUser();
	}

	private void analyticsVersion() {
		// A stored old version code above 0 marks an upgrade. It is reported once and then
		// deleted, so later launches don't log the same event again.
		if (PrefsUtil.getCommonIntPrefs("flag_old_version_code",0) > 0) {
			Analytics.getInstance().event("app_update" ,"old:" + PrefsUtil.getCommonIntPrefs("flag_old_version_code",0),"new:" + WaquApplication.getInstance().getVersionCode());
			PrefsUtil.deleteCommonKey("flag_old_version_code");
		}
	}

	private void generateUser() {
		UserInfo info = Session.getInstance().getCurUserInfo();
		// When the session has no user, one is built from the stored profile and logged in. The
		// upgrade check, settings init and merge task below always get a non-null user this way.
		if(info == null){
			info = UserUtil.getSidUserInfo(PrefsUtil.getProfile());
			Session.getInstance().login(info);
		}

		//老用户获取歌单数据存入文件
		UpgradeOldUserUtil.checkFileData(info);
		Settings.initUserData();
		new MergeChildDataTask().startMerge();
	}

	private void stopActivity() {
		if(!isFinishing()){
			// Records when this launch handed off to the main screen.
			PrefsUtil.saveCommonLongPrefs("flag_latest_launch_date", System.currentTimeMillis());
			Intent intent = new Intent(this, MainTabActivity.class);
			Intent launchIntent = this.getIntent();

			// The ad's live item is attached only when the launch did not come from a live
			// notification (no lsid extra), so a notification's own live target is left alone.
			if(mLaunchSplashAdView != null && StringUtil.isNull(getIntent().getStringExtra("notification_extra_lsid"))) {
				Live live = mLaunchSplashAdView.getAdLive();
				if(live != null) {
					// This is written into the launch intent rather than the new one, so it
					// travels with the extras copied into the new intent below.
					launchIntent.putExtra("extra_live", live);
				}
			}
			String notiId = launchIntent.getStringExtra("notification_extra_msg_id");
			String ts = launchIntent.getStringExtra("notification_ts");
			// Notification click analytics are logged only when a notification message id is
			// present. The event tags depend on the action key and which target id extras are set.
			if (StringUtil.isNotNull(notiId)) {
				CustomSysListener.checkLiveStatus();
				String refer = launchIntent.getStringExtra("notification_refer");
				String actionId = launchIntent.getStringExtra("notification_action_key");
				if ("ac_agent_diamond_out_msg".equals(actionId) || "ac_agent_cost_out_msg".equals(actionId) ) {
					String anchorId = getIntent().getStringExtra("notification_extra_anchorid");
					Analytics.getInstance().event("clv", "anchor:" + anchorId,
							"type:" + refer,
							"ctag:" + launchIntent.getStringExtra("notification_ctag"),
							"pts:" + (StringUtil.isNull(ts)? "" :ts));
				} else if ("ac_push_snap".equals(actionId)) {
					Snap snap = (Snap) launchIntent.getSerializableExtra("notification_snap");
					if(snap != null){
						String tag = "v:" + snap.qudianId;
						Analytics.getInstance().event("clv", tag, "type:" + refer,
								"ctag:" + launchIntent.getStringExtra("notification_ctag"),
								"pts:" + (StringUtil.isNull(ts)? "" :ts));
					}
				} else {
					String lsid = getIntent().getStringExtra("notification_extra_lsid");
					String wid = launchIntent.getStringExtra("notification_extra_wid");
					String pid = launchIntent.getStringExtra("notification_extra_pid");
					String dateId = launchIntent.getStringExtra("notification_extra_dataid");	
					// The target ids are checked in priority order: lsid first, then video (wid)
					// or list (pid), then data id, and finally a bare event.
					if(StringUtil.isNotNull(lsid)) {
						Analytics.getInstance().event("clv", "lsid:" + lsid,
								"type:" + refer,
								"ctag:" + launchIntent.getStringExtra("notification_ctag"),
								"pts:" + (StringUtil.isNull(ts)? "" :ts));
					} else if (StringUtil.isNotNull(wid) || StringUtil.isNotNull(pid)) {
						String action = launchIntent.getStringExtra("notification_action_key");
						String tag = "v:" + (StringUtil.isNotNull(wid) ? wid : pid);
						String ntype = StringUtil.isNotNull(wid) ? "video" : "qudan";
						Analytics.getInstance().event("clv", tag, "ntype:" + ntype,
								"type:" + refer, "action:" + action,
								"ctag:" + launchIntent.getStringExtra("notification_ctag"),
								"pts:" + (StringUtil.isNull(ts)? "" :ts));
					} else if (StringUtil.isNotNull(dateId)) {
						Analytics.getInstance().event("clv", "dateId:" + dateId,
								"type:" + refer,
								"ctag:" + launchIntent.getStringExtra("notification_ctag"),
								"pts:" + (StringUtil.isNull(ts)? "" :ts));
					} else {
						Analytics.getInstance().event("clv", 
								"type:" + refer,
								"ctag:" + launchIntent.getStringExtra("notification_ctag"),
								"pts:" + (StringUtil.isNull(ts)? "" :ts));
					}
				}
			}

			// All launch extras, including notification data and any ad live item, are forwarded
			// to MainTabActivity before this screen finishes.
			Bundle bundle = launchIntent.getExtras();
			if(bundle != null) {
				intent.putExtras(bundle);
			}

			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mLaunchSplashAdView != null) {
			mLaunchSplashAdView.onStop();
		}
	}

	@Override
	public void finish() {
		// The ad view is released as soon as finishing starts, instead of waiting for onDestroy.
		super.finish();
		if(mLaunchSplashAdView != null) {
			mLaunchSplashAdView.onDestroy();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLaunchSplashAdView != null) {
			mLaunchSplashAdView.onDestroy();
		}
	}

	/**
	 * Back presses are ignored, so the user cannot cancel the launch flow with the back key.
	 */
	@Override
	public void onBackPressed() {
		//不处理返回键
	}

	@Override
	public String getRefer() {
		return "plaunch";
	}
}
