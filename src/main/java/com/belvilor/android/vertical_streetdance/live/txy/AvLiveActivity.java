/*
 * Runs one live-streaming room screen for either the broadcaster or a viewer, and
 * userInfo.isLiveCreater chooses the role throughout. onCreate checks that the IM/AV SDK is logged
 * in and initialised, reads the Live and the role from the intent, builds the views and a two-page
 * ViewPager of hall fragments, then picks a LiveControl from the stream source and role and enters
 * the room. Stream events arrive in onEndpointsUpdateInfo and IM messages arrive in the LiveView
 * callbacks; most are forwarded to the shown hall fragment or to helpers created on first use.
 * Timeouts for a missing stream, missing audio or a host-view request are posted as delayed
 * messages on AvLiveHandler, and later events cancel them. A viewer leaves through onMemberExit,
 * which runs onCloseExitRoom and destroyTIM to quit the chat group, optionally open a close
 * summary screen, and finish; the broadcaster's onCloseVideo stops recording, or exits at once
 * when offline.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.utils.PhoneStatusTools;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.helper.LiveConversationHelper;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.presenter.LiveMsgPresenter;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.im.utils.LiveMediaUtil;
import com.belvilor.android.vertical_streetdance.im.viewfeatures.LiveView;
import com.belvilor.android.vertical_streetdance.live.control.LiveControl;
import com.belvilor.android.vertical_streetdance.live.helper.LiveBeautyHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveChatInputHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveFaceHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveGameHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveGiftBagHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveGiftHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveOnMicHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LivePayWayHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveSetShowLoveHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveShowLoveHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveVoiceXiuHelper;
import com.belvilor.android.vertical_streetdance.live.helper.StampViewHelper;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLiveViewControllerListener;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;
import com.belvilor.android.vertical_streetdance.live.txy.control.TencentSenseControl;
import com.belvilor.android.vertical_streetdance.live.txy.fragment.LiveHallHideFragment;
import com.belvilor.android.vertical_streetdance.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.CloseLiveTask;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.listener.CustomSysListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExceptionDialog;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExistDialog;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExitView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveGestureGiftView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveLoadingView;
import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.vertical_streetdance.live.view.AbsBigGiftView;
import com.belvilor.android.vertical_streetdance.live.wq.control.WqPullVideoControl;
import com.belvilor.android.vertical_streetdance.live.wq.st.CameraDisplay;
import com.belvilor.android.vertical_streetdance.task.SyncGuestInfoTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.logincontrollerview.LoginFloatWindowView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;
import com.belvilor.android.vertical_streetdance.waqushow.util.LiveWaquShowHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity implements every listener interface its collaborators call back on, so the live
 * control, the IM presenter, the close and info tasks, the float login view and the camera display
 * all report straight to this object. Shared state such as mLive, userInfo, liveControl and
 * mHandler is read by those callbacks, so it has to be set up in onCreate before any room is
 * entered.
 */
