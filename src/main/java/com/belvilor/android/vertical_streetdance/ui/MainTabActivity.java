/*
 * Runs the app's four-tab home screen and coordinates most start-up and account work. onCreate
 * picks the first tab, builds the TabHost from four child-activity intents, registers receivers
 * and queues delayed start-up jobs on MyHandler. MyHandler is the shared message bus: other code
 * posts what-codes to it, and it dispatches them to the activity only while that activity is alive
 * and not finishing. Notification extras on the launch or new intent are routed by
 * doPollVideoAction to the matching screen. Two self-rescheduling polls for logged-in users
 * (TYPE_CNT_LOOPER and LOAD_WAQU_COIN) run through the handler and stop when onDestroy nulls it;
 * profile switches and forced logouts all end in switchProfileSuccess.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.AccountAction;
import com.belvilor.android.vertical_streetdance.account.action.LoginAction;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BootStrapContent;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.content.LooperCntContent;
import com.belvilor.android.vertical_streetdance.content.ServiceConfigContent;
import com.belvilor.android.vertical_streetdance.dialog.MAlertDialog;
import com.belvilor.android.vertical_streetdance.im.activity.ApplyAttentionListActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.im.helper.PushUtil;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.im.receiver.MessageChangeReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.content.RedPackageContent;
import com.belvilor.android.vertical_streetdance.live.helper.WaquShowDownLoadHelper;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.listener.CustomSysListener;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.profile.SwitchProfileFactory;
import com.belvilor.android.vertical_streetdance.push.PushBindTask;
import com.belvilor.android.vertical_streetdance.push.WqIntentService;
import com.belvilor.android.vertical_streetdance.push.WqPushService;
import com.belvilor.android.vertical_streetdance.receiver.VideoDownloadReceiver;
import com.belvilor.android.vertical_streetdance.share.tencent.TencentAgent;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.sync.SyncDataAction;
import com.belvilor.android.vertical_streetdance.sync.UploadVideoLinkTask;
import com.belvilor.android.vertical_streetdance.task.ServiceConfigTask;
import com.belvilor.android.vertical_streetdance.task.ShareAddWaCoinTask;
import com.belvilor.android.vertical_streetdance.task.SyncGuestInfoTask;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;
import com.belvilor.android.vertical_streetdance.utils.SdChangeUtil;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;
import com.belvilor.android.vertical_streetdance.utils.UpdateUtil;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;
import com.belvilor.wqedit.WqEditInterface;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ReceiverCallBack {

	/**
	 * Message what-codes dispatched by the switch in MyHandler; any component holding
	 * getMainMessageHandler() can post them, so each value must stay distinct.
	 */
	public static final int MESSAGE_SWITCH_FROFILE_SUCCESS = 1000;
	public static final int UPDATE_USER_CENTER = 1001;
	public static final int IM_SDK_INIT_SUCCESS = 1002;
	public static final int IM_SDK_INIT_FAILED = 1003;
	public static final int TYPE_CNT_LOOPER = 1004;
	public static final int UPDATE_DATA_TIP_COUNT = 1005;
	public static final int INIT_IM_SDK = 1006;
	public static final int RECORD_LIVE = 1007;
	public static final int LOST_VIDEO_TIP = 1008;
	public static final int START_DOWNLOAD_VIDEO = 1009;
	public static final int START_UPLOAD_SERVICE = 1010;
	public static final int START_WAQUSHOW_DOWNLOAD = 1011;
	public static final int DELETE_INSTALLED_APK = 1012;
	public static final int CHECK_UPDATE_VERSION = 1013;
	public static final int SHARE_SNAP = 1015;
	public static final int TYPE_IM_SDK_INIT_OFFLINE = 1016;
	public static final int LOAD_WAQU_COIN = 1020;
	public static final int SHOW_OFFLINE_DATA = 1021;
	public static final int MSG_TYPE_CHANGE_TAG = 1022;

	/**
	 * Created lazily and set to null in onDestroy; network callbacks check it for null and stop
	 * rescheduling once the activity is destroyed.
	 */
	private MyHandler mHandler;
	private TabHost mTabHost;
	private Intent mRecommendIntent;
	private Intent mTopicIntent;
	private Intent mLiveIntent;
	private Intent mUserCenterIntent;
	/**
	 * Indexed by the TAB_* constants, so the id order in initRadios must match the tab order added
	 * in setupIntent.
	 */
	private RadioButton[] mRadioButtons;
	private NetworkReceiver mNetworkReceiver;
	private VideoDownloadReceiver mDownloadReceiver;
	private LoginSuccessReceiver mLoginReceiver;
	private TextView mMeCircleTip;

	/**
	 * True between onStop and onResume; public so other code can tell whether the home screen is
	 * in the foreground.
	 */
	public boolean isStop;

	/**
	 * Set by onCheckedChanged when a tab becomes selected and consumed by the click event that
	 * follows, so only a click on an already-selected tab triggers onTabRefreshView.
	 */
	private boolean isChechedTab;
	/**
	 * Each TAB_* value is both an index into mRadioButtons and the TabHost tab index given by the
	 * order in setupIntent.
	 */
	public static final int TAB_INTEREST = 0;
	public static final int TAB_LIVE = 1;
	public static final int TAB_TOPIC = 2;
	public static final int TAB_USER_CENTER = 3;
	private RelativeLayout mBottomTabRlayout;
	/**
	 * Chooses which share SDK receives onActivityResult: "01" goes to TencentAgent, "03" to
	 * SinaAuth, and "00" forwards nothing.
	 */
	private String mShareSource = "00";
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long mBackPressedTime;
	/**
	 * Live room waiting for the IM SDK to start; set from the splash intent, a live push or a
	 * RECORD_LIVE message, and consumed and cleared by showRecordLive.
	 */
	private Live mRecordLive;
	/**
	 * Refer tag for the pending mRecordLive; static, and cleared together with it on every path
	 * that drops the pending live.
	 */
	public static String mLiveSourceRefer;
	private MessageChangeReceiver mMsgChangeReceiver;
	private ShareReceiver mShareReceiver;
	private CustomSysListener mCustomSysListener;
	private QavsdkControl mQavsdkControl;
	/**
	 * Registering for CONNECTIVITY_ACTION delivers the current sticky state at once, so the first
	 * NetworkReceiver call is skipped and downloads are not stopped and restarted at start-up.
	 */
	private boolean isInitNetReceiver = true;

	/**
	 * Counts failed coin checks across requests; onError retries only while the count is below 4,
	 * so there are at most three retries. Inside this class it is reset only in onDestroy.
	 */
	public int tryLoadWaCoinCount;
	private int mCurrentTab = TAB_INTEREST;

	/**
	 * The selectTab extra is read only by onNewIntent; onCreate chooses its tab from the
	 * launch-page setting instead.
	 */
	public static void invoke(Activity context, int selectTab) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("selectTab", selectTab);
		context.startActivity(intent);
	}

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		context.startActivity(intent);
	}

	public static void invoke(Activity context, boolean forceQuitFlag) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("force_quit", forceQuitFlag);
		context.startActivity(intent);
	}

	/**
	 * After onDestroy sets mHandler to null, a call here builds a new handler bound to the
	 * finished activity, and its handleMessage then drops every message because isFinishing is
	 * true.
	 */
	public MyHandler getMainMessageHandler() {
		if (mHandler == null) {
			mHandler = new MyHandler(this);
		}
		return mHandler;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_main_tab);

		// Must run before Settings.sysSyncData(mHandler) and every send below, because they use
		// mHandler directly.
		initMainHandler();

		mTabHost = getTabHost();
		// setLandPage only sets mCurrentTab; showMainTab below applies it once the radio buttons
		// exist.
		setLandPage();
		Settings.initUserData();
		Settings.sysSyncData(mHandler);
		Settings.initData();

		// initView creates the four intents that setupIntent passes to the TabHost and fills
		// mRadioButtons for showMainTab, so these three calls must keep this order.
		initView();
		setupIntent();
		showMainTab(true, mCurrentTab);
		checkAppTab();
		ShortcutsUtil.createShortcut(this);
		UpdateUtil.checkBackgroundDate(this, false);
		syncData();
		registerReceiver();
		initGetuiPush();

		Settings.analyticsDownloadData();

		// Routed through the handler so these jobs are dropped if the activity is finishing when
		// they come due.
		mHandler.sendEmptyMessageDelayed(START_DOWNLOAD_VIDEO, 2000); //开启视频下载服务
		mHandler.sendEmptyMessageDelayed(START_UPLOAD_SERVICE, 2000); //开启上传服务
		mHandler.sendEmptyMessageDelayed(START_WAQUSHOW_DOWNLOAD, 2000); //开启wqedit下载
		mHandler.sendEmptyMessageDelayed(DELETE_INSTALLED_APK, 1000 * 5); //删除安装完的安装包

		BadgeNumUtil.resetBadgeNumber(this);

		//检查是否需要调转其他页面
		if (NetworkUtil.isConnected(this) && PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) == 1) {
			// Reached only when online and on the first launch; an unset launch count defaults to
			// 1 and counts as the first.
			LaunchLandUtil.checkOtherLandPage(this);
		}

		if (Session.getInstance().isLogined()) {
			// Clears any queued coin check first so only one LOAD_WAQU_COIN chain is pending.
			mHandler.removeMessages(LOAD_WAQU_COIN);
			mHandler.sendEmptyMessageDelayed(TYPE_CNT_LOOPER, 1*1000);
			mHandler.sendMessage(getCheckWaCoinMessage(true, false, false, ""));
		}

		//初始化腾讯IM
		initImSdk();
		// Runs after initImSdk so mQavsdkControl is already assigned when the live-push branch
		// checks hasAVContext.
		doPollVideoAction();
		updateCenterCount();

		// Leaves any AV room still held by the application-wide control when the home screen is
		// recreated.
		quitLiveRoom();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so doPollVideoAction and hasSplashLive read the new
		// notification extras through getIntent.
		setIntent(intent);
		doPollVideoAction();
		syncData();
		if (intent.hasExtra("selectTab")) {
			// changeTag maps values above TAB_USER_CENTER back to TAB_INTEREST; with no extra the
			// default is TAB_INTEREST.
			mCurrentTab = intent.getIntExtra("selectTab", TAB_INTEREST);
			changeTag(mCurrentTab);
		}
		BadgeNumUtil.resetBadgeNumber(MainTabActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isStop = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	/**
	 * Network, download and login receivers go through the Context while share and IM-message
	 * receivers go through LocalBroadcastManager, and each must be unregistered with the manager
	 * it was registered with.
	 */
	private void registerReceiver() {
		//网络监听
		mNetworkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, filter);

		//视频下载状态
		mDownloadReceiver = new VideoDownloadReceiver();
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("action_change_local_add");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the download receiver is registered as not exported, so only broadcasts
			// sent from within this app reach it.
			registerReceiver(mDownloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mDownloadReceiver, downloadFilter);
		}

		//广播登录
		mLoginReceiver = new LoginSuccessReceiver();
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("action_login_success");
		registerReceiver(mLoginReceiver, loginFilter);

		//分享监听
		mShareReceiver = new ShareReceiver();
		IntentFilter shareFilter = new IntentFilter();
		shareFilter.addAction("action_share_fail");
		shareFilter.addAction("action_share_success");
		LocalBroadcastManager.getInstance(this).registerReceiver(mShareReceiver, shareFilter);

		//消息列表监听
		mMsgChangeReceiver = new MessageChangeReceiver(this);
		IntentFilter msgChangeFilter = new IntentFilter();
		msgChangeFilter.addAction("action_im_message_change");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMsgChangeReceiver, msgChangeFilter);
	}

	/**
	 * Each receiver is released through the same manager it was registered with in
	 * registerReceiver.
	 */
	private void unRegisterReceiver() {
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}
		if (mDownloadReceiver != null) {
			unregisterReceiver(mDownloadReceiver);
		}
		if (mShareReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
		if (mShareReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareReceiver);
		}
		if (mMsgChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgChangeReceiver);
		}
	}

	private void startDownLoadService() {
		// Downloads start only when the SD root path check passes; NetworkReceiver applies the
		// same check before restarting them.
		if (SdChangeUtil.isRootPathCorrect()) {
			DownloadHelper.getInstance().startAll();
		}
	}

	/**
	 * The listener is created once and reused; registerMessageListener runs each time MyHandler
	 * handles IM_SDK_INIT_SUCCESS.
	 */
	private void setMsgListener() {
		if (mCustomSysListener == null) {
			mCustomSysListener = new CustomSysListener(this);
		}
		mCustomSysListener.registerMessageListener();
	}

	private void checkAppTab() {
		LogUtil.d("----------view check -----");
		// In verify mode the live and topic buttons (indices 1 and 2) are hidden, and setLandPage
		// forces TAB_INTEREST in that mode so a hidden tab is never selected at start-up.
		if (isVerifyOpen() && mRadioButtons != null) {
			mRadioButtons[1].setVisibility(View.GONE);
			mRadioButtons[2].setVisibility(View.GONE);
			LogUtil.d("----------view gone -----");
		}
	}

	private void quitLiveRoom() {
		// Uses the control held by WaquApplication and exits only when one is available.
		if (mQavsdkControl == null) {
			mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
		}
		if (mQavsdkControl != null) {
			mQavsdkControl.exitRoom();
		}
	}

	private void initMainHandler() {
		WaquApplication.getInstance().setMainActivity(this);
		mHandler = getMainMessageHandler();
	}

	private void showMainTab(boolean isInit, int tab) {
		mCurrentTab = tab;
		if (mRadioButtons != null) {
			// Checking the button fires onCheckedChanged, which does the actual TabHost switch; if
			// the button is already checked no event fires.
			mRadioButtons[mCurrentTab].setChecked(true);
			if (isInit) {
				// At start-up the flag set by that programmatic check is cleared, so the user's
				// first click on the initial tab counts as a re-click and refreshes it.
				isChechedTab = false;
			}
		}
		setStatusBar();
	}

	private void initGetuiPush() {
		// Initialises the push manager with WqPushService and registers WqIntentService to receive
		// its intents, both against the application context.
		PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
	}

	private void changeTag(int tab) {
		mCurrentTab = tab;
		// Values above TAB_USER_CENTER fall back to TAB_INTEREST; for example 5 becomes 0.
		if (mCurrentTab > TAB_USER_CENTER) {
			mCurrentTab = TAB_INTEREST;
		}
		showMainTab(false, mCurrentTab);
	}

	public void showTabView(boolean isShow) {
		// Posted to the handler so callers on any thread have the visibility change applied on the
		// main thread.
		mHandler.post(() -> mBottomTabRlayout.setVisibility(isShow ? View.VISIBLE : View.GONE));
	}

	private void initImSdk() {
		// Starts the AV context once, on ICS or later only; its result is handled by the
		// IM_SDK_INIT_SUCCESS and IM_SDK_INIT_FAILED cases in MyHandler.
		if (SdkLevelUtil.isICSOrLater()) {
			if (mQavsdkControl == null) {
				mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
			}

			if (!mQavsdkControl.hasAVContext()) {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				// Sid users start with the stored GuestInfo id and tlsSig and are skipped if
				// either is missing; other users start with their own uid and tlsSig.
				if (userInfo.isSidUser()) {
					GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
					if (guestInfo != null && StringUtil.isNotNull(guestInfo.id) && StringUtil.isNotNull(guestInfo.tlsSig)) {
						mQavsdkControl.startContext(guestInfo.id, guestInfo.tlsSig);
					}
				} else {
					mQavsdkControl.startContext(userInfo.uid, userInfo.tlsSig);
				}
			}
		}
	}

	private void setLandPage() {
		// "-1" is rewritten to "1" and saved; "1" gives TAB_INTEREST, "3" or "4" give TAB_LIVE,
		// and any other value gives TAB_INTEREST.
		String launchLandPage = LaunchLandUtil.getLaunchPage();
		if ("-1".equals(launchLandPage)) {
			launchLandPage = "1";
			PrefsUtil.saveCommonStringPrefs("launch_land_new_page", launchLandPage);
		}
		if ("1".equals(launchLandPage)) {
			mCurrentTab = TAB_INTEREST;
			PrefsUtil.saveCommonStringPrefs("launch_land_new_page", launchLandPage);
		} else if ("3".equals(launchLandPage) || "4".equals(launchLandPage)) {
			mCurrentTab = TAB_LIVE;
		} else {
			mCurrentTab = TAB_INTEREST;
		}
		// Verify mode overrides the mapping above so a hidden tab is never selected at start-up.
		if (isVerifyOpen()) {
			mCurrentTab = TAB_INTEREST;
		}
	}

	public boolean isVerifyOpen() {
		// True only when AppManagerUtil.isWaquApp() is false and the sp_verify_open preference is
		// false, which is its default.
		return !AppManagerUtil.isWaquApp() && !PrefsUtil.getCommonBooleanPrefs("sp_verify_open", false);
	}

	private void showLostVideoTip() {
		CommonDialog commonDialog = new CommonDialog(this);
		commonDialog.setMessage("您下载的视频已丢失，我们会重新下载丢失视频");
		commonDialog.setPositiveListener("确定", v -> commonDialog.hidDialog());
		commonDialog.showDialog();
	}

	private boolean hasSplashLive() {
		// Besides answering, stores the splash live and its refer so that showRecordLive opens it
		// after IM init; doPollVideoAction then skips notification routing for this intent.
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		if (intent.getSerializableExtra("extra_live") != null) {
			mRecordLive = (Live)intent.getSerializableExtra("extra_live");
			mLiveSourceRefer = "plaunch_wqlive";
			return true;
		}
		return false;
	}

	private void doPollVideoAction() {
		// Dispatches on notification_action_key; runs from both onCreate and onNewIntent, and an
		// intent without the key does nothing.
		if (hasSplashLive()) {
			return;
		}

		String refer = getIntent().getStringExtra("notification_refer");
		String pollAction = getIntent().getStringExtra("notification_action_key");
		if ("ac_play".equals(pollAction)) {
			String wid = getIntent().getStringExtra("notification_extra_wid");
			// ac_play needs a wid; a full serialized Video is used when present, otherwise the wid
			// and pid.
			if (wid != null) {
				Video video = (Video) getIntent().getSerializableExtra("notification_extra");
				if (video != null) {
					PlayActivity.invoke(MainTabActivity.this, video, 0, refer, "");
				} else {
					String pid = getIntent().getStringExtra("notification_extra_pid");
					PlayActivity.invoke(MainTabActivity.this, wid, pid, refer, false);
				}
			}
		} else if ("ac_upload".equals(pollAction)) { //个人主页
			String uid = getIntent().getStringExtra("notification_extra_uid");
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (!userInfo.isSidUser() && userInfo.uid.equals(uid)) {
				//TODO 跳转我的页面
			}
		} else if ("ac_agent_diamond_out_msg".equals(pollAction)) { //代理充值赠送
			// The last argument 145 is passed to PayActivity as given.
			PayActivity.invoke(MainTabActivity.this, "wadiamond", getRefer(), 145);
		} else if ("ac_agent_cost_out_msg".equals(pollAction)) { //代理打赏
			String anchorId = getIntent().getStringExtra("notification_extra_anchorid");
			AgentOfferActivity.invoke(MainTabActivity.this, anchorId, "", getRefer());
		} else if ("ac_diamond_income_msg".equals(pollAction)) {
			UserBillActivity.invoke(this, getRefer(), UserBillActivity.TYPE_INCOME);
		} else if ("ac_pgc_msg".equals(pollAction)) {//PGC消息
			String wid = getIntent().getStringExtra("notification_extra_wid");
			String pid = getIntent().getStringExtra("notification_extra_pid");
			if (StringUtil.isNotNull(wid)) {
				PlayActivity.invoke(MainTabActivity.this, wid, pid, refer, false);
			} else if (StringUtil.isNotNull(pid)) {
				PlayListDetailActivity.invoke(MainTabActivity.this, pid, refer);
			}
		} else if ("action_guardian_ship".equals(pollAction)) { // 守护通知
			// Opens the live only when an lsid is present; gotoLive then enters only a live whose
			// status is 100.
			String lsid = getIntent().getStringExtra("notification_extra_lsid");
			if (StringUtil.isNotNull(lsid)) {
				gotoLive(lsid);
				return;
			}
		} else if ("ac_live_msg".equals(pollAction) || "ac_topic_live_msg".equals(pollAction)) {
			//直播消息
			if (SdkLevelUtil.isICSOrLater()) {
				// Needs either a login or stored guest info, otherwise the non-cancellable login
				// screen opens instead.
				if (!(Session.getInstance().isLogined()) //未登录
						&& GuestInfoManager.getInstance().getGuestInfo() == null) {
					//判断有游客账号
					LoginControllerActivity.invoke(this, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), getString(R.string.login_tip_commmon), "");
				} else {
					String lsid = getIntent().getStringExtra("notification_extra_lsid");
					if (StringUtil.isNotNull(lsid)) {
						//直播
						LiveInfoTask liveInfoTask = new LiveInfoTask(this, lsid, true, new LiveInfoTask.LiveInfoListener() {
							@Override
							public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {
								// If the AV context is ready the room opens now; otherwise it is
								// parked in mRecordLive with refer "push" so that
								// IM_SDK_INIT_SUCCESS opens it later.
								if (mQavsdkControl.hasAVContext()) {
									if (normalContent != null && normalContent.live != null) {
										AvLiveActivity.invoke(MainTabActivity.this, false, normalContent.live, getRefer(), 0);
									}
								} else {
									if (normalContent != null && normalContent.live != null) {
										mRecordLive = normalContent.live;
										mLiveSourceRefer = "push";
									}
								}
							}

							@Override
							public void onGetLiveInfoFail() {
							}
						});
						liveInfoTask.start(LiveUserInfoContent.class);
					}
				}
			}
		} else if ("ac_apply_friend".equals(pollAction)) { //好友请求
			// Friend, chat and fans actions all require a login; logged-out users get the
			// non-cancellable login screen instead.
			if (!Session.getInstance().isLogined()) { //未登录
				LoginControllerActivity.invoke(this, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), getString(R.string.login_tip_commmon), "");
			} else {
				ApplyAttentionListActivity.invoke(this, getRefer());
			}
		} else if ("ac_accept_friend".equals(pollAction)) { //好友同意
			if (!Session.getInstance().isLogined()) { //未登录
				LoginControllerActivity.invoke(this, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), getString(R.string.login_tip_commmon), "");
			} else {
				String uid = getIntent().getStringExtra("notification_extra_uid");
				String nickName = getIntent().getStringExtra("notification_nickname");
				String picAddress= getIntent().getStringExtra("notification_picaddress");
				// A chat opens only when both uid and nickname are present; picAddress may be
				// null.
				if (StringUtil.isNotNull(uid) && StringUtil.isNotNull(nickName)) {
					UserInfo userInfo = new UserInfo();
					userInfo.uid = uid;
					userInfo.nickName = nickName;
					userInfo.picAddress = picAddress;
					ChatDetailActivity.invoke(MainTabActivity.this, userInfo, getRefer());
				}
			}
		} else if ("ac_chat_content".equals(pollAction)) { //聊天消息
			if (!Session.getInstance().isLogined()) { //未登录
				LoginControllerActivity.invoke(this, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), getString(R.string.login_tip_commmon), "");
			} else {
				String uid = getIntent().getStringExtra("notification_extra_uid");
				String nickName = getIntent().getStringExtra("notification_nickname");
				String picAddress= getIntent().getStringExtra("notification_picaddress");
				if (StringUtil.isNotNull(uid) && StringUtil.isNotNull(nickName)) {
					UserInfo userInfo = new UserInfo();
					userInfo.uid = uid;
					userInfo.nickName = nickName;
					userInfo.picAddress = picAddress;
					ChatDetailActivity.invoke(MainTabActivity.this, userInfo, getRefer());
				}
			}
		} else if("ac_comment_me".equals(pollAction)) {
			MyMsgActivity.invoke(this, MyMsgActivity.COMMENT_ME);
		} else if ("ac_push_snap".equals(pollAction)) {
			Snap snap = (Snap) getIntent().getSerializableExtra("notification_snap");
			if (snap != null) {
				// Opens the snap with index -1 and this activity's refer.
				SnapPlayActivity.invoke(this, snap, -1, getRefer());
			}
		} else if ("ac_push_fans".equals(pollAction)) {
			if (!(Session.getInstance().isLogined())) { //未登录
				LoginControllerActivity.invoke(this, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), getString(R.string.login_tip_commmon), "");
			} else {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				LiveUserFansActivity.invoke(this, userInfo.uid, getRefer());
			}
		} else if ("ac_push_article".equals(pollAction)) {
			String articleId = getIntent().getStringExtra("notification_extra_dataid");
			if (StringUtil.isNotNull(articleId)) {
				// The article is built from just its id and ctag; ArticleDetailActivity receives
				// no other fields.
				String ctag = getIntent().getStringExtra("notification_ctag");
				Article article = new Article();
				article.articleId = articleId;
				article.ctag = ctag;
				ArticleDetailActivity.invoke(this, article, getRefer());
			}
		}
	}

	private void showRecordLive() {
		LogUtil.d("-------showRecordLive(), has live ?  " + WaquApplication.getInstance().hasLivePage());
		// If a live page is already open, the pending live is dropped rather than opening a second
		// one.
		if (WaquApplication.getInstance().hasLivePage()) {
			mRecordLive = null;
			mLiveSourceRefer = "";
			return;
		}
		// A pending live with status 200 is not opened; the refer falls back to getRefer() when
		// mLiveSourceRefer is empty. Both fields are cleared either way.
		if (mRecordLive != null && mRecordLive.liveStatus != 200) {
			AvLiveActivity.invoke(this, false, mRecordLive, StringUtil.isNull(mLiveSourceRefer) ? getRefer() : mLiveSourceRefer, 0);
		}
		mRecordLive = null;
		mLiveSourceRefer = "";
	}

	/**
	 * 主页消息处理
	 *
	 */
	public static class MyHandler extends WeakHandler<MainTabActivity> {
		/**
		 * Private, so the only instance comes from getMainMessageHandler; it holds the activity
		 * weakly.
		 */
		private MyHandler(MainTabActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final MainTabActivity activity = getOwner();
			// Once the owner is collected or finishing, every queued message and runnable is
			// removed, which ends the polling loops and delayed jobs.
			if (activity == null || activity.isFinishing()) {
				removeCallbacksAndMessages(null);
				return;
			}
			switch (msg.what) {
				case MESSAGE_SWITCH_FROFILE_SUCCESS:
					Bundle bundle = msg.getData();
					UserInfo oldUser = (UserInfo) bundle.getSerializable("old_user");
					UserInfo newUser = (UserInfo) bundle.getSerializable("new_user");
					activity.switchProfileSuccess(oldUser, newUser);
					break;
				case UPDATE_USER_CENTER:
					activity.showUserMessageCountTip();
					break;
				case IM_SDK_INIT_SUCCESS:
					//延迟初始化离线推送
					sendEmptyMessageDelayed(TYPE_IM_SDK_INIT_OFFLINE, 5*1000);
					//是否需要清空IM消息
					if (PrefsUtil.getCommonBooleanPrefs("sp_clear_im_msg", false)) {
						ImUserInfoManager.getInstance().clearImMsg();
						PrefsUtil.saveCommonBooleanPrefs("sp_clear_im_msg", false);
					}
					//设置消息监听
					activity.setMsgListener();
					//如果之前有活跃直播，则重新加入直播间
					if (activity.mRecordLive != null) {
						activity.showRecordLive();
					}
					// Cleared even when no live was pending, so a stale refer cannot attach to a
					// later live.
					mLiveSourceRefer = "";
					break;
				case IM_SDK_INIT_FAILED:
					activity.mRecordLive = null;
					mLiveSourceRefer = "";
					break;
				case TYPE_CNT_LOOPER:
					activity.pollMsgCount();
					break;
				case INIT_IM_SDK:
					activity.initImSdk();
					break;
				case RECORD_LIVE:
					// A non-Live or null obj clears the pending live instead of setting it.
					if (msg.obj != null && msg.obj instanceof Live) {
						activity.mRecordLive = (Live) msg.obj;
					} else {
						activity.mRecordLive = null;
						mLiveSourceRefer = "";
					}
					break;
				case LOST_VIDEO_TIP:
					activity.showLostVideoTip();
					break;
				case START_DOWNLOAD_VIDEO:
					activity.startDownLoadService();
					break;
				case START_UPLOAD_SERVICE:
					// Uploads start only for logged-in users; startUploadService checks the same
					// condition again.
					if (Session.getInstance().isLogined()) {
						activity.startUploadService();
					}
					break;
				case START_WAQUSHOW_DOWNLOAD:
					WaquShowDownLoadHelper.downloadWaquShowZips();
					break;
				case DELETE_INSTALLED_APK:
					Settings.deleteInstalledApk();
					break;
				case CHECK_UPDATE_VERSION:
					UpdateUtil.checkBackgroundDate(activity, false);
					break;
				case SHARE_SNAP:
					// Switches to the interest tab even when no snap is sent; with a null snap the
					// method returns early and super.handleMessage is skipped.
					activity.showMainTab(false, TAB_INTEREST);
					Snap shareSnap = (Snap) msg.obj;
					if (shareSnap != null) {
						activity.shareSnap(shareSnap, msg.arg1);
						break;
					}
					return;
				case TYPE_IM_SDK_INIT_OFFLINE:
					PushUtil.getInstance();
					WaquApplication.getInstance().initOfflineSetting();
					WaquApplication.getInstance().registerPush();
					break;
				case LOAD_WAQU_COIN:
					// The keys must match those written by getCheckWaCoinMessage; a missing
					// isLaunch reads as false.
					Bundle waCoinBundle = msg.getData();
					boolean isLaunch = waCoinBundle.getBoolean("isLaunch", false);
					boolean needSendNotice = waCoinBundle.getBoolean("needSendNotice");
					boolean useTotalWaCoin = waCoinBundle.getBoolean("useTotalWaCoin");
					String anchorId = waCoinBundle.getString("anchorId");
					activity.checkWaCoin(isLaunch, needSendNotice, useTotalWaCoin, anchorId);
					break;
				case SHOW_OFFLINE_DATA:
					activity.showOfflineData();
					break;
				case MSG_TYPE_CHANGE_TAG:
					// arg1 carries the tab index, clamped by changeTag.
					activity.changeTag(msg.arg1);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	private void showOfflineData() {
		// Builds a notice from a per-profile JSON record; for example titles A, B, C with count 5
		// give " • A", " • B", " • C" lines followed by "等5个, 已下线", while a count below 3 ends
		// with just "已下线".
		try {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			String offlinePlJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_pl", "");
			StringBuilder sb = new StringBuilder();
			if (StringUtil.isNotNull(offlinePlJson)) {
				BootStrapContent.Action plAction = JsonUtil.fromJson(offlinePlJson, BootStrapContent.Action.class);
				sb.append("非常抱歉，您关注的趣单:");
				sb.append("\n");
				for (String title : plAction.titles) {
					sb.append(" • ").append(title);
					sb.append("\n");
				}
				if (plAction.count >= 3) {
					sb.append("等").append(plAction.count).append("个, ").append("已下线");
				} else {
					sb.append("已下线");
				}
			}
			// With no stored JSON the builder stays empty and no dialog appears.
			if (!StringUtil.isNull(sb.toString())) {
				MAlertDialog.showSysAlertDialog(this, "", sb.toString(), "关闭"
						, (dialog, which) -> {
							// Closing deletes both the pl and album records, so the notice appears
							// only once.
							PrefsUtil.deleteProfileKey(userInfo, "flag_bootstrap_general_offline_pl");
							PrefsUtil.deleteProfileKey(userInfo, "flag_bootstrap_general_offline_album");
						},"",null
				);
			}
		} catch (Exception e) {
			// Bad JSON or a record without titles is logged and no dialog is shown.
			LogUtil.e(e);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events from the deselected sibling are ignored; only the newly checked button
		// drives the switch.
		if (isChecked) {
			if (mTabHost == null) {
				return;
			}
			// Assumes every tab content activity is a BaseTabActivity; the outgoing tab is told
			// about the change before the TabHost switches.
			BaseTabActivity activity = (BaseTabActivity) getLocalActivityManager().getCurrentActivity();
			if (activity != null && !activity.isFinishing()) {
				activity.onTabChange();
			}

			// Tells the onClick that follows this selection not to treat it as a re-click.
			isChechedTab = true;
			switch (buttonView.getId()) {
				case R.id.rb_interest_bar:
					mCurrentTab = TAB_INTEREST;
					break;
				case R.id.rb_live_bar:
					mCurrentTab = TAB_LIVE;
					break;
				case R.id.rb_topic_bar:
					mCurrentTab = TAB_TOPIC;
					break;
				case R.id.rb_user_center_bar:
					mCurrentTab = TAB_USER_CENTER;
					break;
			}
			// The TabHost tab index equals mCurrentTab because setupIntent adds tabs in TAB_*
			// order.
			mTabHost.setCurrentTab(mCurrentTab);
			setStatusBar();
		}
	}

	private void setStatusBar() {
	}

	private void initView() {
		mMeCircleTip = (TextView) findViewById(R.id.me_circle_tip);
		mBottomTabRlayout = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
		initRadios();
		// These intents must exist before setupIntent hands them to the TabHost.
		mRecommendIntent = new Intent(this, UserRecommendActivity.class);
		mLiveIntent = new Intent(this, MainLiveActivity.class);
		mTopicIntent = new Intent(this, UserTopicActivity.class);
		mUserCenterIntent = new Intent(this, UserCenterActivity.class);
	}

	private void initRadios() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioButtons = new RadioButton[4];
		// This id order fixes the TAB_* indices; each button gets the checked listener for
		// switching and the click listener for re-click refreshes.
		int[] tags = {R.id.rb_interest_bar, R.id.rb_live_bar, R.id.rb_topic_bar, R.id.rb_user_center_bar};

		for (int i = 0; i < mRadioButtons.length; i++) {

			mRadioButtons[i] = (RadioButton)radioGroup.findViewById(tags[i]);
			mRadioButtons[i].setOnCheckedChangeListener(this);
			mRadioButtons[i].setOnClickListener(this);
		}
	}


	private void setupIntent() {
		// Clears first so a repeat call does not duplicate tabs. The tab tags are the string
		// resources that updateCenterCount and switchProfileSuccess later pass to
		// LocalActivityManager.getActivity.
		mTabHost.clearAllTabs();
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(R.string.main_tab_interest));
		mTabHost.addTab(tabSpec.setIndicator(getString(R.string.main_tab_interest)).setContent(mRecommendIntent));

		tabSpec = mTabHost.newTabSpec(getString(R.string.main_tab_live));
		mTabHost.addTab(tabSpec.setIndicator(getString(R.string.main_tab_live)).setContent(mLiveIntent));

		tabSpec = mTabHost.newTabSpec(getString(R.string.main_tab_topic));
		mTabHost.addTab(tabSpec.setIndicator(getString(R.string.main_tab_topic)).setContent(mTopicIntent));

		tabSpec = mTabHost.newTabSpec(getString(R.string.main_tab_user_center));
		mTabHost.addTab(tabSpec.setIndicator(getString(R.string.main_tab_user_center)).setContent(mUserCenterIntent));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the share SDK named by mShareSource, and super.onActivityResult
		// always runs afterwards.
		if (!"00".equals(mShareSource)) {
			if ("01".equals(mShareSource)) {
				TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
			} else if ("03".equals(mShareSource)) {
				SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void shareSnap(Snap snap, int shareType) {
		if (snap != null && !isFinishing()) {
			ShareActivity.snapShare(snap, this, shareType, "snap_share");
		}
	}

	/**
	 * 根据IM未读消息数显示或隐藏“我的”红点
	 */
	private void updateCenterCount() {
		// The red dot is hidden when logged out or when nothing is unread; with unread messages it
		// shows unless the user-center tab is current, and an already-created user-center tab
		// recounts its messages.
		if (!(Session.getInstance().isLogined())) {
			mMeCircleTip.setVisibility(View.GONE);
		} else {
			long totalUnReadCount = ImUserInfoManager.getInstance().getTotalUnReadCount();
			if (totalUnReadCount > 0) {
				if (mCurrentTab != TAB_USER_CENTER) {
					mMeCircleTip.setVisibility(View.VISIBLE);
				}
				BaseTabActivity activity = (BaseTabActivity)getLocalActivityManager().getActivity(getString(R.string.main_tab_user_center));
				if (activity != null && !activity.isFinishing()) {
					((UserCenterActivity)activity).initMsgCount();
				}
			} else {
				mMeCircleTip.setVisibility(View.GONE);
			}
		}
	}

	private void showUserMessageCountTip() {
		// Refreshes the dot only for a logged-in user whose stored message count is positive.
		if (Session.getInstance().isLogined() && PrefsUtil.getCommonIntPrefs("flag_message_count", 0) > 0) {
			updateCenterCount();
		}
	}

	public String getRefer() {
		// Refer tag attached to every screen launched from here.
		return "phome";
	}

	public class LoginSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when another package reports a login for the same uid: it brings this
			// activity to the front and forces a logout with a notice. An empty package extra or
			// this app's own package is ignored.
			if (Session.getInstance().isLogined()) {
				String action = intent.getAction();
				if (StringUtil.isNull(action) || isFinishing()) {
					return;
				}
				String packageName = intent.getStringExtra("package");
				if (StringUtil.isNotNull(packageName) && !packageName.equals(WaquApplication.getInstance().getPackageName())) {
					if ("action_login_success".equals(action)) {
						UserInfo userInfo = Session.getInstance().getCurUserInfo();
						String uid = intent.getStringExtra("uid");
						if (userInfo.uid.equals(uid)) {
							PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
							MainTabActivity.invoke(MainTabActivity.this);
							if (Session.getInstance().isLogined()) {
								forceLogout("您的账号在其他地方登录，如非本人操作请更换密码");
							}
						}
					}
				}
			}
		}
	}

	public class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Consumes the sticky broadcast delivered at registration.
			if (isInitNetReceiver) {
				isInitNetReceiver = false;
				return;
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// Any connectivity change stops all downloads, which restart only when connected,
				// on Wi-Fi and with a valid SD root path.
				DownloadHelper.getInstance().stop();
				//wifi 环境下开启下载
				if (NetworkUtil.isConnected(WaquApplication.getInstance()) && NetworkUtil.isWifiAvailable() && SdChangeUtil.isRootPathCorrect()) {
					DownloadHelper.getInstance().startAll();
				}
			}
		}
	}

	public class ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtil.isNull(action) || isFinishing()) {
				return;
			}
			if ("action_share_success".equals(action)) {
				//分享成功,添加埋点
				if (PrefsUtil.getCommonIntPrefs("flag_share_type", -1) == ShareActivity.SHARE_LOGIN_TYPE) {
					int target = PrefsUtil.getCommonIntPrefs("flag_share_source_type", -1);
					Analytics.getInstance().event("sa", "target:" + target);
				}
				if (Session.getInstance().isLogined()) {
					if (PrefsUtil.getCommonIntPrefs("flag_share_type", -1) == ShareActivity.SHARE_LIVE_TYPE) {
						//红包分享
						ShareAddWaCoinTask addWaCoinTask = new ShareAddWaCoinTask();
						addWaCoinTask.start(Request.Method.POST);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Example: a press at t=10000 ms shows the toast; a press at 11500 ms is within 2000 ms
		// and exits, but one at 12500 ms shows the toast again and restarts the window.
		if (mBackPressedTime == 0 || System.currentTimeMillis() - mBackPressedTime > 2000) {
			mBackPressedTime = System.currentTimeMillis();
			CommonUtil.showToast(getString(R.string.app_exit));
		} else {
			super.onBackPressed();
		}
	}

	private void syncData() {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if (userInfo != null) {
			// Sid users skip the local data sync; users with any profile have failed video links
			// uploaded again.
			if (!userInfo.isSidUser()) {
				boolean syncStatus = PrefsUtil.isSyncSuc(userInfo, "flag_sync_data_status");
				LogUtil.d("-----> userInfo :" + userInfo.profile + ",syncSuc = " + syncStatus);
				if (!syncStatus) {
					//自动同步数据
					SyncDataAction.getInstance().syncLocalData(null);
				}
			}
			//同步上传服务器失败视频
			UploadVideoLinkTask uploadVideoLinkTask = new UploadVideoLinkTask();
			uploadVideoLinkTask.uploadWids();
		}
	}

	private void switchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
		// Runs on the handler after every profile switch: it resets the video count, reloads ads,
		// syncs settings and clears the push binding so PushBindTask binds again.
		PrefsUtil.saveCommonIntPrefs("flag_update_video_count", 0);
		AppAdUtil.getInstance().clearAd();
		AppAdUtil.getInstance().initConfig(true);
		Settings.sysSyncData(mHandler);

		PrefsUtil.deleteCommonKey("push_identifier_binded");
		PushBindTask pushBindTask = new PushBindTask();
		pushBindTask.start();

		// True only when switching between a sid user and a non-sid user in either direction;
		// switches of the same kind skip the IM restart and poll changes.
		if ((oldUser.isSidUser() && !newUser.isSidUser()) || (!oldUser.isSidUser() && newUser.isSidUser())) {
			//SDK退出操作
			if (SdkLevelUtil.isICSOrLater()) {
				// Stops the old AV context and queues INIT_IM_SDK so initImSdk restarts it with
				// the new identity.
				mQavsdkControl.stopContext();
				mQavsdkControl.setIsInStopContext(false);
				mHandler.sendEmptyMessage(INIT_IM_SDK);
			}
			// Stops message polling; only a non-sid user restarts it and the coin check below.
			mHandler.removeMessages(TYPE_CNT_LOOPER);
			if (!newUser.isSidUser()) {
				mHandler.removeMessages(LOAD_WAQU_COIN);
				mHandler.sendEmptyMessage(TYPE_CNT_LOOPER);
				mHandler.sendMessage(getCheckWaCoinMessage(true, false, false, ""));
				//同步游客数据
				SyncDataAction.getInstance().syncLocalData(null);
				UploadHelper.getInstance().startUpload();
				UploadHelper.getInstance().startUploadAllDynamic();
			} else {
				GuestInfo guestinfo = GuestInfoManager.getInstance().getGuestInfo();
				if (guestinfo != null) {
					// A sid user's cached balances are zeroed before being synced back, and the
					// first-login flag is cleared.
					guestinfo.payAmount = 0;
					guestinfo.wacoin = 0;
					guestinfo.wadiamond = 0;
				}
				SyncGuestInfoTask task = new SyncGuestInfoTask();
				task.start();
				PrefsUtil.saveCommonBooleanPrefs("flag_first_login", false);
			}
			ServiceConfigTask serviceTask = new ServiceConfigTask();
			serviceTask.start(ServiceConfigContent.class);
		}

		int[] tabNameIds = {R.string.main_tab_interest, R.string.main_tab_live
				, R.string.main_tab_topic, R.string.main_tab_user_center};
		LocalActivityManager manager = getLocalActivityManager();
		// Only tabs already created and still running are told about the switch; others build with
		// the new user when first opened.
		for (int tabNameId : tabNameIds) {
			BaseTabActivity activity = (BaseTabActivity) manager.getActivity(getString(tabNameId));
			if (activity != null && !activity.isFinishing()) {
				activity.doSwitchProfileSuccess(oldUser, newUser);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// By the time a click arrives, onCheckedChanged has already updated mCurrentTab, so a
		// click on the user-center tab hides the dot and copies the game icon URL preference.
		if (mCurrentTab == TAB_USER_CENTER) {
			mMeCircleTip.setVisibility(View.GONE);
			PrefsUtil.saveCommonStringPrefs("flag_update_me_game_icon_url",
					PrefsUtil.getCommonStringPrefs("flag_update_game_icon_url", ""));
		}
		// A click on the current tab refreshes it, unless the click itself just selected that tab.
		if (v == mRadioButtons[mCurrentTab]) {
			if  (isChechedTab) {
				isChechedTab = false;
			} else {
				BaseTabActivity activity = (BaseTabActivity) getLocalActivityManager().getCurrentActivity();
				activity.onTabRefreshView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		tryLoadWaCoinCount = 0;
		unRegisterReceiver();
		mCurrentTab = TAB_INTEREST;
		// Nulling the handler after removing the poll messages makes in-flight request callbacks
		// see null and stop rescheduling.
		if (mHandler != null) {
			mHandler.removeMessages(TYPE_CNT_LOOPER);
			mHandler.removeMessages(LOAD_WAQU_COIN);
			mHandler = null;
		}
		AppAdUtil.getInstance().clearAd();
		LaunchLandUtil.clearLaunchLandPage();
		SensitiveWordManager.getInstance().clearSensitiveWord();
		PrefsUtil.saveCommonStringPrefs("flag_last_request_home_data", String.valueOf(System.currentTimeMillis()));
		// Stops the AV context only on ICS or later and when initImSdk or quitLiveRoom assigned
		// the control.
		if (SdkLevelUtil.isICSOrLater() && mQavsdkControl != null) {
			mQavsdkControl.stopContext();
			mQavsdkControl.setIsInStopContext(false);
		}
		Analytics.getInstance().flush();

		if (WqEditInterface.get() != null) {
			WqEditInterface.get().destory();
		}

		super.onDestroy();
	}

	private void pollMsgCount() {
		// The interval is in milliseconds and is re-armed only from the callbacks below, so the
		// loop ends on logout or destroy.
		if (Session.getInstance().isLogined()) {
			GsonRequestWrapper<LooperCntContent> gsonRequestWrapper = new GsonRequestWrapper<LooperCntContent>() {

				@Override
				protected boolean needRetry() {
					return false;
				}

				@Override
				protected void onSuccess(LooperCntContent response) {
					if (response == null) {
						// A null body or an error retries after 60 seconds.
						if (mHandler != null) {
							mHandler.sendEmptyMessageDelayed(TYPE_CNT_LOOPER, 1 * 60 * 1000);
						}
					} else {
						int commentCount = response.commentCount;
						PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", commentCount);
						int praiseCount = response.praiseCount;
						PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", praiseCount);

						updateCenterCount();
						long nextPollInterval = response.nextPollInterval;
						// For example 500 becomes 60000 ms and 30000 stays 30 seconds; 0 or a
						// negative value stops the loop.
						if (nextPollInterval > 0) {
							if (nextPollInterval < 1000) {
								nextPollInterval = 60000;
							}
							if (mHandler != null) {
								mHandler.sendEmptyMessageDelayed(TYPE_CNT_LOOPER, nextPollInterval);
							}
						}
						String forceLogoutTip = response.forceLogoutTip;
						if (StringUtil.isNotNull(forceLogoutTip)) {
							// A server-sent tip ends the session through forceLogout.
							forceLogout(forceLogoutTip);
						}
					}
				}

				@Override
				protected void onError(int status, VolleyError error) {
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(TYPE_CNT_LOOPER, 1 * 60 * 1000);
					}
				}

				@Override
				protected void onAuthFailure(int status) {

				}

				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LOAD_UPDATE_VIDEO_COUNT);
				}
			};
			gsonRequestWrapper.start(LooperCntContent.class);
		}
	}

	public void forceLogout(String forceLogoutTip) {
		// Records the logout, tells the server only when online, then switches to the default sid
		// user; a failed switch does nothing further.
		if (isFinishing()) {
			return;
		}
		Analytics.getInstance().event("lgout", "refer:main_force_finish");
		UserInfo oldUser = Session.getInstance().getCurUserInfo();
		if (oldUser == null) {
			return;
		}
		if (NetworkUtil.isConnected(this)) {
			AccountAction.getInstance().didLogout(null);
		}

		UserInfo newUser = UserUtil.getDefaultSidUserInfo();
		SwitchProfileFactory.switchUser(this, oldUser, newUser, new SwitchProfileFactory.SwitchProfileListener() {

			@Override
			public void switchSuccess(UserInfo oldUser, UserInfo newUser) {
				Analytics.getInstance().flush();
				PrefsUtil.saveCommonIntPrefs("flag_message_count", 0);
				//清除上次的登陆提示记录
				LoginAction.initLoginTip();
				//强制退出，停止上传任务
				UploadHelper.getInstance().stop(0);
				if (mHandler != null) {
					// Posting the message runs switchProfileSuccess on the handler with both
					// users.
					Message message = new Message();
					message.what = MESSAGE_SWITCH_FROFILE_SUCCESS;
					Bundle bundle = new Bundle(2);
					bundle.putSerializable("old_user", oldUser);
					bundle.putSerializable("new_user", newUser);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
				showForceLogoutDialog(forceLogoutTip);
			}

			@Override
			public void switchFail() {

			}
		});
	}

	private void showForceLogoutDialog(String forceLogoutTip) {
		// The dialog is skipped when the activity is finishing or the tip is empty.
		if (!isFinishing() && !StringUtil.isNull(forceLogoutTip)) {
			CommonDialog logoutDialog = new CommonDialog(this);
			logoutDialog.setMessage(forceLogoutTip);
			logoutDialog.setPositiveListener("确认", v -> logoutDialog.hidDialog());
			logoutDialog.showDialog();
		}
	}

	private Message getCheckWaCoinMessage(boolean isLaunch, boolean needSendNotice, boolean useTotalWaCoin, String anchorId) {
		// Requires a non-null mHandler; the bundle keys must match the LOAD_WAQU_COIN case.
		Message message = mHandler.obtainMessage(LOAD_WAQU_COIN);
		Bundle bundle = new Bundle(4);
		bundle.putBoolean("isLaunch", isLaunch);
		bundle.putString("anchorId", anchorId);
		bundle.putBoolean("needSendNotice", needSendNotice);
		bundle.putBoolean("useTotalWaCoin", useTotalWaCoin);
		message.setData(bundle);
		return message;
	}

	public void checkWaCoin(final boolean launch, final boolean needSendNotice, final boolean useTotalWaCoin, final String anchorId) {
		if (Session.getInstance().isLogined()) {
			GsonRequestWrapper<RedPackageContent> gsonRequestWrapper = new GsonRequestWrapper<RedPackageContent>() {
				@Override
				protected boolean needRetry() {
					return false;
				}

				@Override
				protected void onSuccess(final RedPackageContent response) {
					if (mHandler == null) {
						return;
					}
					if (response != null) {
						postWaCoinData(response, launch, needSendNotice, useTotalWaCoin, anchorId);
						//启动页且有弹窗时，不再轮询
						if (response.launcWabiCount <= 0 || isFinishing()) {
							if (!launch && mHandler != null) {
								mHandler.removeMessages(LOAD_WAQU_COIN);
								if (response.nextPollInterval > 0) {
									mHandler.sendMessageDelayed(getCheckWaCoinMessage(false, needSendNotice, false, anchorId)
											, 1000L * response.nextPollInterval);
								}
							}
						}
					}
				}

				@Override
				protected void onError(int status, VolleyError error) {
					if (mHandler != null) {
						mHandler.removeMessages(LOAD_WAQU_COIN);
						// Retries are immediate and share one counter: failures 1 to 3 resend the
						// same message, the fourth stops.
						tryLoadWaCoinCount += 1;
						if (tryLoadWaCoinCount < 4) {
							mHandler.sendMessage(getCheckWaCoinMessage(launch, needSendNotice, useTotalWaCoin, anchorId));
						}
					}
				}

				@Override
				protected void onAuthFailure(int status) {

				}

				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					pb.append("lhNumber", PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1));
					// inlive is 0 for the launch check and 1 otherwise; lhNumber is the stored
					// launch count, 1 when unset.
					pb.append("inlive", launch ? 0 : 1);
					pb.append("anchorId", anchorId);
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GENERAL_WABI);
				}
			};
			gsonRequestWrapper.start(RedPackageContent.class);
		}
	}

	private void postWaCoinData(RedPackageContent data, boolean launch, boolean needSendNotice, boolean useTotalWaCoin, String anchorId) {
		if (data != null) {
			// Stores the target tab and poll interval and copies payWadiamond onto the current
			// user only when that user is not a sid user.
			PrefsUtil.saveCommonIntPrefs("sp_target_tab", data.targetTab);
			PrefsUtil.saveCommonIntPrefs("sp_next_poll_interval", data.nextPollInterval);
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo != null && !userInfo.isSidUser()) {
				userInfo.payWadiamond = data.payWadiamond;
			}
			// A negative wabiCount leaves the stored total unchanged.
			if (data.wabiCount >= 0) {
				PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", data.wabiCount);
			}
			// useTotalWaCoin takes precedence; otherwise the donate broadcast goes out only for a
			// positive diff.
			if (useTotalWaCoin) {
				Intent intent = new Intent("action_system_donate_wacoin");
				intent.putExtra("useTotalWaCoin", true);
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
			} else if (data.diff > 0) {
				Intent intent = new Intent("action_system_donate_wacoin");
				intent.putExtra("diff", data.diff);
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
			}
			//如果需要发送通知
			if (needSendNotice) {
				// The notice broadcast goes out whether or not a donate broadcast was sent.
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_update_talent_wadiamond"));
			}
		}
	}

	private void gotoLive(String lsid) {
		if (StringUtil.isNull(lsid)) {
			return;
		}
		LiveInfoTask liveInfoTask = new LiveInfoTask(this, lsid, false, new LiveInfoTask.LiveInfoListener() {
			@Override
			public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {
				if (normalContent != null) {
					if (normalContent.live != null) {
						// 如果不是开启状态，则不能进入
						if (normalContent.live.liveStatus == 100) {
							if (!WaquApplication.getInstance().hasLivePage()) {
								AvLiveActivity.invoke(MainTabActivity.this, false, normalContent.live, getRefer(), 0);
							}
						}
					}
				}
			}

			@Override
			public void onGetLiveInfoFail() {
			}
		});
		liveInfoTask.start(LiveUserInfoContent.class);
	}

	@Override
	public void onReceiverCallBack(Intent intent) {
		// Called by MessageChangeReceiver; only the IM message-change action recounts the red dot.
		if (intent != null) {
			String action = intent.getAction();
			if ("action_im_message_change".equals(action)) {
				updateCenterCount();
			}
		}
	}

	/**
	 * 登录用户开启上传功能
	 */
	private void startUploadService() {
		// Checks the login again so calls made after a logout do not start uploads.
		if (Session.getInstance().isLogined()) {
			UploadHelper.getInstance().startUpload();
		}
	}
}