public class AvLiveActivity extends BaseActivity implements LiveView, OnCameraChangeListener,
		CloseLiveTask.CloseLiveListener, LiveInfoTask.LiveInfoListener, OnRoomActionListener,
		OnLiveViewControllerListener, View.OnClickListener, ReceiverCallBack,
		AndroidFragmentApplication.Callbacks, LoginFloatWindowView.OnLoginListener, CameraDisplay.FpsChangeListener {

	/**
	 * Message codes handled by AvLiveHandler. The public ones can be posted by any holder of
	 * mHandler, which is also handed to liveControl.setHandler in initLiveControl.
	 */
	public static final int WHAT_END_LIVE_NORMAL = 1;
	public static final int WHAT_CAMERA_AUTO_FOUCS = 8;
	public static final int WHAT_LIVE_ERROR_FORCE_FINISH = 14;
	
	public static final int WHAT_LOGIN_FLOAT_WINDOW_DELAYED = 13;

	/*消息定义*/
	private static final int WHAT_DELAY_JOIN_GROUP = 2;
	public static final int WHAT_DELAY_ALIVE_REPORT = 3;
	public static final int WHAT_DELAY_CANCEL_LOADING_VIEW = 4;
	private static final int MAX_REQUEST_VIEW_COUNT = 1;
	private static final int WHAT_DELAY_NO_LIVE_STREAM = 5;
	private static final int WHAT_DELAY_ANCHOR_QUIT_ROOM = 6;
	private static final int WHAT_ANCHOR_QUIT_ROOM_EXCEPTION = 7;
	private static final int WHAT_NO_VOICE_INPUT = 9;
	private static final int WHAT_NO_ERROR_LEAVE_ROOM = 10;
	private static final int WHAT_QUIT_LIVE_BY_ANCHOR = 11;
	/**
	 * Passed to roomExpectionTip to choose the broadcaster-side dialog, which offers only an exit
	 * button because its cancel text is empty.
	 */
	private static final int ANCHOR_EXPECTION_CODE = 101;
	public static final int REQUEST_VIEW_SUCCESS = 12;
	/**
	 * Created once in initLiveControl by LiveControl.createControl with a source string chosen
	 * from the stream source and the role. It stays null if the activity finishes before that
	 * point, so most callers check it first.
	 */
	private LiveControl liveControl;
	/**
	 * Becomes true once hostRequestView succeeds; after that the join-group callbacks and the
	 * HAS_VIDEO_DATA branch stop scheduling WHAT_DELAY_JOIN_GROUP.
	 */
	private boolean hasRequestView;
	/**
	 * Makes sure the current user's own entry effect is queued at most once per activity; entry
	 * effects of other users are not limited.
	 */
	public boolean hasShowEnterEffect;
	/**
	 * Updated only when the root layout reports a change, so the hall fragment's updateTopView
	 * runs once per keyboard show or hide and not on every layout pass.
	 */
	public boolean isSoftInputShow ;
	private ViewPager mViewPager;
	/**
	 * Screen-bright lock created in initView but acquired only in onRoomViewCreated; the release
	 * paths check isHeld so they also work when it was never acquired.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * AvLiveHandler created in initView. Exit paths call removeCallbacksAndMessages(null) on it so
	 * that no delayed dialog or request fires during teardown.
	 */
	private Handler mHandler;

	//index:0--隐身模式 1--正常模式
	private Fragment[] mFragments;
	/**
	 * Read from the "userLocalAr" extra, default true. Through isSTDisplay it makes a broadcaster
	 * on the "tencent" source use the "c_tencent_sense" control, and it keeps setGlShowView from
	 * inflating the plain GL view in that case.
	 */
	private boolean mUseLocalAr;
	private String mSourceRefer;
	private int itemPos;
	private LiveMsgPresenter mLiveMsgPresenter;
	private LiveChatInputHelper mLiveChatInputHelper;
	private LiveOnMicHelper mLiveOnLineHelper;
	private LiveSetShowLoveHelper mLiveSetShowLoveHelper;
	private LiveShowLoveHelper mLiveShowLoveHelper;
	private LiveGiftHelper mLiveGiftHelper;
	private LiveFaceHelper mLiveFaceHelper;
	private LiveGameHelper mLiveGameHelper;
	private StampViewHelper mStampViewHelper;
	private LiveGiftBagHelper mLiveGiftBagHelper;
	private LivePayWayHelper mLivePayWayHelper;
	private LiveConversationHelper mConversationHelper;
	private LiveBeautyHelper mLiveBeautyHelper;
	private LiveVoiceXiuHelper mLiveVoiceXiuHelper;
	private FrameLayout mGiftTopContainer;
	private FrameLayout mExitLiveContainer;
	private ConnectionReceiver mConnectionReceiver;
	private DonateWaCoinReceiver mDonateWaCoinReceiver;
	private TalentReceiver mTalentReceiver;
	private OpenImReceiver mOpenImReceiver;
	private AttendReceiver mAttendReceiver;
	private WiredHeadReceiver mWiredHeadReceiver;
	private VoicePlayReceiver mVoicePlayReceiver;
	private ChangeShareLiveCountReceiver mLiveCountReceiver;
	private RoomGiftsManager mRoomGiftsManager;
	private LiveGestureGiftView mLiveGestureGiftView;
	private LiveLoadingView mLiveLoadingView;
	private RelativeLayout mGiftTipLayout;
	private RelativeLayout mLiveGlView;
	private OrientationEventListener mOrientationEventListener;
	private FrameLayout mContainerView;
	/**
	 * Set by the first HAS_SOUND_DATA event; once true, HAS_VIDEO_DATA no longer schedules the
	 * no-voice dialog.
	 */
	public boolean hasVioceInput;
	/**
	 * True after a viewer's hostRequestView succeeds or after the broadcaster's room view is
	 * created. destroyTIM leaves or deletes the chat group only when it is true.
	 */
	private boolean mIsSuccess;
	/**
	 * The mute record of the current user or guest, set by enterChatRoom, both forbid methods and
	 * cleared by unForbid; isForbidden reads it before chat or gifts.
	 */
	private ImExtUserInfo mForbiddenUserInfo;
	/**
	 * Overlay views in the order they were added. canBack walks it from the end so the most
	 * recently added visible view handles Back first.
	 */
	private List<AbsBaseLiveView> mLiveViews;
	/**
	 * Taken from mLive.uid in getExter and passed to liveControl.hostRequestView.
	 */
	private String mHostIdentifier = "";
	private LiveWaquShowHelper mLiveWaquShowHelper;
	private boolean hasNoticeWiredHead;
	private UserInfo userInfo;//当前用户信息
	private Live mLive;
	/**
	 * Counts failed group joins whose error code is not 10013; joinTencentRoom retries only while
	 * it is below 3.
	 */
	public int joinGroupTimes;
	/**
	 * Copied from the live-info response in onGetLiveInfoSuccess and passed on to
	 * LiveCloseActivity for viewers.
	 */
	private boolean mIsBroker;
	/**
	 * Text of a red-card message, kept so that the close summary screens opened by destroyTIM can
	 * show it.
	 */
	private String mCause;
	/**
	 * Together with hasReceiveTalentDiamond this decides canDonate: when isHelp is set, donating
	 * is allowed only after TalentReceiver has seen a talent diamond arrive.
	 */
	public boolean isHelp;
	public boolean hasReceiveTalentDiamond;
	private LoginFloatWindowView mLoginFloatView;
	private LiveExistDialog mNoTencentdialog;
	/**
	 * Last value reported by the root layout's OnSizeChangedListener, kept for code that places
	 * views above the keyboard.
	 */
	public int mKeyboardHeight;

	/**
	 * Both invoke overloads call LiveUtil.canGotoLive and then hand off to
	 * LiveUtil.remindUserOpenPermission; this one passes true for useLocalAr.
	 */
	public static void invoke(Activity context, boolean isCreater, Live live, String sourceRefer, int itemPos) {
		LiveUtil.canGotoLive();
		LiveUtil.remindUserOpenPermission(context, isCreater, live, sourceRefer, itemPos, true);
	}

	public static void invoke(Activity context, boolean isCreater, Live live, String sourceRefer, int itemPos,boolean useLocalAr) {
		LiveUtil.canGotoLive();
		LiveUtil.remindUserOpenPermission(context, isCreater, live, sourceRefer, itemPos,useLocalAr);
	}

	/**
	 * Builds the launch intent. The extra keys here must match the keys read back in getExter,
	 * including the spelling "userLocalAr".
	 */
	public static void start(Activity context, boolean isCreater, Live live, String sourceRefer, int itemPos, boolean useLocalAr) {
		Intent intent = new Intent(context, AvLiveActivity.class);
		intent.putExtra("usercreater", isCreater);
		intent.putExtra("live", live);
		intent.putExtra("sourceRefer", sourceRefer);
		intent.putExtra("pos", itemPos);
		intent.putExtra("userLocalAr", useLocalAr);
		context.startActivity(intent);
	}

	/**
	 * The three guard branches each show a toast and finish before any layout is set; the last two
	 * also ask the main handler to re-run IM SDK init. Only when all pass does the activity set
	 * its layout, read extras, and start the control. The order matters: initView needs mLive from
	 * getExter, and startLiveControl needs mHandler and the fragments from initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		if (!SdkLevelUtil.isICSOrLater()) {
			CommonUtil.showToast("当前系统版本不支持直播,请升级系统版本");
			finish();
		} else if (!WaquApplication.getInstance().getQavsdkControl().getIsLoginSuccess()) {
			//未登录成功
			CommonUtil.showToast("系统初始化失败,请稍后重试");
			if(WaquApplication.getInstance().getMainMessageHandler() != null){
				WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.INIT_IM_SDK);
			}
			finish();
		} else if (!WaquApplication.getInstance().getQavsdkControl().getIsInitSuccess()) {
			//未初始化成功
			CommonUtil.showToast("系统初始化中,请稍后重试");
			if(WaquApplication.getInstance().getMainMessageHandler() != null){
				WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.INIT_IM_SDK);
			}
			finish();
		} else {
			setContentView(R.layout.live_av);
			getExter();
			// getExter leaves userInfo null when the session has no user, so this check closes the
			// screen before any view or control is created.
			if (userInfo == null) {
				finish();
				return;
			}
			analyticsLiveEvent();
			initView();
			startLiveControl();
		}
	}

	/**
	 * 主播端保留已有的推流参数
	 */
	public void setLive(Live live){
		// For a broadcaster the new Live keeps the old push settings (fps, source, bit rate,
		// publish URL and hardware-encoding flag) so a refreshed object does not change the
		// running stream; a viewer takes the new object as is. joinGroup then runs, but
		// joinTencentRoom only acts for viewers.
		if(mLive != null && userInfo.isLiveCreater){
			live.fps = mLive.fps;
			live.source = mLive.source;
			live.bitRate = mLive.bitRate;
			live.publishUrl = mLive.publishUrl;
			live.hardCodeAble = mLive.hardCodeAble;
		}
		mLive = live;
		joinGroup();
	}

	/**
	 * 开始直播服务
	 */
	private void startLiveControl() {
		// initLiveControl can call finish and return early, but the remaining steps here still
		// run; the receivers registered below are released by unregisterReceiver in onDestroy.
		LogUtil.d("---------start live ---------------");
		initLiveControl();
		registerBroadcastReceiver();
		registerOrientationListener();
		CustomRelativeLayout rootLayout =  (CustomRelativeLayout)findViewById(R.id.av_screen_layout);
		rootLayout.setSoftInputMethodListener(showSoft -> {
			if(isSoftInputShow != showSoft){
				isSoftInputShow = showSoft;
				if(getLiveHallFragment() != null){
					getLiveHallFragment().updateTopView(isSoftInputShow);
				}
			}
		});
		rootLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int value) {
				mKeyboardHeight = value;
			}
		});
		// Gives the shared GiftAnimationFactory this activity as its context; recycleAnimation
		// destroys the factory again on finish and destroy.
		GiftAnimationFactory.getInstance().setContext(this);
	}

	/**
	 * Picks the GL layout for mLiveGlView. With no Live, or on the "tencent" source, the plain
	 * view is used, except that a broadcaster with local AR gets nothing here because onRoomCreate
	 * inflates the wq view later for the sense control. Any other source uses the wq push view for
	 * a broadcaster and the wq pull view for a viewer. For example a viewer on source "wq" gets
	 * include_wq_pull_view.
	 */
	private void setGlShowView() {
		if(mLive == null){
			LayoutInflater.from(this).inflate(R.layout.include_tencent_gl_view, mLiveGlView);
		}else{
			if("tencent".equals(mLive.source)){
				if(userInfo == null || !userInfo.isLiveCreater || !isSTDisplay()){
					LayoutInflater.from(this).inflate(R.layout.include_tencent_gl_view, mLiveGlView);
				}
				if(!Config.LOG_CLOSED){
					CommonUtil.showToast("--------腾讯推拉流------");
				}
			}else{
				if(!Config.LOG_CLOSED){
					CommonUtil.showToast("--------示例推拉流------");
				}
				if(userInfo.isLiveCreater){
					LayoutInflater.from(this).inflate(R.layout.include_wq_gl_view, mLiveGlView);
				}else{
					LayoutInflater.from(this).inflate(R.layout.include_wq_pull_view, mLiveGlView);
				}
			}
		}
	}

	/**
	 * 软键盘正在展示时候的 点击屏幕其他位置隐藏
	 */
	public void hideLiveSoftInput(){
		getLiveInputHelper().hideLiveSoftInput();
	}
	/**
	 * Replaces any pending LOAD_WAQU_COIN request on the main handler with a new one. The message
	 * is obtained from mHandler but sent through the main handler; Handler.sendMessage sets the
	 * target to the sending handler, so the main handler receives it. In-room requests carry the
	 * anchor uid, or an empty string when there is no anchor; both carry the two flags.
	 */
	private void sendWaCoinMessage(boolean isInRoom,boolean needSendNotice,boolean useTotalWaCoin) {
		Handler handler = WaquApplication.getInstance().getMainMessageHandler();
		handler.removeMessages(MainTabActivity.LOAD_WAQU_COIN);
		Message message = mHandler.obtainMessage(MainTabActivity.LOAD_WAQU_COIN);
		Bundle bundle;
		if(isInRoom){
			bundle = new Bundle(3);
			bundle.putString("anchorId",mLive != null && mLive.anchor != null ? mLive.anchor.uid : "");
		}else{
			bundle = new Bundle(2);
		}
		bundle.putBoolean("needSendNotice",needSendNotice);
		bundle.putBoolean("useTotalWaCoin",useTotalWaCoin);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	/**
	 * Start time in milliseconds, used as the visit sequence id in analytics and to compute the
	 * visit length "sd" in onDestroy. It stays 0 if mLive was null at analytics time.
	 */
	private long seqId;
	private void analyticsLiveEvent() {
		if (mLive != null) {
			seqId = System.currentTimeMillis();
			// The ctag reported is the live's own ctag, falling back to the anchor's ctag when the
			// live has none, and to an empty string when there is no anchor.
			Analytics.getInstance().event("ldlc", "lsid:" + mLive.lsid, "pos:" + itemPos,
					"source:" + mSourceRefer, "refer:" + getRefer(),
					"ctag:" + (StringUtil.isNull(mLive.ctag) ? (mLive.anchor == null ? "" : mLive.anchor.ctag) : mLive.ctag),
					"seq:" + seqId, "liveStatus:" + mLive.liveStatus, "islik:" + getLikeStatus(mLive));
		}
	}

	/**
	 * Gives 1 only when the live has an anchor the user already follows, else 0.
	 */
	private int getLikeStatus(Live live){
		return live != null && live.anchor != null && live.anchor.isFocus ? 1 : 0;
	}
	/**
	 * Stores the new intent so later getIntent calls see it; the extras are not read again, so
	 * mLive and the role keep their values from onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// mHandler is created first because the login float timer at the end of this method posts
		// to it, and the fragments and loading view take mLive, which getExter set.
		mHandler = new AvLiveHandler(this);
		mLiveLoadingView = (LiveLoadingView) findViewById(R.id.live_loading_view);
		mContainerView = (FrameLayout) findViewById(R.id.v_live_container);
		mExitLiveContainer = (FrameLayout) findViewById(R.id.exit_live_view);
		mGiftTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_tip);
		mGiftTopContainer = (FrameLayout) findViewById(R.id.room_full_screen_gift);
		mLiveGlView = (RelativeLayout) findViewById(R.id.rlayout_live_gl_view);
		setGlShowView();
		mLiveMsgPresenter = new LiveMsgPresenter(this);
		mFragments = new Fragment[2];
		mFragments[0] = LiveHallHideFragment.getInstance(mLive);
		mFragments[1] = LiveHallShowFragment.getInstance(mLive);
		mViewPager = (ViewPager) findViewById(R.id.v_viewpager);
		TabPageIndicatorAdapter mPagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new TabPageChangeListener());
		// Page 1, the normal hall, is selected without animation so the screen opens in the normal
		// mode and not in the hidden one.
		mViewPager.setCurrentItem(1, false);
		mLiveLoadingView.setData(mLive);
		mLiveGestureGiftView = (LiveGestureGiftView) findViewById(R.id.v_live_gesture_gift);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; onRoomViewCreated acquires it once the room view exists.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
		mIsSuccess = false;
		mRoomGiftsManager = RoomGiftsManager.getInstance();
		mRoomGiftsManager.setLiveActivityRef(this);
		mRoomGiftsManager.start();
		mGiftTipLayout.setOnClickListener(this);
		//初始化登录窗口
		if(isOrNoShowLoginFloatView()){
			// Schedules the float login view 20000 ms, 20 seconds, after the room opens.
			mHandler.sendEmptyMessageDelayed(WHAT_LOGIN_FLOAT_WINDOW_DELAYED,20000);
		}
	}

	private boolean isOrNoShowLoginFloatView(){
		return "no_show".equals("float_window_play") && !Session.getInstance().isLogined();
	}
	//初始化登录悬浮窗口
	private void initLoginFloatView() {
		// Shows the float login view when isOrNoShowLoginFloatView holds, creating it once and
		// adding it only when it has no parent and the exit container is empty, so it never stacks
		// on the exit view. Otherwise a view that already exists is hidden, detached and dropped,
		// so the next show builds a fresh one.
		if(!isFinishing()){
			if(isOrNoShowLoginFloatView()){
				if(mLoginFloatView == null){
					mLoginFloatView = new LoginFloatWindowView(mContext,getRefer(),"",mLive,this);
				}
				mLoginFloatView.setVisibility(View.VISIBLE);
				ViewGroup parentView = (ViewGroup) mLoginFloatView.getParent();
				if(parentView == null && mExitLiveContainer != null && mExitLiveContainer.getChildCount() == 0){
					mExitLiveContainer.addView(mLoginFloatView);
				}
			}else{
				if(mLoginFloatView != null){
					mLoginFloatView.setVisibility(View.GONE);
					ViewGroup parentView = (ViewGroup) mLoginFloatView.getParent();
					if(parentView != null){
						parentView.removeView(mLoginFloatView);
					}
					mLoginFloatView = null;
				}
			}
		}
	}

	/**
	 * Reads back the extras written by start. useLocalAr defaults to true and the role defaults to
	 * viewer; mHostIdentifier is taken from the Live's uid for later host-view requests.
	 */
	private void getExter() {
		mSourceRefer = getIntent().getStringExtra("sourceRefer");
		itemPos = getIntent().getIntExtra("pos", 0);
		mUseLocalAr = getIntent().getBooleanExtra("userLocalAr",true);

		mLive = (Live) getIntent().getSerializableExtra("live");
		mHostIdentifier = mLive.uid;
		try {
			userInfo = Session.getInstance().getUserInfo();
			// If there is no user, the exception is only printed and userInfo stays null; onCreate
			// then closes the screen.
			userInfo.isLiveCreater = getIntent().getBooleanExtra("usercreater", false);
		} catch (IllegalUserException e) {
			e.printStackTrace();
		}
	}

	public String getSourceRefer() {
		return mSourceRefer;
	}

	public void switchViewPagerItem(int item) {
		if(item >= 0 && item <= mViewPager.getAdapter().getCount()){
			mViewPager.setCurrentItem(item);
		}else{
			mViewPager.setCurrentItem(0);
		}
	}

	public long getSeqId() {
		return seqId;
	}

	/**
	 * Only the first child of the gift container is asked. An empty container returns true.
	 */
	public boolean isBigGiftCanShowXiu() {
		if (mGiftTopContainer != null && mGiftTopContainer.getChildCount() > 0) {
			AbsBigGiftView bigGiftView = (AbsBigGiftView) mGiftTopContainer.getChildAt(0);
			return bigGiftView.canShowWaquXiu();
		}
		return true;
	}

	/**
	 * A View can have only one parent, so the gift view is detached from any previous parent
	 * before it is added; otherwise addView would throw IllegalStateException. The default show
	 * for the gift layer is then hidden behind the view.
	 */
	public void addGiftTopView(AbsBigGiftView view) {
		if (!isFinishing() && view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mGiftTopContainer.addView(view);
			getWaquShowHelper().hideDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_ABS_GIFT, view);
		}
	}

	/**
	 * Reverses addGiftTopView: it removes the view and restores the default show for the gift
	 * layer. Nothing happens while the activity is finishing.
	 */
	public void removeGiftTopView(AbsBigGiftView view) {
		if(!isFinishing()){
			mGiftTopContainer.removeView(view);
			getWaquShowHelper().showDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_ABS_GIFT, view);
		}
	}

	/**
	 * A view that already has a parent is ignored, which also keeps mLiveViews free of duplicates.
	 * The list is created on first use.
	 */
	@Override
	public void addView(AbsBaseLiveView view) {
		if (mContainerView != null && view != null) {
			ViewGroup parentView = (ViewGroup) view.getParent();
			if (parentView == null) {
				mContainerView.addView(view);
				if (mLiveViews == null) {
					mLiveViews = new ArrayList<>();
				}
				mLiveViews.add(view);
				getWaquShowHelper().hideDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_ABS_LIVE, view);
			}
		}
	}


	/**
	 * Only an attached view is handled. The keyboard is hidden for the removed view, and the
	 * default show for the live layer is restored.
	 */
	@Override
	public void removeView(AbsBaseLiveView view) {
		if (mContainerView != null && view != null) {
			ViewGroup parentView = (ViewGroup) view.getParent();
			if (parentView != null) {
				parentView.removeView(view);
				if (mLiveViews != null && mLiveViews.contains(view)) {
					mLiveViews.remove(view);
				}
				ShortcutsUtil.hideSoftInput(this, view);
				getWaquShowHelper().showDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_ABS_LIVE, view);
			}
		}
	}

	public FrameLayout getGiftContainer() {
		return mGiftTopContainer;
	}


	public FrameLayout getLiveContainer() {
		return mContainerView;
	}


	/**
	 * Walks mLiveViews from the newest entry and stops at the first visible view. If that view
	 * allows Back and can be removed, it is removed and false is returned, so Back is consumed. If
	 * it allows Back but cannot be removed, true is returned. If it refuses Back, false is
	 * returned. With no visible overlay the result is true and onBackPressed goes on to the
	 * fragments.
	 */
	@Override
	public boolean canBack() {
		boolean canBack = true;
		if (!CommonUtil.isEmpty(mLiveViews)) {
			for (int i = mLiveViews.size() - 1; i >= 0; i--) {
				AbsBaseLiveView view = mLiveViews.get(i);
				if (view != null && view.getVisibility() == View.VISIBLE) {
					if (view.canBack()) {
						if (view.canRemoved()) {
							removeView(view);
							canBack = false;
						}
					} else {
						canBack = false;
					}
					break;
				}
			}
		}
		return canBack;
	}

	/**
	 * Hides the gift tip and stores the flag so dismissLoading never shows it again.
	 */
	@Override
	public void onClick(View v) {
		if (v == mGiftTipLayout) {
			mGiftTipLayout.setVisibility(View.GONE);
			PrefsUtil.saveCommonBooleanPrefs("flag_need_show_gift_tip", false);
		}
	}

	/**
	 * Keeps the follow state of the current anchor in sync after a follow change made elsewhere.
	 * The fragment is updated and the flag is copied into mLive.anchor only when the broadcast's
	 * anchor uid matches this room's anchor.
	 */
	@Override
	public void onReceiverCallBack(Intent intent) {
		String action = intent.getAction();
		if ("attend_receiver".equals(action)) {
			Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
			if (mLive.anchor != null && anchor.uid.equals(mLive.anchor.uid)) {
				if (!CommonUtil.isEmpty(mFragments) && mFragments[1] != null) {
					if (getLiveHallFragment() != null) {
						getLiveHallFragment().setAttendAnchorStatus(anchor);
					}
					mLive.anchor.isFocus = anchor.isFocus;
				}
			}
		}
	}

	@Override
	public void exit() {

	}

	/**
	 * Re-runs initLoginFloatView after a successful login, so the float view is removed or shown
	 * to match the new login state.
	 */
	@Override
	public void onLoginSuccess() {
		initLoginFloatView();
	}

	@Override
	public void onLoginFail() {

	}

	@Override
	public void onFpsChanged(int value) {
		if(getLiveHallFragment() != null){
			getLiveHallFragment().setFps(value);
		}
	}

	/**
	 * Local AR display follows only the launch extra; no other state is checked.
	 */
	private boolean isSTDisplay(){
		return mUseLocalAr;
	}

	/**
	 * 初始化直播控制类
	 */
	private void initLiveControl() {
		// A live without a room id closes the screen. The control source is chosen once, for
		// example "tencent" plus broadcaster plus local AR gives "c_tencent_sense", "tencent" for
		// a viewer gives "c_tencent", and any other source gives "c_waqu" for a broadcaster and
		// "c_p_waqu" for a viewer.
		if(mLive == null || mLive.roomId == 0){
			finish();
			return;
		}
		if (liveControl == null) {
			String source;
			String liveSource = mLive.source;
			if("tencent".equals(liveSource)){
				if(userInfo.isLiveCreater && isSTDisplay()){
					source = "c_tencent_sense";
				}else{
					source = "c_tencent";
				}
			}else{
				if(userInfo.isLiveCreater){
					source = "c_waqu";
				}else{
					source = "c_p_waqu";
				}
			}
			liveControl = LiveControl.createControl(this,source);
		}
		// The control receives the user and live before isAvContentAvailable is checked; when no
		// AV context is available the activity finishes without entering a room.
		liveControl.setLive(userInfo,mLive);
		if (!liveControl.isAvContentAvailable()) {
			finish();
			return;
		}
		// The handler and both listeners are wired before enterRoom so that the control's room
		// callbacks reach this activity. The room id comes from the anchor when one is attached,
		// else from the live.
		liveControl.setHandler(mHandler);
		liveControl.setOnRoomActionListener(this);
		liveControl.setOnCameraChangeListener(this);
		if(mLive.anchor == null){
			liveControl.enterRoom(mLive.roomId,userInfo.isLiveCreater);
		}else{
			liveControl.enterRoom(mLive.anchor.roomId,userInfo.isLiveCreater);
		}
	}

	/**
	 * Each helper getter creates its helper on first call, bound to this activity, and returns the
	 * same instance after that. Code that reads a helper field directly, as onResume does,
	 * therefore only reaches helpers that some getter has already created.
	 */
	public LiveOnMicHelper getLiveOnMicHelper() {
		if (mLiveOnLineHelper == null) {
			mLiveOnLineHelper = new LiveOnMicHelper(this);
		}
		return mLiveOnLineHelper;
	}

	public LiveGiftHelper getLiveGiftHelper() {
		if (mLiveGiftHelper == null) {
			mLiveGiftHelper = new LiveGiftHelper(this);
		}

		return mLiveGiftHelper;
	}

	public LiveFaceHelper getLiveFaceHelper() {
		if (mLiveFaceHelper == null) {
			mLiveFaceHelper = new LiveFaceHelper(this);
		}

		return mLiveFaceHelper;
	}

	public LiveGameHelper getLiveGameHelper() {
		if (mLiveGameHelper == null) {
			mLiveGameHelper = new LiveGameHelper(this);
		}
		return mLiveGameHelper;
	}
	public LiveWaquShowHelper getWaquShowHelper() {
		if (mLiveWaquShowHelper == null) {
			mLiveWaquShowHelper = new LiveWaquShowHelper(this);
		}
		return mLiveWaquShowHelper;
	}
	
	public StampViewHelper getStampViewHelper() {
		if (mStampViewHelper == null) {
			mStampViewHelper = new StampViewHelper(this);
		}
		return mStampViewHelper;
	}

	public LiveGiftBagHelper getLiveGiftBagHelper() {
		if (mLiveGiftBagHelper == null) {
			mLiveGiftBagHelper = new LiveGiftBagHelper(this);
		}
		return mLiveGiftBagHelper;
	}


	public LivePayWayHelper getLivePayWayHelper() {
		if (mLivePayWayHelper == null) {
			mLivePayWayHelper = new LivePayWayHelper(this);
		}
		return mLivePayWayHelper;
	}

	public LiveConversationHelper getConversationHelper() {
		if (mConversationHelper == null) {
			mConversationHelper = new LiveConversationHelper(this);
		}
		return mConversationHelper;
	}

	public LiveShowLoveHelper getLiveShowLoveHelper() {
		if (mLiveShowLoveHelper == null) {
			mLiveShowLoveHelper = new LiveShowLoveHelper(this);
		}
		return mLiveShowLoveHelper;
	}
	public LiveSetShowLoveHelper getLiveSetShowLoveHelper(){
		if(mLiveSetShowLoveHelper == null){
			mLiveSetShowLoveHelper = new LiveSetShowLoveHelper(this);
		}
		return mLiveSetShowLoveHelper;
	}

	public LiveChatInputHelper getLiveInputHelper(){
		if(mLiveChatInputHelper == null){
			mLiveChatInputHelper = new LiveChatInputHelper(this);
		}
		return mLiveChatInputHelper;
	}

	public LiveVoiceXiuHelper getLiveVoiceXiuHelper() {
		if (mLiveVoiceXiuHelper == null) {
			mLiveVoiceXiuHelper = new LiveVoiceXiuHelper(this);
		}
		return mLiveVoiceXiuHelper;
	}

	public LiveBeautyHelper getLiveBeautyHelper() {
		if (mLiveBeautyHelper == null) {
			mLiveBeautyHelper = new LiveBeautyHelper(this);
		}
		return mLiveBeautyHelper;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * 注册横竖屏监听
	 */
	private void registerOrientationListener() {
		// Creates the listener only; it starts receiving readings when startOrientationListener
		// enables it, which happens in onResume and after the exit dialogs close.
		if (mOrientationEventListener == null) {
			mOrientationEventListener =
					new VideoOrientationEventListener(super.getApplicationContext(), SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void startOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.enable();
		}
	}

	public void stopOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	/**
	 * 注册广播接收
	 */
	private void registerBroadcastReceiver() {
		// Connectivity changes and headset plug events are system broadcasts registered on the
		// activity, while the other actions use LocalBroadcastManager; unregisterReceiver must
		// release each receiver through the same manager it was registered with.
		registerPropertyReceiver();
		mConnectionReceiver = new ConnectionReceiver();
		IntentFilter netIntentFilter = new IntentFilter();
		netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionReceiver, netIntentFilter);
		mAttendReceiver = new AttendReceiver(this);
		IntentFilter attendIntentFilter = new IntentFilter();
		attendIntentFilter.addAction("attend_receiver");
		LocalBroadcastManager.getInstance(this).registerReceiver(mAttendReceiver, attendIntentFilter);
		mOpenImReceiver = new OpenImReceiver();
		IntentFilter openImIntentFilter = new IntentFilter();
		openImIntentFilter.addAction("action_open_live_im");
		LocalBroadcastManager.getInstance(this).registerReceiver(mOpenImReceiver, openImIntentFilter);

		// Only the broadcaster tracks headset plugging, because only the broadcaster plays voice
		// messages that need a headset.
		if (userInfo != null && userInfo.isLiveCreater) {
			mWiredHeadReceiver = new WiredHeadReceiver();
			IntentFilter wiredHeadFilter = new IntentFilter();
			wiredHeadFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(mWiredHeadReceiver, wiredHeadFilter);
		}

		mVoicePlayReceiver = new VoicePlayReceiver();
		IntentFilter voicePlayFilter = new IntentFilter();
		voicePlayFilter.addAction("action_im_voice_start");
		voicePlayFilter.addAction("action_im_voice_stop");
		LocalBroadcastManager.getInstance(this).registerReceiver(mVoicePlayReceiver, voicePlayFilter);
		
		mLiveCountReceiver = new ChangeShareLiveCountReceiver();
		IntentFilter changeShareCountFilter = new IntentFilter();
		changeShareCountFilter.addAction("action_change_share_live_count");
		LocalBroadcastManager.getInstance(this).registerReceiver(mLiveCountReceiver, changeShareCountFilter);
}

	/**
	 * Property broadcasts: system wa coin donations and talent diamonds arriving. Both are
	 * app-local.
	 */
	private void registerPropertyReceiver() {
		mDonateWaCoinReceiver = new DonateWaCoinReceiver();
		IntentFilter waCoinIntentFilter = new IntentFilter();
		waCoinIntentFilter.addAction("action_system_donate_wacoin");
		LocalBroadcastManager.getInstance(this).registerReceiver(mDonateWaCoinReceiver, waCoinIntentFilter);
		mTalentReceiver = new TalentReceiver();
		IntentFilter talentIntentFilter = new IntentFilter();
		talentIntentFilter.addAction("action_update_talent_wadiamond");
		LocalBroadcastManager.getInstance(this).registerReceiver(mTalentReceiver, talentIntentFilter);
	}


	public Live getLive() {
		return mLive;
	}

	/**
	 * Focus is requested through the handler, so AvLiveHandler runs it later and skips it once the
	 * activity is finishing.
	 */
	public void autoCaremaFoucs() {
		if(mHandler != null) {
			mHandler.sendEmptyMessage(WHAT_CAMERA_AUTO_FOUCS);
		}
	}

	/**
	 * 强退出
	 */
	public void forceLiveFinish() {
		// Runs the role's own exit first, then clears all pending messages so no timeout dialog
		// fires during teardown, closes the mic, leaves the room, stops pushing, and leaves the
		// chat group with no close screen. The wake lock is released only if held.
		if(userInfo.isLiveCreater){
			onCloseVideo();
		}else{
			onMemberExit();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		stopOrientationListener();
		if (liveControl != null) {
			getLiveOnMicHelper().closeMic();
			liveControl.exitRoom();
			liveControl.pushStreamAction(false);
		}
		destroyTIM(null);
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void sendWaCoin(int num, boolean mIsCombo) {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().sendWaCoin(num, mIsCombo);
		}
	}

	public void startWaCoinStarAnimate() {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().startWaCoinStarAnimate();
		}
	}

	//绘图功能
	public void showDrawView() {
		// Opens the drawing gift view only when it is fully gone, so repeated calls do not restart
		// it or log a second page start.
		if (mLiveGestureGiftView != null && mLiveGestureGiftView.getVisibility() == View.GONE) {
			mLiveGestureGiftView.setVisibility(View.VISIBLE);
			mLiveGestureGiftView.showGiftView();
			Analytics.getInstance().onPageStart("refer:freehand", 
					"source:" + (StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""),
					"rseq:" + getReferSeq(),
					"info:" + (mLive == null ? "" : mLive.lsid));
		}
	}

	/**
	 * Maps a status to a dialog. Statuses 2 and 1004 show the viewer exception dialog at once; 4
	 * shows it only when the loading view is gone or already dropped; ANCHOR_EXPECTION_CODE shows
	 * the broadcaster's exit-only dialog. Any other value does nothing, as does any call while the
	 * activity is finishing.
	 */
	private void roomExpectionTip(int updateStatus) {
		if(mContext == null || mContext.isFinishing()){
			return;
		}
		switch (updateStatus) {
		case 2:
			showLiveExceptionDialog();
			break;
		case 4:
			//加载页还在展示时不弹框
			if(mLiveLoadingView == null || mLiveLoadingView.getVisibility() != View.VISIBLE){
				showLiveExceptionDialog();
			}
			break;
		case 1004:
			showLiveExceptionDialog();
			break;
		case ANCHOR_EXPECTION_CODE:
			String msg = "直播出现异常，\n请重新开启直播！";
			String posTip = "退出";
			String cancelTip = "";
			showAnchorLiveExceptionDialog(msg,posTip,cancelTip);
			break;
		default:
			break;
		}
	}

	/**
	 * Created once by showLiveExceptionDialog and kept, so repeat events refresh and re-show the
	 * same dialog.
	 */
	private LiveExceptionDialog liveExceptionDialog;

	/**
	 * 用户看直播时候主播退房
	 */
	public void showLiveExceptionDialog() {
		// The dialog needs a live id and an anchor uid. It is built and shown on first call; later
		// calls refresh its data and show it again only if hidden. The wait button restarts
		// pulling for a viewer on a non-"tencent" source; cancel makes a viewer leave; choosing a
		// suggested live asks the main handler to record it, sets the refer, posts
		// IM_SDK_INIT_SUCCESS after 2000 ms, and then leaves this room.
		if(mLive == null || !StringUtil.isNotNull(mLive.lsid)
				|| mLive.anchor == null || !StringUtil.isNotNull(mLive.anchor.uid)){
			return;
		}
		if (liveExceptionDialog == null) {
			liveExceptionDialog = new LiveExceptionDialog(mContext);
			liveExceptionDialog.showDialog(mLive.anchor.uid, mLive.lsid, "等等主播", "返回首页", new LiveExceptionDialog.LiveDialogListener() {
				@Override
				public void posListener() {
					liveExceptionDialog.dismiss();
					if(mLive != null && userInfo != null && !userInfo.isLiveCreater
							&&!"tencent".equals(mLive.source)){
						((WqPullVideoControl)liveControl).prepareStart();
					}
				}

				@Override
				public void cancleListener() {
					if(!userInfo.isLiveCreater){
						onMemberExit();
					}
				}

				@Override
				public void OnRecommLiveListener(Live live, int pos) {
					if (live != null) {
						CustomSysListener.checkLiveStatus();
						if (WaquApplication.getInstance().getMainMessageHandler() != null) {
							WaquApplication.getInstance().getMainMessageHandler().sendMessage(
									WaquApplication.getInstance().getMainMessageHandler().obtainMessage(MainTabActivity.RECORD_LIVE, live));
						}
						//跳转到MainTabActivity
						if (WaquApplication.getInstance().getMainMessageHandler() != null) {
							MainTabActivity.mLiveSourceRefer = liveExceptionDialog.getRefer();
							WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessageDelayed(MainTabActivity.IM_SDK_INIT_SUCCESS, 2000);
						}
					} else {
						CommonUtil.showToast("进入推荐直播失败，请进入直播列表重试!");
					}
					onMemberExit();
				}
			});
		} else if(!liveExceptionDialog.isShowing()){
			liveExceptionDialog.updateData();
			liveExceptionDialog.show();
		}
	}
	/**
	 * Shared by the broadcaster exception dialogs; created on first need and skipped while already
	 * showing.
	 */
	private  LiveExistDialog videoStatusDialog;
	/**
	 * The empty cancel text leaves only the positive button, which ends the broadcast through
	 * onCloseVideo for a broadcaster and then dismisses. The dismiss is skipped when the activity
	 * is already finishing.
	 */
	private void showAnchorLiveExceptionDialog(String msg,String posTip,String cancelTip){
		if(userInfo == null){
			return;
		}
		if(videoStatusDialog == null){
			videoStatusDialog  = new LiveExistDialog(this);
		}

		if(mContext == null || mContext.isFinishing()){
			return;
		}

		if(videoStatusDialog.isShowing()){
			return;
		}

		videoStatusDialog.showDialog(-1, msg, posTip, cancelTip, new LiveExistDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				if(userInfo.isLiveCreater){
					onCloseVideo();
				}
				if(mContext == null || mContext.isFinishing()){
					return;
				}
				videoStatusDialog.dismiss();
			}

			@Override
			public void cancleListener() {
				if(!userInfo.isLiveCreater){
					onMemberExit();
				}
				if(mContext == null || mContext.isFinishing()){
					return;
				}
				videoStatusDialog.dismiss();
			}

		});
	}
	/**
	 * Returns the fragment at index 1, cast to the normal hall type, or null before initView has
	 * built the array.
	 */
	public LiveHallShowFragment getLiveHallFragment() {
		return mFragments != null && mFragments.length >= 2 ? (LiveHallShowFragment)mFragments[1] : null;
	}

	/**
	 * When the intent targets LivePortraitActivity, only the fragment's portrait-click flag is
	 * cleared. Otherwise the control is resumed and orientation tracking restarts, which undoes
	 * onPause. Properties refresh only after the fragment reports it is initialised, and a
	 * logged-in user's wa coin balance is reloaded through the main handler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String info = "";
		if(mLive != null){
			info = "lsid!" + mLive.lsid + "#uid!" + mLive.uid;
		}
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + (StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""),
				"info:" + info, "rseq:" + getReferSeq(), "ctag:" + mLive.ctag);

		LiveHallShowFragment hallShowFragments = getLiveHallFragment();
		if (getIntent().getComponent().getClassName().equals(LivePortraitActivity.class.getName())) {
			if (hallShowFragments != null) {
				hallShowFragments.setClickPortrait(false);
			}
		} else {
			//跳到别的界面再回来
			if (liveControl != null) {
				liveControl.setPaused(false);
				liveControl.onResume();
			}
			startOrientationListener();
		}
		if (hallShowFragments != null) {
			if(hallShowFragments.hasInit()){
				updateMyProperty();
			}
   		}
		//重新刷新一下,显示状态
		if (mLiveOnLineHelper != null
				&& mLiveOnLineHelper.getLiveChatView() != null) {
			mLiveOnLineHelper.getLiveChatView().initButtonView();
		}

		if (mLiveGameHelper != null) {
			mLiveGameHelper.updateGameView("turn");
		}
		if(Session.getInstance().isLogined()){
			if(WaquApplication.getInstance().getMainMessageHandler() != null){
				sendWaCoinMessage(true, true, true);
			}
		}
	}

	/**
	 * The control is paused only when the fragment exists and the pause was not caused by a
	 * portrait click, which matches the branch onResume takes when coming back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (getLiveHallFragment() != null &&!getLiveHallFragment().isClickPortrait()) {
			if (liveControl != null) {
				liveControl.setPaused(true);
				liveControl.onPause();
			}
			stopOrientationListener();
		}
	}

	/**
	 * Teardown runs inside one try block so that a failure is logged instead of crashing; the
	 * steps after a failing one are skipped. The visit length "sd" is now minus seqId. Clearing
	 * isLiveCreater on the session's UserInfo keeps the broadcaster role from leaking into the
	 * next screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("--------activity destroy-----------");
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		try {
			LiveMediaUtil.getInstance().release();
			recycleAnimation();
			if (mLiveMsgPresenter != null) {
				mLiveMsgPresenter.removeMessageListener();
			}
			if( liveControl != null){
				liveControl.exitRoom();
				liveControl.onDestroy();
			}
			unregisterReceiver();
			Analytics.getInstance().event("elive",
					"refer:" + getRefer(), "source:" + mSourceRefer,
					"lsid:" + (mLive == null ? "" : mLive.lsid),
					"sd:" + (System.currentTimeMillis() - seqId),
					"seq:" + seqId, "anchor:" + ((userInfo != null && userInfo.isLiveCreater) ? 1 : 0));
			if (userInfo != null) {
				userInfo.isLiveCreater = false;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The no-argument overload releases every receiver created in registerBroadcastReceiver, each
	 * through the manager it was registered with; receivers never created are null and skipped.
	 */
	private void unregisterReceiver() {
		if (mConnectionReceiver != null) {
			unregisterReceiver(mConnectionReceiver);
		}
		if (mDonateWaCoinReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mDonateWaCoinReceiver);
		}
		if (mAttendReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mAttendReceiver);
		}
		if (mTalentReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTalentReceiver);
		}
		if (mOpenImReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mOpenImReceiver);
		}
		if (mWiredHeadReceiver != null) {
			unregisterReceiver(mWiredHeadReceiver);
		}
		if (mVoicePlayReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mVoicePlayReceiver);
		}
		
		if (mLiveCountReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLiveCountReceiver);
		}
	}

	/**
	 * Back is handled in this order: the gift tip, the drawing view, the exit view, the overlay
	 * stack through canBack, and then the current page's fragment. Only when the fragment returns
	 * true does the activity offer to end: a toast while a close is in progress, the end-broadcast
	 * dialog for a broadcaster, and the exit view for a viewer.
	 */
	@Override
	public void onBackPressed() {
		if(mGiftTipLayout.getVisibility() == View.VISIBLE){
			mGiftTipLayout.setVisibility(View.GONE);
			PrefsUtil.saveCommonBooleanPrefs("flag_need_show_gift_tip", false);
		}else if (mLiveGestureGiftView != null && mLiveGestureGiftView.getVisibility() == View.VISIBLE) {
			//退出绘图
			mLiveGestureGiftView.setVisibility(View.GONE);
		} else if(liveExitView != null && liveExitView.getParent() != null){
			ViewGroup parantView = (ViewGroup) liveExitView.getParent();
			if(parantView != null){
				parantView.removeView(liveExitView);
			}
		} else if (canBack()) {
			Fragment fragment = mFragments[mViewPager.getCurrentItem()];
			boolean handleByChild = true;
			if(fragment instanceof LiveHallShowFragment){
				handleByChild = ((LiveHallShowFragment)fragment).onBackPressed();
			}else if(fragment instanceof LiveHallHideFragment){
				handleByChild = ((LiveHallHideFragment)fragment).onBackPressed();
			}
			if(handleByChild){
				if(isClosingLive){
					CommonUtil.showToast("正在结束直播");
				}else{
					if(userInfo.isLiveCreater){
						//主播关闭
						hostCloseAlertDialog();
					}else{
						//用户退出 提示
						memberCloseAlertDialog();
					}
				}
			}
		}
	}

	/** 回收礼物动画和缓存 */
	private void recycleAnimation() {
		// Called from both finish and onDestroy, so each step runs twice on a normal exit and has
		// to tolerate a repeat call. getLiveGiftHelper creates the helper if none exists yet.
		GiftAnimationFactory.getInstance().destroy();
		if(mRoomGiftsManager != null){
			mRoomGiftsManager.stop();
		}
		getLiveGiftHelper().clearCache();
	}

	/**
	 * Cleanup runs on every finish path, including the early ones in onCreate where the fragments
	 * and presenter may not exist, which is why each step checks for null.
	 */
	@Override
	public void finish() {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().stopRippleAnimation();
		}
		if (mLiveMsgPresenter != null) {
			mLiveMsgPresenter.removeMessageListener();
		}
		recycleAnimation();
		LiveMediaUtil.getInstance().release();
		
		LogUtil.d("--------activity finish-----------");
		super.finish();
	}

	/**
	 * Results are ignored once the activity is finishing. Otherwise they go to the hall fragment
	 * and the conversation helper and properties are refreshed. Request 138 with RESULT_OK hides
	 * the pay view, syncs guest data and marks a guest's payAmount as 1 when not logged in, then
	 * starts login with phone binding; 143 with RESULT_OK starts the float view's web login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isFinishing()) {
			return;
		}
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().onActivityResult(requestCode, resultCode, data);
		}
		getConversationHelper().onActivityResult(requestCode, resultCode, data);
		updateMyProperty();

		if(requestCode == 138){
			//充值直播
			if(resultCode == Activity.RESULT_OK){
				//充值成功 去登陆
				getLivePayWayHelper().hideLivePayView();
				if(!Session.getInstance().isLogined()){
					SyncGuestInfoTask syncGuestInfoTask = new SyncGuestInfoTask();
					syncGuestInfoTask.start();

					GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
					if(guestInfo != null ){
						guestInfo.payAmount = 1;
					}
				}
				LiveUtil.loginAndBindPhone(this, 1, getRefer(), getLive(), getString(R.string.login_tip_start_live),"recharge_wd","live_inside");
			}
		}else if(requestCode == 143){
			if (resultCode == RESULT_OK) {
				//登陆腾讯账号
				if(mLoginFloatView != null){
					mLoginFloatView.loginTencentWebView();
				}
			}
		}else{
			// Other request codes are forwarded to the third-party auth picked by the float view's
			// login type: QQ goes to the Tencent auth, Sina to the Sina auth.
			if(mLoginFloatView != null){
				if(mLoginFloatView.getLoginType() == LoginFloatWindowView.TYPE_QQ){
					TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				}else if(mLoginFloatView.getLoginType() == LoginFloatWindowView.TYPE_SINA){
					SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * Refreshes the hall fragment's property display, then the wa diamond balance in the gift
	 * helper and in the drawing view when that view is visible.
	 */
	public void updateMyProperty() {
		if(getLiveHallFragment() != null){
			getLiveHallFragment().updateMyProperty();
		}
		updateMyWaDiamond();
	}

	private void updateMyWaDiamond() {
		getLiveGiftHelper().updateWaDiamondData();
		if (mLiveGestureGiftView != null && mLiveGestureGiftView.getVisibility() == View.VISIBLE) {
			mLiveGestureGiftView.updateWaDiamondData();
		}
	}

	/**
	 * Result 0 means the room is ready: a sense control gets the wq GL layout inflated now, which
	 * setGlShowView skipped, and is created with this activity, while other controls get the
	 * application context. Viewers on mobile data get a data-use toast. Result 10001 opens the
	 * restart dialog; any other non-zero result is only logged.
	 */
	@Override
	public void onRoomCreate(int result) {
		if (result == 0) {
			if(liveControl instanceof TencentSenseControl){
				LayoutInflater.from(this).inflate(R.layout.include_wq_gl_view, mLiveGlView);
				liveControl.onCreate(this, mLiveGlView);
			}else{
				liveControl.onCreate(WaquApplication.getInstance(), mLiveGlView);
			}
			if(NetworkUtil.isMobileAvailable()){
				CommonUtil.showToast("非wifi环境下观看，将消耗流量！");
			}
		}else{
			LogUtil.d("---------oncreate error result = " + result);
			if(result == 10001){
				showSdkErrprExitDialog();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled. Its button opens the launch screen, closes the application
	 * and ends the process with System.exit(0), so nothing after it in this activity runs.
	 */
	private void showSdkErrprExitDialog() {
		if(!isFinishing()){
			final LiveExistDialog mEndLiveDialog = new LiveExistDialog(this);
			mEndLiveDialog.setCancelable(false);
			mEndLiveDialog.showDialog(-1, "系统初始化失败，请重启APP", "确定", "", new LiveExistDialog.LiveDialogListener() {
				@Override
				public void posListener() {
					if(!mContext.isFinishing()){
						mEndLiveDialog.dismiss();
					}
					LaunchActivity.invoke(mContext);
					//进程重启
					WaquApplication.getInstance().finish();
					System.exit(0);
				}

				@Override
				public void cancleListener() {
				}
			});
		}
	}



	/**
	 * Drives the stream timeouts. For a viewer, video at t=0 with no audio schedules the no-voice
	 * dialog for t=5 s, and audio at t=2 s cancels it. Lost video schedules roomExpectionTip(4)
	 * for 3 s later, and video coming back within those 3 s cancels it. Endpoints that do not
	 * contain the anchor's uid are ignored in the exit and broadcaster branches.
	 */
	@Override
	public void onEndpointsUpdateInfo(int eventId, String[] endpoints) {
		LogUtil.d("-------onEndpointsUpdateInfo------" + eventId);
		switch (eventId) {
		case HAS_SOUND_DATA:
			hasVioceInput = true;
			Analytics.getInstance().event("llsa", 
					"source:" + mSourceRefer, 
					"plt:" + (mLive != null ? mLive.source : ""),
					"seq:" + seqId, 
					"lsid:" + (mLive != null ? mLive.lsid : ""));
			// Audio has arrived, so the pending no-voice dialog is cancelled and a shown one is
			// dismissed.
			mHandler.removeMessages(WHAT_NO_VOICE_INPUT);
			if(liveNoVoiceDialog != null && liveNoVoiceDialog.isShowing()){
				liveNoVoiceDialog.dismiss();
			}
			break;
		// For a viewer the anchor leaving replaces the no-stream timeout with the anchor-quit one,
		// which after 3 s calls roomExpectionTip(2).
		case EXIT_ROOM:
			if (userInfo != null) {
				if (userInfo.isLiveCreater) {
					if (endpoints != null) {
						for (int i = 0, len = endpoints.length; i < len; i++) {
							// The anchor's own uid appearing in this event schedules the anchor
							// exception dialog after 3 seconds. A HAS_VIDEO_DATA event
							// cancels it before it fires.
							if (mLive.uid.equals(endpoints[i])) {
								mHandler.sendEmptyMessageDelayed(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION, 3000);
								break;
							}
						}
					}
				} else {
					if (endpoints != null && mLive != null && StringUtil.isNotNull(mLive.uid)) {
						for (int i = 0, len = endpoints.length; i < len; i++) {
							//当主播退出房间的时候
							if (mLive.uid.equals(endpoints[i])) {
								mHandler.removeMessages(WHAT_DELAY_NO_LIVE_STREAM);
								mHandler.sendEmptyMessageDelayed(WHAT_DELAY_ANCHOR_QUIT_ROOM, 3000);
								break;
							}
						}
					}
				}
			}
			break;
		// Video proves the stream is alive, so all three failure timeouts are cancelled and any
		// exception dialog is closed. A viewer still on the loading view who has not requested the
		// host view posts WHAT_DELAY_JOIN_GROUP at once, which runs hostRequestView without
		// waiting for the 3 s group timer.
		case HAS_VIDEO_DATA:
			// Viewers get a no-voice dialog 5 seconds after video arrives unless audio
			// (HAS_SOUND_DATA) has already come in. HAS_SOUND_DATA cancels this message.
			if (userInfo != null && !userInfo.isLiveCreater && !hasVioceInput) {
				mHandler.sendEmptyMessageDelayed(WHAT_NO_VOICE_INPUT, 5000);
			}
			mHandler.removeMessages(WHAT_DELAY_NO_LIVE_STREAM);
			mHandler.removeMessages(WHAT_DELAY_ANCHOR_QUIT_ROOM);
			mHandler.removeMessages(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION);
			if(videoStatusDialog != null && mContext != null && !mContext.isFinishing()){
				videoStatusDialog.dismiss();
			}
			if(liveExceptionDialog != null && mContext != null && !mContext.isFinishing()){
				liveExceptionDialog.dismiss();
			}
			//摄像头打开后有视频数据回来
			if (userInfo != null  && !userInfo.isLiveCreater && mLiveLoadingView != null
					&& mLiveLoadingView.getVisibility() == View.VISIBLE && !hasRequestView) {
				mHandler.removeMessages(WHAT_DELAY_JOIN_GROUP);
				//需要快点申请房间
				mHandler.sendEmptyMessage(WHAT_DELAY_JOIN_GROUP);
			}
			Analytics.getInstance().event("llsv", "source:" + mSourceRefer, 
					"plt:" + (mLive != null ? mLive.source : ""),
					"seq:" + seqId, 
					"lsid:" + (mLive != null ? mLive.lsid : ""));
			break;
		// A viewer replaces the anchor-quit timeout with the no-stream one and drops the no-voice
		// check; the broadcaster reacts only when its own uid loses video.
		case NO_VIDEO_DATA:
			if (userInfo != null) {
				if(!userInfo.isLiveCreater){
					mHandler.removeMessages(WHAT_DELAY_ANCHOR_QUIT_ROOM);
					mHandler.sendEmptyMessageDelayed(WHAT_DELAY_NO_LIVE_STREAM, 3000);
					mHandler.removeMessages(WHAT_NO_VOICE_INPUT);
					if(liveNoVoiceDialog != null && liveNoVoiceDialog.isShowing()){
						liveNoVoiceDialog.dismiss();
					}
				}else{
					if (endpoints != null) {
						for (int i = 0, len = endpoints.length; i < len; i++) {
							if (mLive.uid.equals(endpoints[i])) {
								mHandler.sendEmptyMessageDelayed(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION, 3000);
								break;
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any non-zero result ends the broadcast for a broadcaster; AvLiveHandler passes 1005 here
	 * after the network has been down for 20 s. Viewers are not affected.
	 */
	@Override
	public void onRoomClose(int result) {
		if (result != 0) {
			if(userInfo.isLiveCreater){
				onCloseVideo();
			}
		}
	}

	/**
	 * Runs only for the broadcaster. A successful enable turns the flash button on for the back
	 * camera. Beauty is set at level 3 from the stored string, "7.4" when none is stored; a stored
	 * value that is not a number would make Float.parseFloat throw NumberFormatException.
	 */
	@Override
	public void onEnableCameraComplete(boolean enable, int result) {
		if(userInfo.isLiveCreater){
			if(result == 0 && getLiveHallFragment() != null){
				getLiveHallFragment().setFlashAble(!liveControl.currentCameraIsFront());
			}
			checkVoice();
			if(liveControl != null){
				float beautyValue = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level","7.4"));
				liveControl.setBeauty(3,beautyValue);
			}
		}
	}

	public void setMirror(boolean front){
		if(liveControl != null){
			liveControl.setMirror(front);
		}
	}

	public void showSticker(String filePath){
		if(liveControl != null){
			liveControl.showSticker(filePath);
		}
	}

	/**
	 * With no control this reports the front camera.
	 */
	public boolean isFrontCamera(){
		return liveControl == null || liveControl.currentCameraIsFront;
	}

	public boolean isWaquSource(){
		return liveControl != null && "c_waqu".equals(liveControl.getSourceType());
	}

	/**
	 * True for every control except the plain "c_tencent" one.
	 */
	public boolean isNeedBeauty(){
		return liveControl != null && !"c_tencent".equals(liveControl.getSourceType());
	}


	/**
	 * Kept so the mic-failure dialog is built once and not stacked while showing.
	 */
	private  LiveExistDialog voiceDialog;
	/**
	 * 检查语音是否
	 */
	private void  checkVoice(){
		// Only the two "tencent" control types are checked. The mic is opened through
		// getLiveOnMicHelper().openMic inside the condition, and because of short-circuit
		// evaluation it is tried only when the AV context and its audio control exist. A failed
		// open shows a single error dialog.
		if("c_tencent".equals(liveControl.getSourceType())||"c_tencent_sense".equals(liveControl.getSourceType())){
			QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
			if(mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl()!= null
					&& !getLiveOnMicHelper().openMic()){
				String msg = "开启声音失败,\n请重启App后重试";
				if(voiceDialog == null){
					voiceDialog  = new LiveExistDialog(this);
				}
				if(mContext == null || mContext.isFinishing()){
					return;
				}
				if(voiceDialog.isShowing()){
					return;
				}
				voiceDialog.showDialog(-1,msg, "确定", "" , new LiveExistDialog.LiveDialogListener() {
					@Override
					public void posListener() {
						if(userInfo.isLiveCreater){
							onCloseVideo();
						}
						if(mContext == null || mContext.isFinishing()){
							return;
						}
						voiceDialog.dismiss();
					}

					@Override
					public void cancleListener() {
						if(!userInfo.isLiveCreater){
							onMemberExit();
						}
						if(mContext == null || mContext.isFinishing()){
							return;
						}
						voiceDialog.dismiss();
					}

				});
			}
		}

	}

	@Override
	public void onSwitchCameraComplete(boolean isFront,int result){
		//切换摄像头
		if(getLiveHallFragment() != null){
			getLiveHallFragment().setFlashAble(!isFront);
		}
	}

	/**观看端退出直播间 */
	public void onMemberExit() {
		// Both branches run onCloseExitRoom(null) and finish; only when the network is connected
		// is the hall fragment told that the member is leaving first.
		getLiveGiftHelper().onExitLiveRoom();
		if (!NetworkUtil.isConnected(mContext)) {
			onCloseExitRoom(null);
			finish();
		} else {
			if (getLiveHallFragment() != null) {
				getLiveHallFragment().onMemberExit();
			}
			onCloseExitRoom(null);
			finish();
		}
	}

	/**观看端退出直播间关闭  后台逻辑 */
	public void onCloseExitRoom(Live liveInfo) {
		// Viewers in help mode first ask the main handler to reload wa coins without a room id.
		// The teardown itself is guarded by isFinishing so a second call does nothing. A non-null
		// liveInfo makes destroyTIM open the close summary screen; null just finishes.
		if (userInfo != null && !userInfo.isLiveCreater && isHelp
				&& WaquApplication.getInstance().getMainMessageHandler() != null) {
			sendWaCoinMessage(false, false, false);
		}
		if (!isFinishing()) {
			mHandler.removeCallbacksAndMessages(null);
			stopOrientationListener();
			getLiveOnMicHelper().closeMic();
			if (liveControl != null) {
				liveControl.pushStreamAction(false);
			}
			destroyTIM(liveInfo);
			if(liveControl != null){
				liveControl.exitRoom();
			}
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**录屏结束 主播端删除直播间*/
	public void onCloseVideo() {
		// Sets isClosingLive so Back only shows a toast from now on. Offline, the room is left and
		// the activity finishes at once. Online, this method only stops recording and saves the
		// fans count; it does not finish the activity in that branch.
		isClosingLive  = true;
		if (!NetworkUtil.isConnected(mContext)) {
			if(liveControl != null){
				liveControl.exitRoom();
			}
			finish();
		} else {
			if(liveControl != null){
				liveControl.recordVideo(false);
			}

			if (getLiveHallFragment() != null) {
				LiveUtil.saveCloseLiveFansCount(getLiveHallFragment().getFansCount());
			}
		}
	}

	private LiveExistDialog existDialog;



	public boolean isClosingLive;
	/**
	 * Orientation tracking stops as soon as this is called, even when the dialog is already
	 * showing. The message names the online count when it is above 0, for example 3 gives a text
	 * starting with "有3人"; with no fragment the count is taken as 1. "Continue" restarts
	 * orientation tracking and "end" calls onCloseVideo.
	 */
	public void hostCloseAlertDialog() {
		if (existDialog == null) {
			existDialog =  new LiveExistDialog(mContext);
		}
		stopOrientationListener();
		if(mContext == null || mContext.isFinishing()){
			return;
		}
		if(existDialog.isShowing()){
			return;
		}

		//直播状态下 退出 判断有无观看人数
		int onlineCount = getLiveHallFragment() == null ? 1 : getLiveHallFragment().getOnlineCount() ;
		existDialog.showDialog(-1, (onlineCount > 0 ? "有" + onlineCount + "人正在看您的直播\n确定结束直播吗？" : "确定结束直播吗？"), "继续直播", "结束直播", new LiveExistDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				startOrientationListener();
				if(mContext == null){
					return;
				}
				existDialog.dismiss();
			}

			@Override
			public void cancleListener() {
				onCloseVideo();
				if(mContext == null){
					return;
				}
				existDialog.dismiss();
			}

		});
	}


	private LiveExitView liveExitView;
	/**
	 * The condition reduces to adding the exit view only when mLiveViews does not hold it. Any
	 * earlier child of the exit container, such as the float login view, is removed first.
	 * Confirming calls onMemberExit and detaches the view; cancelling restarts orientation
	 * tracking and detaches it.
	 */
	public void memberCloseAlertDialog() {
		if(liveExitView == null){
			liveExitView = new LiveExitView(this);
		}

		//当前视图数组不含该视图时才添加
		if(CommonUtil.isEmpty(mLiveViews) || !CommonUtil.isEmpty(mLiveViews) && !mLiveViews.contains(liveExitView)){
			ViewGroup parantView = (ViewGroup) liveExitView.getParent();
			if(parantView == null && mExitLiveContainer != null){
				mExitLiveContainer.removeAllViews();
				mExitLiveContainer.addView(liveExitView);
			}
		}

		liveExitView.setMessage("确认退出");
		liveExitView.setData("结束观看", v -> {
			onMemberExit();
			ViewGroup parantView = (ViewGroup) liveExitView.getParent();
			if(parantView != null){
				parantView.removeView(liveExitView);
			}
		});
		liveExitView.setCancelListener("继续观看", v -> {
			startOrientationListener();
			if (mContext == null) {
				return;
			}
			ViewGroup parantView = (ViewGroup) liveExitView.getParent();
			if(parantView != null){
				parantView.removeView(liveExitView);
			}
		});
	}


	public void onSwitchCamera() {
		if(liveControl != null){
			liveControl.onSwitchCamera();
		}
	}


	/**
	 * The slider value is divided by 10, so 74 becomes 7.4, the same scale as the default stored
	 * in onEnableCameraComplete.
	 */
	public void switchBeauty(int level,int beautyLevel) {
		float num = beautyLevel / 10.0f;
		if(liveControl != null){

			liveControl.setBeauty(level,num);
		}
	}

	/**
	 * The control returns the new flash mode, and the fragment is passed true when that mode is
	 * "off".
	 */
	public void enableFlashMode() {
		String mode = liveControl.setFlashMode();
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().switchFlashMode("off".equals(mode));
		}
	}

	/**
	 * Success sets both hasRequestView, which stops further join-group requests, and mIsSuccess,
	 * which lets destroyTIM leave the group. Failure shows the end-live dialog while the activity
	 * is alive.
	 */
	public void hostRequestView() {
		if (liveControl.hostRequestView(mHostIdentifier)) {
			hasRequestView = true;
			mIsSuccess = true;
		} else {
			//进入失败 应该结束直播
			if (mContext != null && !mContext.isFinishing()) {
				if(getLiveHallFragment() != null){
					getLiveHallFragment().showEndLiveDialog();
				}
			}
		}
	}

	/**
	 * A message is shown only when it has data and the member was not kicked, while the avatars
	 * always refresh. A mute flag on the current user or guest is stored for isForbidden.
	 */
	@Override
	public  void enterChatRoom(TIMMessage msg, ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			//有效性
			if(StringUtil.isNotNull(imExtUserInfo.data)&&!imExtUserInfo.isKicked) {
				fragment.addChatRoomMsg(msg);
			}
			fragment.refreshGroupMembers(imExtUserInfo.headUserFaces);

			if (Session.getInstance().isCurrentUser(imExtUserInfo.uid)
					|| GuestInfoManager.getInstance().isCurrentGuestUser(imExtUserInfo.uid)) {
				if (imExtUserInfo.isForbid) {
					mForbiddenUserInfo = imExtUserInfo;
				}
			}
		}
	}

	@Override
	public  void quitChatRoom(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			fragment.refreshGroupMembers(imExtUserInfo.headUserFaces);
		}
	}
	//请求直播间信息
	@Override
	public void quitLive() {
		//请求直播间信息
		LiveInfoTask  liveInfoTask = new LiveInfoTask(mContext,mLive.lsid,false,AvLiveActivity.this);
		// The task reports to onGetLiveInfoSuccess or onGetLiveInfoFail, and both end in
		// onCloseExitRoom, so this leaves the room whatever the result.
		liveInfoTask.start(LiveUserInfoContent.class);
	}
	@Override
	public  void showWhiteCard(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			fragment.setWhiteContent(imExtUserInfo);
		}
	}
	//警告卡片
	@Override
	public  void showYellowCard(ImExtUserInfo imExtUserInfo){
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			fragment.setWarringContent(imExtUserInfo.data);
		}
	}
	/**
	 * A non-empty reason is shown and kept in mCause for the close summary. onCloseVideo then runs
	 * whatever the role.
	 */
	@Override
	public  void showRedCard(ImExtUserInfo imExtUserInfo) {
		if(StringUtil.isNotNull(imExtUserInfo.data)) {
			mCause = imExtUserInfo.data;
			CommonUtil.showToast(imExtUserInfo.data);
		}
		onCloseVideo();
	}

	@Override
	public void switchTencentCdn(ImExtUserInfo imExtUserInfo) {
	}

	/**
	 * For the current user or guest, a kick schedules WHAT_QUIT_LIVE_BY_ANCHOR 1000 ms later,
	 * which shows a toast and calls onMemberExit, and returns true; a mute is stored instead.
	 * Other users only get their message shown, and false is returned.
	 */
	@Override
	public boolean forbid(TIMMessage msg, ImExtUserInfo imExtUserInfo){
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			//有效性
			if(StringUtil.isNotNull(imExtUserInfo.data)) {
				fragment.addChatRoomMsg(msg);
			}
            if (Session.getInstance().isCurrentUser(imExtUserInfo.uid)
            		|| GuestInfoManager.getInstance().isCurrentGuestUser(imExtUserInfo.uid)) {
                if (imExtUserInfo.isKicked) {
					// 被踢
					mHandler.sendEmptyMessageDelayed(WHAT_QUIT_LIVE_BY_ANCHOR, 1000);
					return true;
                } else {
					mForbiddenUserInfo = imExtUserInfo;
                }
            }
        }
		return false;
	}

	/**
	 * A null argument leaves the existing mute record in place.
	 */
	public void forbid(ImExtUserInfo mForbidUserInfo){
		if (mForbidUserInfo != null) {
			mForbiddenUserInfo = mForbidUserInfo;
		}
	}

	/**
	 * Clears the mute only when the message concerns the current user or guest; the fragment must
	 * exist for any of this to run.
	 */
	@Override
	public void unForbid(TIMMessage msg, ImExtUserInfo imExtUserInfo){
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			//有效性
			if(StringUtil.isNotNull(imExtUserInfo.data)) {
				fragment.addChatRoomMsg(msg);
			}

			if (Session.getInstance().isCurrentUser(imExtUserInfo.uid)
					|| GuestInfoManager.getInstance().isCurrentGuestUser(imExtUserInfo.uid)) {
				//当前用户解禁
				mForbiddenUserInfo = null;
			}
		}

	}

	@Override
	public  void startWaCoinRain(ImExtUserInfo imExtUserInfo) {
		if(getLiveHallFragment()!=null) {
			getLiveHallFragment().startAnimateFromLeft(imExtUserInfo);
		}
		RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
	}

	/**
	 * The gift always animates in the hall; gifts marked as rain are also queued for the
	 * full-screen layer.
	 */
	@Override
	public void showLeftGift(ImExtUserInfo msgInfo) {
		startGiftAnimate(msgInfo);
		if (msgInfo.isRain) {
			//需要全局展示的 不屏蔽
			RoomGiftsManager.getInstance().addGift2Queue(msgInfo);
		}
	}

	
	@Override
	public void showStampGift(ImExtUserInfo msgInfo) {
		getStampViewHelper().addStamp(msgInfo);
	}

	@Override
	public void showMicFace(ImExtUserInfo imExtUserInfo) {
		getLiveFaceHelper().showFaceEmojView(imExtUserInfo.sitType, imExtUserInfo.data, imExtUserInfo.times);
	}

	@Override
	public  void showTopComment(TIMMessage msg,ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			showLoveView(imExtUserInfo.topComment);
			if(StringUtil.isNotNull(imExtUserInfo.data)) {
				fragment.addChatRoomMsg(msg);
			} else if (imExtUserInfo.topComment.isOffline
					&& Session.getInstance().isCurrentUser(imExtUserInfo.topComment.offlineUid)) {
				//更新单个消息
				fragment.addChatRoomMsg(msg);
			}
		}
	}

	@Override
	public void updateMic(ImExtUserInfo imExtUserInfo) {
		getLiveOnMicHelper().updateMicByMsg(imExtUserInfo.mic);
	}

	@Override
	public void fightMic(ImExtUserInfo imExtUserInfo) {
		getLiveOnMicHelper().grapMicByMsg(imExtUserInfo.mic);
	}

	@Override
	public void forbidMic(ImExtUserInfo imExtUserInfo) {
		getLiveOnMicHelper().forbidMicByMsg(imExtUserInfo.mic);
	}

	private LiveExistDialog liveNoVoiceDialog;
	@Override
	public void forceOffMic(ImExtUserInfo imExtUserInfo) {
		getLiveOnMicHelper().forceOffMicByMsg(imExtUserInfo.mic);
	}

	@Override
	public  void updateZuanZuanLe(ImExtUserInfo imExtUserInfo) {
		getLiveGameHelper().updateGameInfo(imExtUserInfo.zuanzuanle, null,false);
	}
	
	/**
	 * Only "join_effect" and "enter_effect" are handled; "enter_effect" also needs a min version
	 * that this system meets. The current user's own effect is queued once per activity through
	 * hasShowEnterEffect, while other users' effects are queued every time.
	 */
	@Override
	public void enterEffect(ImExtUserInfo imExtUserInfo) {
		if("join_effect".equals(imExtUserInfo.type)){
			//渐入直播间效果
			if(imExtUserInfo.joinEffect != null){
				if(Session.getInstance().isCurrentUser(imExtUserInfo.uid)){
					if(!hasShowEnterEffect){
						hasShowEnterEffect = true;
						RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
					}
				}else{
					RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
				}
			}
		}else if(("enter_effect".equals(imExtUserInfo.type))){
			//直播间飞云
			if(imExtUserInfo.enterEffect != null && SdkLevelUtil.greatAndEquals(imExtUserInfo.enterEffect.minVersion)){
				if(Session.getInstance().isCurrentUser(imExtUserInfo.uid)){
					if(!hasShowEnterEffect){
						hasShowEnterEffect = true;
						RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
					}
				}else{
					RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
				}
			}
		}
	}
	
	@Override
	public void chatEffect(ImExtUserInfo imExtUserInfo) {
		getLiveInputHelper().setChatEffect(imExtUserInfo.chatEffect);
	}
	

	/**
	 * The badge is set only for the current user and only while the hall fragment exists.
	 */
	@Override
	public void updateChatBadge(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null && Session.getInstance().isCurrentUser(imExtUserInfo.uid)) {
			getLiveInputHelper().setChatBadge(imExtUserInfo.bigBadge);
		}
	}

	//更新礼券
	@Override
	public void updateGiftTicket(ImExtUserInfo imExtUserInfo) {
		if (!isFinishing()) {
			LiveHallShowFragment fragment = getLiveHallFragment();
			if(fragment != null && Session.getInstance().isCurrentUser(imExtUserInfo.uid)) {
				getLiveGiftHelper().updateGiftTicketList(imExtUserInfo.tickets);
			}
		}
	}

	/**
	 * Writes the pushed wa diamond balance into userInfo and refreshes the display; messages for
	 * other users or without an asset block are ignored.
	 */
	@Override
	public void updateUserWaDiamond(ImExtUserInfo imExtUserInfo) {
		if (Session.getInstance().isCurrentUser(imExtUserInfo.uid) && imExtUserInfo.asset != null) {
			userInfo.payWadiamond = imExtUserInfo.asset.wadiamond;
			updateMyProperty();
		}
	}

	@Override
	public void updateFansCount(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			fragment.updateFansCount(imExtUserInfo.fansCount);
		}
	}
	//通知更新在线人数
	@Override
	public  void updateOnlineCount(int onlineCount) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null) {
			fragment.updateOnlineCount(onlineCount);
		}
	}

	/**
	 * The live mode picks the counter. In wa coin mode only a positive wabiCount is shown,
	 * otherwise only a positive wadiamondTotalCount, so zero or negative counts never overwrite
	 * the display.
	 */
	@Override
	public void updateAnchorProperty(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null){
			if(mLive != null && mLive.receiveWacoin){
				//主播返回最新蛙币
				if (imExtUserInfo.wabiCount > 0) {
					LogUtil.d("---------user wabi count : " + imExtUserInfo.wabiCount);
					fragment.updateWabiCount(imExtUserInfo.wabiCount);
				}
			}else{
				if (imExtUserInfo.wadiamondTotalCount > 0) {
					LogUtil.d("---------user wadiamond count : " + imExtUserInfo.wadiamondTotalCount);
					fragment.updateWadiamondCount(imExtUserInfo.wadiamondTotalCount);
				}
			}
		}
	}

	@Override
	public void showChatMsg(TIMMessage msg) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if (fragment != null) {
			fragment.addChatRoomMsg(msg);
		}
	}

	/**
	 * A new voice message is marked unplayed and queued for playback. The broadcaster is also
	 * reminded once to wear a headset.
	 */
	@Override
	public void showVoiceMsg(TIMMessage msg) {
		LogUtil.d("--------11111 收到新的语音消息");
		LiveHallShowFragment fragment = getLiveHallFragment();
		if (fragment != null) {
			ChatMsgInfo chatMsgInfo = fragment.addChatRoomMsg(msg);
			if (chatMsgInfo != null) {
				chatMsgInfo.setHasPlayVoice(false);
				if (userInfo != null && userInfo.isLiveCreater) {
					noticeWiredHead();
				}
				RoomGiftsManager.getInstance().addVoice2Queue(false, chatMsgInfo);
			}
		}
	}

	@Override
	public void robbedGuardianShip(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null){
			startGiftAnimate(imExtUserInfo);
			if(imExtUserInfo.guardianship != null && !mLive.receiveWacoin) {
				//抢位置 计算蛙钻
				fragment.updateWadiamondCount(imExtUserInfo.guardianship.wadiamond);
			}
		}
	}

	/**
	 * Both become and decline update the agent view. Only a become with guardianship data adds the
	 * diamonds in diamond mode, stores the guardian on mLive and the fragment, and sets the input
	 * helper's notice state for the guardian uid.
	 */
	@Override
	public void updateGuard(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if (fragment != null) {
			startGiftAnimate(imExtUserInfo);
			if ("guardianship_become_key".equals(imExtUserInfo.type)
					|| "guardianship_decline_key".equals(imExtUserInfo.type)) {
				if (fragment.mLiveAgentView != null) {
					fragment.mLiveAgentView.setGuard(this, imExtUserInfo);
				}
			}
			if ("guardianship_become_key".equals(imExtUserInfo.type)
					&& imExtUserInfo.guardianship != null) {
				if (!mLive.receiveWacoin) {
					//抢位置 计算蛙钻
					fragment.updateWadiamondCount(imExtUserInfo.guardianship.wadiamond);
				}
				mLive.guardianship = imExtUserInfo.guardianship;
				getLiveHallFragment().setGuard(imExtUserInfo.guardianship);
				if (StringUtil.isNotNull(imExtUserInfo.guardianship.uid)) {
					getLiveInputHelper().setGuardNoticeState(imExtUserInfo.guardianship.uid);
					LogUtil.d("avliveactivith    guardname"+imExtUserInfo.guardianship.uid);
				}

			}
		}
	}

	/**
	 * Clears the guardian from the input helper, the agent view, the fragment and mLive, reversing
	 * updateGuard.
	 */
	@Override
	public void offlineGuard(ImExtUserInfo imExtUserInfo) {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if(fragment != null){
		    		getLiveInputHelper().setGuardNoticeState("");
			if (fragment.mLiveAgentView != null) {
				fragment.mLiveAgentView.offlineGuard();
			}
			fragment.setGuard(null);
			if(mLive != null && mLive.guardianship != null){
				mLive.guardianship = null;
			}
		}
	}

	/**
	 * Any donate_type other than "live_wadiamond" switches to wa coin mode. updateAnchorProperty
	 * runs after the flag changes, so the counter is read with the new mode; for example
	 * "live_wadiamond" sets receiveWacoin false and shows the diamond total.
	 */
	@Override
	public void changeLiveMode(ImExtUserInfo imExtUserInfo,boolean showTip) {
		mLive.receiveWacoin = !"live_wadiamond".equals(imExtUserInfo.donate_type);
		updateAnchorProperty(imExtUserInfo);
		if(showTip){
			CommonUtil.showToast(mLive.receiveWacoin ? "当前直播间已经切换为普通直播模式" : "当前直播间已经切换为蛙钻直播模式");
		}
		if(getLiveHallFragment() != null){
			getLiveHallFragment().setReceiveTypeView(mLive,imExtUserInfo);
		}
	}

	@Override
	public void changeWacoinReward(ImExtUserInfo imExtUserInfo) {
		if(imExtUserInfo != null && getLiveHallFragment() != null){
			getLiveHallFragment().changeWaCoinReward(imExtUserInfo.rat);
		}
	}

	/**
	 * Posts the no-stream message at once, which calls roomExpectionTip(4); for viewers only.
	 */
	@Override
	public void liveError() {
		if(!isFinishing() && userInfo != null && !userInfo.isLiveCreater&&mHandler != null){
			//观众 收到直播出现异常的消息
			mHandler.sendEmptyMessage(WHAT_DELAY_NO_LIVE_STREAM);
		}
	}

    /**
     * Updates the game panel only when the message carries that game's data.
     */
    @Override
    public void updateWinAll(ImExtUserInfo imExtUserInfo) {
        if (imExtUserInfo.yingbf != null) {
            getLiveGameHelper().updateGameInfo(null, imExtUserInfo.yingbf,false);
        }
    }
    /**
     * 更新主播连线中
     */
    @Override
	public void updateLivePkInfo(ImExtUserInfo imExtUserInfo) {
    	// The PK panel updates only when the message, its PK data and the fragment all exist.
    	if(imExtUserInfo != null && imExtUserInfo.wacoinPk != null && getLiveHallFragment() != null){
    		getLiveHallFragment().getLivePkHelper().showPkStatusView(imExtUserInfo.wacoinPk);
		}
	}
    /**
     * 设置守护图标跟显示
     */
    @Override
	public void setGuard(ImExtUserInfo imExtUserInfo) {
    	// The guardian icon is set only for a rank above 0.
    	LiveHallShowFragment fragment = getLiveHallFragment();
    	if(fragment != null 
    			&& imExtUserInfo.guardianship != null
    			&& imExtUserInfo.guardianship.rank > 0){
    		//设置房主守护图标
    		if (fragment.mLiveAgentView != null) {
				fragment.mLiveAgentView.setGuard(this, imExtUserInfo);
			}
    	}
	}

	public void joinGroup() {
		joinTencentRoom();
	}

	/**
	 * Only viewers with a chat room id join. Error 10013 is handled the same as success. Any other
	 * error retries while joinGroupTimes is below 3, giving at most three attempts in all. After
	 * each result the host-view request is pushed back to 3 s later unless a view has already been
	 * requested, and a newer result replaces an older pending one.
	 */
	private void joinTencentRoom() {
		if (!isFinishing() && userInfo != null && !userInfo.isLiveCreater && mLive != null
				&& !StringUtil.isNull(mLive.chatroomId)) {
			// 用户才需要去请求加群
			TIMGroupManager.getInstance().applyJoinGroup(mLive.chatroomId, "申请加入" + mLive.chatroomId, new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					LogUtil.d("----------applyJpoinGroup onError : " + code + ", desc : " + desc + ",chatroomId="+mLive.chatroomId);
					if (code == 10013) {
						mLiveMsgPresenter.addMsgListener();
						getLiveInputHelper().setChatRoomId(mLive.chatroomId);
					} else {
						joinGroupTimes++;
						if (joinGroupTimes < 3) {
							joinTencentRoom();
						}
					}
					if (!hasRequestView) {
						mHandler.removeMessages(WHAT_DELAY_JOIN_GROUP);
						//需要快点申请房间
						mHandler.sendEmptyMessageDelayed(WHAT_DELAY_JOIN_GROUP, 3000);
					}
				}

				@Override
				public void onSuccess() {
					LogUtil.d("----------applyJpoinGroup success");
					mLiveMsgPresenter.addMsgListener();
					getLiveInputHelper().setChatRoomId(mLive.chatroomId);
					if (!hasRequestView) {						
						mHandler.removeMessages(WHAT_DELAY_JOIN_GROUP);
						//需要快点申请房间
						mHandler.sendEmptyMessageDelayed(WHAT_DELAY_JOIN_GROUP, 3000);
					}
				}
			});
		}
	}

	/**
	 * With a chat room and mIsSuccess set, the local conversation is deleted; the broadcaster then
	 * deletes the group and a viewer quits it. Both callbacks open the matching close summary
	 * screen when liveInfo is given and then finish. Without a chat room, or before mIsSuccess,
	 * the summary is opened directly and the activity finishes at once.
	 */
	private void destroyTIM(final Live liveInfo) {
		//-----------------------------退出群聊-----------------------
		mLiveMsgPresenter.removeMessageListener();
		if(mLive.chatroomId != null && mIsSuccess ) {
			TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, mLive.chatroomId);
			TIMManager.getInstance().deleteConversation(TIMConversationType.Group, mLive.chatroomId);
			if(userInfo.isLiveCreater) {
				TIMGroupManager.getInstance().deleteGroup(mLive.chatroomId, new TIMCallBack() {
					@Override
					public void onError(int code, String desc) {
						LogUtil.d("---------deleteGroup onError----i : " + code + ", desc : " + desc);
						if (liveInfo != null) {
							AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
						}
						finish();
						
					}
					
					@Override
					public void onSuccess() {
						LogUtil.d("---------deleteGroup onSuccess----");
						if (liveInfo != null) {
							AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
						}
						finish();
						
					}
				});
			} else {
				TIMGroupManager.getInstance().quitGroup(mLive.chatroomId, new TIMCallBack() {
					
					@Override
					public void onError(int code, String desc) {
						LogUtil.d("---------quitGroup onError----i : " + code + ", desc : " + desc);
						if (liveInfo != null) {
							LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
						}
						finish();
					}
					
					@Override
					public void onSuccess() {
						LogUtil.d("---------quitGroup onSuccess----");
						if (liveInfo != null) {
							LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
						}
						finish();
					}
				});
			}
		} else {
			if(liveInfo != null){
				if(userInfo.isLiveCreater){
					AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
				}else{
					LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker,mCause);
				}
			}
			finish();
		}
	} 

	public void startGiftAnimate( ImExtUserInfo imExtUserInfo ) {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().startAnimateFromLeft(imExtUserInfo);
		}
	}
	//喜欢的飞星
	public void startStarAnimate() {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().startStarAnimate();
		}
	}
	//顶部留言
	public void showLoveView(TopComment topComment) {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().showLove(topComment);
		}
	}

	public void addFragmentChildView(View view) {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().addFragmentChildView(view);
		}
	}

	public void removeFragmentChildView(View view) {
		if (getLiveHallFragment() != null) {
			getLiveHallFragment().removeFragmentChildView(view);
		}
	}

	/**
	 * 当前用户是否被禁言,送礼时无禁言原因则不拦截
	 */
	public boolean isForbidden(boolean isSendGift) {
		// A stored reason blocks both chat and gifts and is shown as the toast. With no reason
		// only chat is blocked, with a generic toast, and gifts pass. No mute record means false.
		boolean isForbidden = false;
		if (mForbiddenUserInfo != null) {
			if (StringUtil.isNotNull(mForbiddenUserInfo.forbidReason)) {
				CommonUtil.showToast(mForbiddenUserInfo.forbidReason);
				isForbidden = true;
			} else if (!isSendGift) {
				CommonUtil.showToast("您已被禁言!");
				isForbidden = true;
			}
		}
		return isForbidden;
	}

	/**
	 * 是否是当前用户是否是主播守护者
	 */
	public boolean isCurrentGuardShip() {
		// True only when the live has a guardian and that guardian's uid is the logged-in user.
		return getLive() != null && getLive().guardianship != null
				&& Session.getInstance().isCurrentUser(getLive().guardianship.uid);
	}
	
	/**
	 * Outside help mode donating is always allowed; in help mode it waits for the talent diamond
	 * broadcast.
	 */
	public boolean canDonate(){
		return !isHelp ? true : hasReceiveTalentDiamond;
	}
	
	/**
	 * A broadcaster never joins through joinTencentRoom, so this is where the broadcaster starts
	 * listening to room messages, and where mIsSuccess is set so destroyTIM deletes the group
	 * later.
	 */
	@Override
	public void onRoomViewCreated() {
		// The wake lock is acquired here and released in onCloseExitRoom, forceLiveFinish and
		// onDestroy when it is held.
		wakeLock.acquire();
		if(userInfo.isLiveCreater){
			if(mLiveMsgPresenter != null) {
				mLiveMsgPresenter.addMsgListener();
			}
			getLiveInputHelper().setChatRoomId(mLive.chatroomId);
			mIsSuccess = true;
		}
	}

	/**
	 * Fixed page name used in every analytics event and login call made here.
	 */
	@Override
	public String getRefer() {
		return "plive";
	}

	/**
	 * liveControl must exist when this is called.
	 */
	public void setFpsListener() {
		liveControl.setFpsChangeListener(this);
	}

	public void notifyChatDataChanged() {
		LiveHallShowFragment fragment = getLiveHallFragment();
		if (fragment != null) {
			fragment.notifyChatDataChanged();
		}
	}

	/**
	 * The reminder is shown at most once per activity and only when no wired headset is detected;
	 * the flag is set before showing so further voice messages do not open more dialogs.
	 */
	private void noticeWiredHead() {
		if (!hasNoticeWiredHead) {
			if (!LiveMediaUtil.getInstance().isWiredHeadOn()) {
				hasNoticeWiredHead = true;
				final CommonDialog dialog = new CommonDialog(this);
				dialog.setMessage("带上耳机才能播放语音消息哦~");
				dialog.setPositiveListener("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext == null || mContext.isFinishing()) {
							return;
						}
						dialog.dismiss();
					}
				});
				dialog.showDialog();
			}
		}
	}

	/**
	 * Passes the returned live on only while the activity is alive, so the summary screen opens;
	 * in every other case the room is left with no summary.
	 */
	@Override
	public void onCloseLiveSuccess(LiveUserInfoContent normalContent) {
		LogUtil.d("---直播 结束页－－");
		if(normalContent.live != null && mContext != null && !mContext.isFinishing()) {
			onCloseExitRoom(normalContent.live);
			return;
		}
		onCloseExitRoom(null);
	}

	@Override
	public void onCloseLiveFail() {
		onCloseExitRoom(null);
	}

	@Override
	public void onCloseLivePre() {

	}

	/**
	 * Stores the broker flag for the viewer summary before leaving with the returned live; without
	 * one the room is left with no summary.
	 */
	@Override
	public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {
		LogUtil.d("---获取信息  直播结束");
		if (mContext != null && normalContent.live != null) {
			mIsBroker = normalContent.isBroker;
			onCloseExitRoom(normalContent.live);
			return;
		}
		onCloseExitRoom(null);

	}

	@Override
	public void onGetLiveInfoFail() {
		onCloseExitRoom(null);
	}

	/**掉用服务器停止录制 */
	private void stopRecord(TIMAvManager.RoomInfo roomInfo) {
		// On success the file ids are joined by commas, each followed by one, and the last comma
		// is then removed, so ["a","b"] gives "a,b". An empty list finishes at once. An error
		// posts WHAT_END_LIVE_NORMAL without ids, so the handler's getString returns null for
		// "vids".
		TIMAvManager.getInstance().requestMultiVideoRecorderStop(roomInfo, new TIMValueCallBack<List<String>>() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("--------------stop record error " + code + " : " + desc);
				mHandler.sendEmptyMessage(WHAT_END_LIVE_NORMAL);
			}

			@Override
			public void onSuccess(List<String> files) {
				if (CommonUtil.isEmpty(files)) {
					LogUtil.d("-----stop record---files为空");
					finish();
				} else {
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < files.size(); ++i) {
						builder.append(files.get(i));
						builder.append(",");
					}
					builder.delete(builder.length() - 1, builder.length());

					String vids = builder.toString();
					LogUtil.d("---stop record---file:====" + vids);
					Message message = new Message();
					message.what = WHAT_END_LIVE_NORMAL;
					Bundle bundle = new Bundle(1);
					bundle.putString("vids", vids);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Sends a GET with the live id as a keep-alive; success and failure are both ignored. The
	 * handler repeats it every 10 seconds.
	 */
	private void heartReport() {
		new JSONObjectRequestWrapper() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("lsid", mLive.lsid);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().HEART_REPOST);
			}

			@Override
			protected void onSuccess(JSONObject result) {
			}

			@Override
			protected void onError(int error, VolleyError e) {
			}

			@Override
			protected void onAuthFailure(int error) {

			}
		}.start();
	}

	/**
	 * The field is set to null after hiding, so isLoadingViewShow turns false and
	 * roomExpectionTip(4) stops holding back its dialog. Viewers who have not dismissed the gift
	 * tip see it now.
	 */
	private void dismissLoading() {
		if (mLiveLoadingView != null) {
			mLiveLoadingView.setVisibility(View.GONE);
			mLiveLoadingView = null;
		}

		if(PrefsUtil.getCommonBooleanPrefs("flag_need_show_gift_tip", true) && !userInfo.isLiveCreater){
			mGiftTipLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * False once dismissLoading has dropped the view.
	 */
	public boolean isLoadingViewShow(){
		return mLiveLoadingView != null && mLiveLoadingView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only the call that creates the dialog shows it; later calls find the field set and do
	 * nothing. The settings button opens this app's details screen through a package URI, and a
	 * toast asks for manual setup if that fails.
	 */
	private void showNoVoiceDialog() {
		if(liveNoVoiceDialog == null){
			liveNoVoiceDialog =  new LiveExistDialog(mContext);
			if(mContext == null || mContext.isFinishing()){
				return;
			}
			if(liveNoVoiceDialog.isShowing()){
				return;
			}
			liveNoVoiceDialog.showDialog(-1,"声音获取失败！请检查麦克风权限或重新开启直播", "设置", "取消", new LiveExistDialog.LiveDialogListener() {
				@Override
				public void posListener() {
					try {
						Uri packageURI = Uri.parse("package:com.belvilor.android.vertical_streetdance");
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						startActivity(intent);
					} catch (Exception e) {
						LogUtil.e(e);
						CommonUtil.showToast("设置界面打开失败,请手动到系统设置app中设置");
					}
					liveNoVoiceDialog.dismiss();
				}

				@Override
				public void cancleListener() {
					liveNoVoiceDialog.dismiss();
				}

			});
		}
	}


	/**
	 * Tracks the device angle. A reading is stored only when it differs from the last stored one
	 * by at least 20 degrees; on tablets it is first shifted back by 90, so 30 becomes -60 and
	 * then 300.
	 */
	class VideoOrientationEventListener extends OrientationEventListener {
		boolean mbIsTablet = false;
		/**
		 * A negative value means no valid reading yet; the first valid reading sets it to 0 before
		 * the 20-degree comparison.
		 */
		int mLastOrientation = -25;

		public VideoOrientationEventListener(Context context, int rate) {
			super(context, rate);
			mbIsTablet = PhoneStatusTools.isTablet(context);
		}

		/**
		 * Readings of ORIENTATION_UNKNOWN are stored as the last value, so the next valid reading
		 * starts again from 0.
		 */
		@Override
		public void onOrientationChanged(int rotation) {
			// An unknown orientation is stored as the last value so that the next valid reading
			// starts from 0.
			if (rotation == ORIENTATION_UNKNOWN) {
				//状态不明
				mLastOrientation = rotation;
				return;
			} else {
				if (mLastOrientation < 0) {
					//第一次进来初始化一下状态
					mLastOrientation = 0;
				}
			}

			if ((rotation - mLastOrientation >= 20) || (rotation - mLastOrientation <= -20)) {
				if (mbIsTablet) {
					// 平板专用的切换, 硬生生的换过来
					rotation -= 90;
					if (rotation < 0) {
						// 逆时针90度
						rotation += 360;
					}
				}
				mLastOrientation = rotation;
			}
		}
	}

	/**
	 * Tells the hall fragment to refresh its share count whenever the share broadcast arrives.
	 */
	public class ChangeShareLiveCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getLiveHallFragment() != null) {
				getLiveHallFragment().changeShareLiveCount();
			}
		}
	}

	/**
	 * On start the chat list is refreshed and the speaker's show is displayed unless the gift
	 * board is open; on stop the list is refreshed so the next item can play, and the show is
	 * hidden.
	 */
	private class VoicePlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) { 
				if ("action_im_voice_start".equals(intent.getAction())) {
					//通知刷新列表
					notifyChatDataChanged();
					ImExtUserInfo extUserInfo  = (ImExtUserInfo) intent.getSerializableExtra("extra_im_user");
					if (extUserInfo != null && !getLiveGiftHelper().isGiftBoarShowing()) {
						getWaquShowHelper().showTalkerWaqushow(extUserInfo);
					}
			   } else if ("action_im_voice_stop".equals(intent.getAction())) {
				   //列表刷新，状态切换到 下一个
				   notifyChatDataChanged();
				   //停止当前动画
				   getWaquShowHelper().hideTalkerWaqushow();
			   }
			   
		   }
		}
	}

	/**打开单聊*/
	private class OpenImReceiver extends BroadcastReceiver {
		/**
		 * Opens the private chat with the anchor from the broadcast and closes the guardian dialog
		 * so the two do not overlap.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "action_open_live_im".equals(intent.getAction())) {
				Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
				getConversationHelper().showChatDetailView(anchor);
				//打开单聊的时候,试着关闭展示的守护者弹框
				getLiveHallFragment().cancleGuardDialog();
			}
		}
	}

	/**
	 * Registered only for the broadcaster. Each plug event reshuffles the voice queue; a "state"
	 * of 0 means unplugged and stops voice playback, any other value stops the voice show.
	 */
	private class WiredHeadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				int state = intent.getIntExtra("state", 0);
				RoomGiftsManager.getInstance().modifyVoiceQueue();
				if (state == 0) {
					LogUtil.d("--------11111 拔掉耳机");
					LiveMediaUtil.getInstance().stop();
				} else {
					LogUtil.d("--------11111 插入耳机");
					getLiveVoiceXiuHelper().stopVoiceXiu();
				}
			}
		}
	}

	/**天赋转换的钻石到账通知*/
	private class TalentReceiver extends BroadcastReceiver {
		/**
		 * Records that talent diamonds arrived, which makes canDonate true in help mode, then
		 * refreshes the balance.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_update_talent_wadiamond".equals(action)) {
				//此处用于记录天赋的钻石转换并且到账通知
				hasReceiveTalentDiamond = true;
				updateMyWaDiamond();
			}
		}
	}
	
	/**系统捐赠蛙币*/
	private class DonateWaCoinReceiver extends BroadcastReceiver {
		/**
		 * Forwards the system donation to the hall fragment; missing extras default to false and
		 * 1.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_system_donate_wacoin".equals(action)) {
				if(getLiveHallFragment() != null) {
					getLiveHallFragment().addWaCoinBySystem(intent.getBooleanExtra("useTotalWaCoin",false),intent.getIntExtra("diff",1));
				}
			}
		}
	}

	/**
	 * Every connectivity change updates the control's network type. On loss, one dialog is shown,
	 * and a broadcaster also gets a 20 s timer that ends the broadcast through onRoomClose(1005).
	 * Reconnecting cancels that timer and closes the dialog; "end" finishes the activity and
	 * "continue" only dismisses.
	 */
	private class ConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(liveControl != null){
				liveControl.setNetType(LiveUtil.getNetWorkType(mContext));
			}
			if(netWorkDialog == null){
				netWorkDialog =  new LiveExistDialog(mContext);
			}
			if(!NetworkUtil.isConnected(mContext)) {
				if(mContext == null || mContext.isFinishing()){
					return;
				}
				if(netWorkDialog.isShowing()){
					return;
				}
				if(userInfo.isLiveCreater){
					mHandler.sendEmptyMessageDelayed(WHAT_NO_ERROR_LEAVE_ROOM, 20 * 1000);
				}
				netWorkDialog.showDialog(R.drawable.ic_notice,"网络异常，请稍后...",
						 userInfo.isLiveCreater ? "结束直播" : "结束观看",
						 userInfo.isLiveCreater ? "继续直播" : "继续观看", new LiveExistDialog.LiveDialogListener() {
					@Override
					public void posListener() {
						if(mContext != null ){
							netWorkDialog.dismiss();
						}
						finish();
					}

					@Override
					public void cancleListener() {
						if(mContext != null ){
							netWorkDialog.dismiss();
						}
					}
				});
			}else{
				mHandler.removeMessages(WHAT_NO_ERROR_LEAVE_ROOM);
				if(netWorkDialog != null && netWorkDialog.isShowing()){
					netWorkDialog.dismiss();
				}
			}

		}

	}

	/**
	 * Created on the first connectivity broadcast and reused after that.
	 */
	private LiveExistDialog netWorkDialog;

	/**
	 * Selecting a page pauses the other page's fragment and resumes the selected one, so only the
	 * visible hall reports as active.
	 */
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				if (mFragments[1] instanceof LiveHallShowFragment) {
					((LiveHallShowFragment) mFragments[1]).onFragmentPause();
				}
				if (mFragments[0] instanceof LiveHallHideFragment) {
					((LiveHallHideFragment) mFragments[0]).onFragmentResume("",
							getReferSeq());
				}
			} else if (position == 1) {
				if (mFragments[0] instanceof LiveHallHideFragment) {
					((LiveHallHideFragment) mFragments[0]).onFragmentPause();
				}
				if (mFragments[1] instanceof LiveHallShowFragment) {
					((LiveHallShowFragment) mFragments[1]).onFragmentResume("",
							getReferSeq());
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
	/**
	 * Serves the two hall fragments from mFragments; the count is 0 until the array exists.
	 */
	public class TabPageIndicatorAdapter extends
			FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}
	}

	/**
	 * Keeps only a weak reference to the activity. When the activity is gone or finishing, every
	 * pending message is dropped and nothing runs.
	 */
	private static class AvLiveHandler extends WeakHandler<AvLiveActivity> {

		public AvLiveHandler(AvLiveActivity av) {
			super(av);
		}

		@Override
		public void handleMessage(Message msg) {
			AvLiveActivity av = getOwner();
			if (av == null || av.isFinishing()) {
				removeCallbacksAndMessages(null);
				return;
			}
			switch (msg.what) {
			// Starts a CloseLiveTask with the recorded ids; its listener callbacks lead to
			// onCloseExitRoom.
			case AvLiveActivity.WHAT_END_LIVE_NORMAL: {
				String vids = msg.getData().getString("vids");
				CloseLiveTask closeLiveTask = new CloseLiveTask(av, av.mLive, vids, false, av);
				closeLiveTask.start(Request.Method.POST, LiveUserInfoContent.class);
				break;
			}
			// Reached after 20 s without network; only a broadcaster is closed.
			case AvLiveActivity.WHAT_NO_ERROR_LEAVE_ROOM:
				if (av.userInfo.isLiveCreater) {
					av.onRoomClose(1005);//主播网络原因关闭
					CommonUtil.showToast("网络异常,退出直播间");
				}
				break;
			case AvLiveActivity.WHAT_CAMERA_AUTO_FOUCS:
				if (!av.isFinishing() && av.liveControl!= null) {
					av.liveControl.autoFocusCamera();
				}
				break;
			// Sends one heartbeat and re-posts itself for 10 s later, so the loop keeps going
			// until the message is removed by WHAT_ANCHOR_QUIT_ROOM_EXCEPTION or
			// removeCallbacksAndMessages.
			case AvLiveActivity.WHAT_DELAY_ALIVE_REPORT:
				av.heartReport();
				sendEmptyMessageDelayed(AvLiveActivity.WHAT_DELAY_ALIVE_REPORT, 10 * 1000);
				if(av.liveControl != null){
					av.liveControl.checkStreamReport();
				}
				break;
				case AvLiveActivity.WHAT_NO_VOICE_INPUT:
					av.showNoVoiceDialog();
					break;
				// The heartbeat loop is stopped before the broadcaster's exception dialog is
				// shown.
				case AvLiveActivity.WHAT_ANCHOR_QUIT_ROOM_EXCEPTION:
					removeMessages(AvLiveActivity.WHAT_DELAY_ALIVE_REPORT);
					av.roomExpectionTip(AvLiveActivity.ANCHOR_EXPECTION_CODE);//主播直播间出现异常
					break;
				case AvLiveActivity.WHAT_QUIT_LIVE_BY_ANCHOR:
					//主播干的
					CommonUtil.showToast("您已被请出本主播间");
					av.onMemberExit();
					break;
				// Fired by the join-group timer or at once from HAS_VIDEO_DATA, and requests the
				// host view.
				case AvLiveActivity.WHAT_DELAY_JOIN_GROUP:
					av.hostRequestView();
					break;
				// Hides the loading view and then plays the welcome animation.
				case AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW:
					av.dismissLoading();
					av.getWaquShowHelper().showWelcomeAnimation();
					break;
				case AvLiveActivity.WHAT_DELAY_ANCHOR_QUIT_ROOM:
					av.roomExpectionTip(2);//主播退出直播间消息
					break;
				case AvLiveActivity.WHAT_DELAY_NO_LIVE_STREAM:
					av.roomExpectionTip(4);
					break;
				case AvLiveActivity.WHAT_LOGIN_FLOAT_WINDOW_DELAYED:
					av.initLoginFloatView();
					break;
				// A String in msg.obj is shown as a toast before the forced teardown.
				case AvLiveActivity.WHAT_LIVE_ERROR_FORCE_FINISH:
					if(msg.obj != null){
						CommonUtil.showToast((String)msg.obj);
					}
					av.forceLiveFinish();
					break;
				default:
					break;
			}

		}
	}

}
