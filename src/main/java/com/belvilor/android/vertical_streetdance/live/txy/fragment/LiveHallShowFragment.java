/*
 * Builds the normal overlay of a live room once, wires its views into the activity's helpers and
 * the shared RoomGiftsManager, and then fills them from the room-details reply in
 * onGetLiveInfoSuccess. Until that reply arrives, the views show only what the passed Live
 * carries. After that the activity drives the page through the public update methods. Most of
 * these forward to the header, attend, chat or coin-animation views without null checks, so they
 * must not be called before onCreateView. Two delayed runnables, the notice hide and the
 * follow-anchor prompt, are removed in onDestroyView.
 */
package com.belvilor.android.vertical_streetdance.live.txy.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMMessage;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Guardianship;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.helper.LiveGameHelper;
import com.belvilor.android.vertical_streetdance.live.helper.LiveWaCoinPkHelper;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveAttendView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveBrokerView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExistDialog;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveGiftView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveHallChatView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveJoinEnterView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveNewEnterEfView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveRainView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveRedPackView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveShowGestureGiftView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveUserHeader;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveWaCoinAnimateView;
import com.belvilor.android.vertical_streetdance.live.txy.view.OnLineSeatMemberView;
import com.belvilor.android.vertical_streetdance.live.view.LiveGlobalTipView;
import com.belvilor.android.vertical_streetdance.popwindow.live.fragment.OnLineTopFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.ExpandableLayout;
import com.belvilor.android.vertical_streetdance.waqushow.util.LiveWaquShowHelper;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Normal-mode page of a live room, over the video: anchor header, audience and gift counters, chat,
 * mic seat, games, PK, pinned comment and the gift effects. On creation it loads the room's
 * details, which also makes the activity join the room's chat group.
 */
public class LiveHallShowFragment extends LiveHallBaseFragment implements View.OnClickListener,
		LiveInfoTask.LiveInfoListener, RoomGiftsManager.RoomTimerListener {

	/**
	 * Opens the audience panel on a tab: "online", "top_wacoin" or "top_wadiamond".
	 */
	public interface ShowOnlineTopFragmentListener {
		void show(String type);
	}

	/**
	 * How long a notice stays up, in milliseconds; each new notice restarts the count.
	 */
	private static final long NOTICE_DURATION = 5000;
	/**
	 * Three minutes: a viewer who has not followed the anchor by then is prompted to.
	 */
	private static final long ATTEND_NOTICE_DELAY = 3 * 60 * 1000;

	public LiveBrokerView mLiveAgentView;
	/**
	 * Skin address from the latest room details; null until they arrive.
	 */
	public String mWaquShowSkinUrl;

	private LiveUserHeader mLiveUserHeader;
	private LiveAttendView mLiveAttendView;
	private LiveHallChatView mLiveHallChatView;
	private LiveWaCoinAnimateView mLiveWaCoinAnimateView;
	private LiveGiftView mLiveGiftView;
	private OnLineSeatMemberView mOnLineSeatMemberView;
	private LinearLayout mPkRedPkgLayout;
	private ImageView mRedPkgTaskIv;
	private ExpandableLayout mGameEntranceLayout;
	private FrameLayout mChildContainer;
	private View mTopCommentLayout;
	private CircleImageView mTopCommentPic;
	private TextView mTopCommentName;
	private TextView mTopComment;
	private TextView mTopCommentBtn;
	private TextView mNoticeTv;
	private TextView mFpsTv;
	private LiveWaCoinPkHelper mLivePkHelper;
	private OnLineTopFragment mOnLineTopFragment;
	private LiveExistDialog mEndLiveDialog;

	/**
	 * Page address of the yingbf game, passed by both game entries; null when the room has none.
	 */
	private String mWinAllUrl;
	private String mLiveTaskUrl;
	/**
	 * Set when the room details include a zuanzuanle entry; it also decides how the yingbf entry
	 * opens its game view.
	 */
	private boolean mHasZuanzuanle;

	private final Runnable mHideNoticeRunnable = new Runnable() {
		@Override
		public void run() {
			mNoticeTv.setVisibility(View.GONE);
		}
	};

	private final Runnable mAttendNoticeRunnable = new Runnable() {
		@Override
		public void run() {
			showNotice(getString(R.string.app_btn_attend) + "主播，下次开播不错过", Color.parseColor("#CCFF5A5F"));
		}
	};

	/**
	 * The argument key must match the "extra_live" key read in LiveHallBaseFragment.onCreate.
	 */
	public static LiveHallShowFragment getInstance(Live live) {
		LiveHallShowFragment fragment = new LiveHallShowFragment();
		Bundle args = new Bundle(1);
		args.putSerializable("extra_live", live);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and reused when the pager recreates the page, like LiveHallHideFragment.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.live_hall_show_view, null);
			initView();
			// Requested only on the first build, so a recreated page does not fetch the room
			// details again; the reply comes back to this fragment.
			new LiveInfoTask(mActivity, mLive.lsid, false, true, true, this).start(LiveUserInfoContent.class);
		}
		// A reused root is still attached to its old parent from the previous build, and it must
		// be detached or the new parent's addView throws.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
		((FrameLayout) mRootView.findViewById(R.id.flayout_waqu_show)).addView(getWaquShowView());
		mLiveUserHeader = (LiveUserHeader) mRootView.findViewById(R.id.v_live_user_header);
		mLiveAgentView = (LiveBrokerView) mRootView.findViewById(R.id.v_live_agent);
		mLiveAttendView = (LiveAttendView) mRootView.findViewById(R.id.v_live_attend);
		mLiveHallChatView = (LiveHallChatView) mRootView.findViewById(R.id.v_live_hall_chat);
		mLiveWaCoinAnimateView = (LiveWaCoinAnimateView) mRootView.findViewById(R.id.v_wacoin_animate);
		mLiveGiftView = (LiveGiftView) mRootView.findViewById(R.id.v_live_gift);
		mOnLineSeatMemberView = (OnLineSeatMemberView) mRootView.findViewById(R.id.v_online_seat);
		mPkRedPkgLayout = (LinearLayout) mRootView.findViewById(R.id.llayout_pk_red_pkg);
		mRedPkgTaskIv = (ImageView) mRootView.findViewById(R.id.iv_red_pkg_task);
		mGameEntranceLayout = (ExpandableLayout) mRootView.findViewById(R.id.elayout_game_entrance);
		mChildContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_child_container);
		mTopCommentLayout = mRootView.findViewById(R.id.rlayout_top_comment);
		mTopCommentPic = (CircleImageView) mRootView.findViewById(R.id.cir_top_comment_pic);
		mTopCommentName = (TextView) mRootView.findViewById(R.id.tv_top_comment_name);
		mTopComment = (TextView) mRootView.findViewById(R.id.tv_top_comment);
		mTopCommentBtn = (TextView) mRootView.findViewById(R.id.tv_top_comment_btn);
		mNoticeTv = (TextView) mRootView.findViewById(R.id.tv_live_notice);
		mFpsTv = (TextView) mRootView.findViewById(R.id.tv_fps);
		ImageView pkStatusIv = (ImageView) mRootView.findViewById(R.id.iv_pk_status);
		// The PK helper owns the status icon's image, while clicks on the icon are routed back
		// here in onClick.
		mLivePkHelper = new LiveWaCoinPkHelper(mActivity, pkStatusIv);

		// The game entries and the pin button all route through onClick, keyed by view id.
		pkStatusIv.setOnClickListener(this);
		mRedPkgTaskIv.setOnClickListener(this);
		mTopCommentBtn.setOnClickListener(this);
		mRootView.findViewById(R.id.llayout_zzl_game).setOnClickListener(this);
		mRootView.findViewById(R.id.llayout_ybf_game).setOnClickListener(this);

		// First pass with the passed-in Live; onGetLiveInfoSuccess repeats these set-up calls with
		// the fresher room details.
		boolean isLiveCreater = isLiveCreater();
		mLiveUserHeader.setLive(mLive, isLiveCreater, mActivity.getSourceRefer());
		mLiveAttendView.setLive(mLive);
		mLiveAttendView.setCallBack(this::showOnlineTopFragment);
		mLiveAgentView.setAgent(mActivity, mLive);
		mLiveHallChatView.setLive(mLive, isLiveCreater, false);
		mLiveWaCoinAnimateView.seLiveAttendView(mLiveUserHeader, mLiveAttendView);

		// The mic, face and game helpers live on the activity and are handed this page's views, so
		// they draw into them from outside.
		mActivity.getLiveOnMicHelper().seLiveChatView(mLiveHallChatView);
		mActivity.getLiveOnMicHelper().setOnLineSeatView(mOnLineSeatMemberView);
		mActivity.getLiveFaceHelper().setSeatMemberView(mOnLineSeatMemberView);
		mActivity.getLiveGameHelper().setEntranceView(mGameEntranceLayout);

		// Effect views that RoomGiftsManager plays from its queues. The child views add themselves
		// to mChildContainer while they play; the red pack view sits in the PK column.
		RoomGiftsManager giftsManager = RoomGiftsManager.getInstance();
		// The gesture, rain, global-tip, new-entrant and join views are made fresh for each build,
		// while the red pack view comes from this layout.
		giftsManager.setGiftLayout(new LiveShowGestureGiftView(mActivity));
		giftsManager.setRainGift(new LiveRainView(mActivity));
		giftsManager.setRedPackageGift((LiveRedPackView) mRootView.findViewById(R.id.v_live_red_pack));
		giftsManager.setGlobalGift(new LiveGlobalTipView(mActivity));
		giftsManager.setNewEnterEf(new LiveNewEnterEfView(mActivity));
		giftsManager.setEnterView(new LiveJoinEnterView(mActivity));
		// Ticks from the manager arrive in onNotify.
		giftsManager.setRoomListener(this);

		// The frame rate shows only to an anchor, and only in builds with logging on.
		if (isLiveCreater && !Config.LOG_CLOSED) {
			mActivity.setFpsListener();
		}
	}

	/**
	 * False while the activity has no user info, so an unknown user is treated as a viewer.
	 */
	private boolean isLiveCreater() {
		UserInfo userInfo = mActivity.getUserInfo();
		return userInfo != null && userInfo.isLiveCreater;
	}

	public boolean hasInit() {
		// True once onCreateView has built the views that the public update methods depend on.
		return mRootView != null;
	}

	@Override
	public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
		// A reply that lands after the screen has begun closing is dropped.
		if (mActivity == null || mActivity.isFinishing() || content == null) {
			return;
		}
		// A kicked member leaves at once, and none of the page is filled.
		if (content.isKicked) {
			CommonUtil.showToast(StringUtil.isNotNull(content.kickMsg) ? content.kickMsg : "您已被请出本主播间");
			mActivity.onMemberExit();
			return;
		}
		if (content.live != null) {
			// Later calls use the fresh room; when the reply carries no room, the one from the
			// arguments stays.
			mLive = content.live;
			// Also joins the room's chat group.
			mActivity.setLive(content.live);
		}
		mActivity.isHelp = content.isHelp;
		if (content.isForbid) {
			// A local ImExtUserInfo carries the mute and its reason to the activity's forbid
			// handler.
			ImExtUserInfo forbidInfo = new ImExtUserInfo();
			forbidInfo.isForbid = true;
			forbidInfo.forbidReason = content.forbidReason;
			mActivity.forbid(forbidInfo);
		}
		mWaquShowSkinUrl = content.showSkinUrl;
		boolean isLiveCreater = isLiveCreater();

		mLiveUserHeader.setLive(mLive, isLiveCreater, mActivity.getSourceRefer());
		mLiveAttendView.setLive(mLive);
		mLiveAgentView.setAgent(mActivity, mLive);
		mLiveHallChatView.setLive(mLive, isLiveCreater, content.giftPackMoney > 0);
		mLiveHallChatView.setGiftBagVisible();
		mLiveHallChatView.initButtonView(content);
		mLiveHallChatView.initMicControl(content.isHaveMic);
		mLiveHallChatView.setSendWaCoinParam(content.wacoinSendInterval, content.wacoinSendPerCount);
		mLiveHallChatView.changeWaCoinReward(content.wacoinRat);

		mActivity.getLiveInputHelper().setLive(mLive, content.voiceGift);
		mActivity.getLiveInputHelper().setChatEffect(content.chatEffect);
		mActivity.getLiveInputHelper().setChatBadge(content.bigBadge);
		mActivity.getWaquShowHelper().setDefaultXiuInfo(content.xiu);
		mActivity.getLiveOnMicHelper().updateOnLineMicInfo(content.mic, true);

		// The game entrance shows when either game is offered. For example, with only yingbf
		// present, mHasZuanzuanle is false, mWinAllUrl holds its page address and the entrance is
		// visible.
		mHasZuanzuanle = content.zuanzuanle != null;
		mWinAllUrl = content.yingbf == null ? null : content.yingbf.html5Url;
		mGameEntranceLayout.setVisibility(mHasZuanzuanle || content.yingbf != null ? View.VISIBLE : View.GONE);
		mActivity.getLiveGameHelper().updateGameInfo(content.zuanzuanle, content.yingbf, false);
		mLiveTaskUrl = content.liveTaskUrl;
		// The task icon shows only when the reply carries a non-empty task address.
		mRedPkgTaskIv.setVisibility(StringUtil.isNotNull(mLiveTaskUrl) ? View.VISIBLE : View.GONE);

		if (content.wacoinPk != null) {
			mLivePkHelper.showPkStatusView(content.wacoinPk);
		}
		// A null top comment leaves the pinned comment as it was.
		showLove(content.topComment);
		if (content.enterEffectMsg != null) {
			mActivity.enterEffect(content.enterEffectMsg);
		}
		// Only a viewer who does not yet follow the anchor gets the prompt, and
		// setAttendAnchorStatus cancels it if they follow first.
		if (!isLiveCreater && mLive.anchor != null && !mLive.anchor.isFocus) {
			// Posted on the root so that removeNoticeAttend can cancel it through the same view.
			mRootView.postDelayed(mAttendNoticeRunnable, ATTEND_NOTICE_DELAY);
		}
	}

	@Override
	public void onGetLiveInfoFail() {
	}

	/**
	 * Every RoomGiftsManager tick keeps the open game entrance showing the latest prizes.
	 */
	@Override
	public void onNotify() {
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.getLiveGameHelper().fillExpandedGameEntrance();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pk_status:
			mLivePkHelper.setNextPkIvClick();
			break;
		case R.id.iv_red_pkg_task:
			mActivity.getLiveGameHelper().showGameView(LiveGameHelper.GAME_RED_PKG_TASK, mLiveTaskUrl);
			break;
		case R.id.llayout_zzl_game:
			// Both game entries open with the same page address. The zuanzuanle entry always
			// passes true as the first argument, while the yingbf entry passes whether zuanzuanle
			// is on offer.
			mActivity.getLiveGameHelper().showGameView(true, LiveGameHelper.GAME_ZUANZUANLE, mWinAllUrl);
			break;
		case R.id.llayout_ybf_game:
			mActivity.getLiveGameHelper().showGameView(mHasZuanzuanle, LiveGameHelper.GAME_YINGBAFANG, mWinAllUrl);
			break;
		case R.id.tv_top_comment_btn:
			// The anchor sets the pinned comment's price; viewers bid for the pin.
			if (isLiveCreater()) {
				mActivity.getLiveSetShowLoveHelper().showLove();
			} else {
				mActivity.getLiveShowLoveHelper().showLove();
			}
			break;
		default:
			break;
		}
	}

	private void showOnlineTopFragment(String type) {
		// Created and added on first use; after that it is only shown again and switched to the
		// requested tab.
		if (mOnLineTopFragment == null) {
			mOnLineTopFragment = OnLineTopFragment.getInstance(mLive, type);
			mActivity.getSupportFragmentManager().beginTransaction()
					.add(R.id.flayout_online_top, mOnLineTopFragment).commitAllowingStateLoss();
		} else {
			mActivity.getSupportFragmentManager().beginTransaction().show(mOnLineTopFragment).commitAllowingStateLoss();
			mOnLineTopFragment.changeState(type);
		}
		// The show layer is hidden while the panel is up, and hideOnlineTopFragment brings it back
		// with the same layer type.
		mActivity.getWaquShowHelper().hideDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_FRAGMENT, null);
	}

	public void hideOnlineTopFragment() {
		// Does nothing when the panel was never opened or is already hidden, so the show layer is
		// restored only once.
		if (mOnLineTopFragment != null && !mOnLineTopFragment.isHidden()) {
			mActivity.getSupportFragmentManager().beginTransaction().hide(mOnLineTopFragment).commitAllowingStateLoss();
			mActivity.getWaquShowHelper().showDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_FRAGMENT, null);
		}
	}

	/**
	 * An open audience panel takes the back key; otherwise the activity asks about leaving.
	 */
	@Override
	public boolean onBackPressed() {
		if (mOnLineTopFragment != null && !mOnLineTopFragment.isHidden()) {
			hideOnlineTopFragment();
			// Returning false tells the caller that the back key was used here.
			return false;
		}
		return true;
	}

	public void addFragmentChildView(View view) {
		// A view already attached anywhere, including this container, is skipped, since adding it
		// would throw; adding the same view twice is therefore a no-op.
		if (mChildContainer != null && view != null && view.getParent() == null) {
			mChildContainer.addView(view);
		}
	}

	public void removeFragmentChildView(View view) {
		if (mChildContainer != null && view != null) {
			mChildContainer.removeView(view);
		}
	}

	public LiveWaCoinPkHelper getLivePkHelper() {
		return mLivePkHelper;
	}

	public ViewGroup getPkRedPkgLayout() {
		return mPkRedPkgLayout;
	}

	public ChatMsgInfo addChatRoomMsg(TIMMessage msg) {
		// Null until the page is built, so callers must handle a missing message.
		return mLiveHallChatView == null ? null : mLiveHallChatView.addChatRoomMsg(msg);
	}

	public void notifyChatDataChanged() {
		if (mLiveHallChatView != null) {
			mLiveHallChatView.notifyChatDataChanged();
		}
	}

	public void refreshGroupMembers(UserFaceContent content) {
		if (mLiveAttendView != null && content != null) {
			mLiveAttendView.refreshGroupMember(content);
		}
	}

	/**
	 * One more coin shown on the anchor's counter per step, and the running total over the coin
	 * button.
	 */
	public void sendWaCoin(int num, boolean isCombo) {
		mLiveWaCoinAnimateView.startSendWaCoinCountAnimate(num);
		mLiveAttendView.addWaCoinCount();
	}

	public void addWaCoinBySystem(boolean useTotalWaCoin, int count) {
		mLiveHallChatView.addWaCoinBySystem(useTotalWaCoin, count);
	}

	public void sendPrePkWabi() {
		mLiveHallChatView.sendPrePkWabi();
	}

	public void startWaCoinStarAnimate() {
		mLiveWaCoinAnimateView.startWaCoinStarAnimate();
	}

	public void startStarAnimate() {
		mLiveWaCoinAnimateView.startStarAnimate();
	}

	public void startAnimateFromLeft(ImExtUserInfo imExtUserInfo) {
		if (mLiveGiftView != null) {
			mLiveGiftView.startGiftAnimate(imExtUserInfo, mActivity.getLive());
		}
	}

	/**
	 * A rise in the anchor's coins drops a coin on the counter showing the gain.
	 */
	public void updateWabiCount(long count) {
		// The attend view returns the rise over its last value, and a zero or negative change
		// shows no animation; for example, 120 after 100 animates 20.
		long diff = mLiveAttendView.updateWabiCount(count);
		if (diff > 0) {
			mLiveWaCoinAnimateView.startAnchorAnimate(diff);
		}
	}

	public void updateWadiamondCount(long count) {
		mLiveAttendView.updateWaDiamond(count);
	}

	public void updateOnlineCount(int count) {
		mLiveAttendView.updateOnlineCount(count);
	}

	public int getOnlineCount() {
		// 0 before the views exist.
		return mLiveAttendView == null ? 0 : mLiveAttendView.getOnlineCount();
	}

	public void updateFansCount(int count) {
		mLiveUserHeader.updateFansCount(count);
	}

	public int getFansCount() {
		// 0 before the header exists.
		return mLiveUserHeader == null ? 0 : mLiveUserHeader.getFocusCount();
	}

	public void setAttendAnchorStatus(Anchor anchor) {
		mLiveUserHeader.setAttendLiveStatus(anchor);
		// Following the anchor cancels the pending follow prompt.
		if (anchor != null && anchor.isFocus) {
			removeNoticeAttend();
		}
	}

	@Override
	public void onDestroyView() {
		// Both delayed runnables are removed before the views go, so neither runs against a
		// detached page.
		removeNoticeAttend();
		mNoticeTv.removeCallbacks(mHideNoticeRunnable);
		super.onDestroyView();
	}

	public void removeNoticeAttend() {
		if (mRootView != null) {
			mRootView.removeCallbacks(mAttendNoticeRunnable);
		}
	}

	public void setReceiveTypeView(Live live, ImExtUserInfo imExtUserInfo) {
		mLiveHallChatView.setReceiveTypeView(live, imExtUserInfo);
		mLiveAttendView.setReceiveTypeView(live, imExtUserInfo);
	}

	public void changeWaCoinReward(double rat) {
		mLiveHallChatView.changeWaCoinReward(rat);
	}

	public void changeShareLiveCount() {
		mLiveHallChatView.changeShareLiveCount();
	}

	public void showImEntrance() {
		mLiveHallChatView.showImEntrance();
	}

	public void setFlashAble(boolean able) {
		mLiveHallChatView.setFlashAble(able);
	}

	public void switchFlashMode(boolean openFlash) {
		mLiveHallChatView.switchFlashMode(openFlash);
	}

	/**
	 * Own coins after a recharge or a return to the room, and the gift bag that depends on level.
	 */
	public void updateMyProperty() {
		// Reads the stored coin total, or 0 when none is stored.
		mLiveHallChatView.updateMyWaCoin(PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0));
		mLiveHallChatView.setGiftBagVisible();
	}

	/**
	 * While the keyboard is up the coin animations are held back and the chat keeps to its last
	 * line.
	 */
	public void updateTopView(boolean showSoftInput) {
		mLiveWaCoinAnimateView.updateTopWaCoinAnimateView(showSoftInput);
		if (showSoftInput) {
			mLiveHallChatView.scrollToBottom();
		}
	}

	public void onMemberExit() {
		// Coins still waiting for the batch are sent before the viewer leaves.
		mLiveHallChatView.clearWbCoinCache();
	}

	public void setGuard(Guardianship guardianship) {
		// Stored on the Live this page holds, which after the room details arrive is the same
		// object the activity was given.
		mLive.guardianship = guardianship;
	}

	public void cancleGuardDialog() {
		if (mLiveAgentView != null) {
			mLiveAgentView.cancleGuardDialog();
		}
	}

	public void showGuardIndex() {
		showNotice("守护成功！你的头像已显示在主播旁的热榜上", Color.parseColor("#CCFFB400"));
	}

	/** 白色卡片: a notice from the room's management. */
	public void setWhiteContent(ImExtUserInfo imExtUserInfo) {
		if (imExtUserInfo != null && StringUtil.isNotNull(imExtUserInfo.data)) {
			showNotice(imExtUserInfo.data, Color.parseColor("#E6FFFFFF"));
			// Set after showNotice, which resets the text to white, so this card's dark text wins.
			mNoticeTv.setTextColor(Color.parseColor("#333333"));
		}
	}

	/** 警告卡片 */
	public void setWarringContent(String content) {
		if (StringUtil.isNotNull(content)) {
			showNotice(content, Color.parseColor("#E6FFB400"));
		}
	}

	private void showNotice(String text, int bgColor) {
		if (mNoticeTv == null) {
			return;
		}
		// A pending hide is cancelled first, so each new notice gets its full five seconds instead
		// of vanishing on the previous one's timer.
		mNoticeTv.removeCallbacks(mHideNoticeRunnable);
		mNoticeTv.setText(text);
		mNoticeTv.setTextColor(Color.WHITE);
		mNoticeTv.setBackgroundColor(bgColor);
		mNoticeTv.setVisibility(View.VISIBLE);
		mNoticeTv.postDelayed(mHideNoticeRunnable, NOTICE_DURATION);
	}

	/**
	 * The pinned comment; an offline or empty one is taken down.
	 */
	public void showLove(TopComment topComment) {
		if (topComment == null || mTopCommentLayout == null) {
			return;
		}
		// The helper is updated even for an offline or empty comment, so its bid state stays
		// current while the card is hidden.
		mActivity.getLiveShowLoveHelper().updateLoveView(topComment);
		if (topComment.isOffline || StringUtil.isNull(topComment.comment)) {
			mTopCommentLayout.setVisibility(View.GONE);
			return;
		}
		mTopCommentLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.loadImage(topComment.picAddress, mTopCommentPic);
		mTopCommentName.setText(topComment.nickName);
		mTopComment.setText(topComment.comment);
		if (StringUtil.isNotNull(topComment.btnTop)) {
			mTopCommentBtn.setText(topComment.btnTop);
		}
		if (StringUtil.isNotNull(topComment.btnColor)) {
			// Accepts a btnColor with or without a leading '#', so FF0000 becomes #FF0000; a value
			// Color.parseColor cannot read throws IllegalArgumentException.
			mTopCommentBtn.setBackgroundColor(Color.parseColor(topComment.btnColor.startsWith("#") ? topComment.btnColor : "#" + topComment.btnColor));
		}
	}

	/**
	 * The room could not be entered: the anchor ends the live, a viewer leaves.
	 */
	public void showEndLiveDialog() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// One dialog is kept and reused, and a call while it is showing does nothing, so repeated
		// failures do not stack dialogs.
		if (mEndLiveDialog == null) {
			mEndLiveDialog = new LiveExistDialog(mActivity);
			// Not cancellable, so the confirm button is the only way out.
			mEndLiveDialog.setCancelable(false);
		}
		if (mEndLiveDialog.isShowing()) {
			return;
		}
		mEndLiveDialog.showDialog(-1, "直播间连接失败，直播已结束", "确定", "", new LiveExistDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				mEndLiveDialog.dismiss();
				// Checked when the button is pressed, not when the dialog opened.
				if (isLiveCreater()) {
					mActivity.onCloseVideo();
				} else {
					mActivity.onMemberExit();
				}
			}

			@Override
			public void cancleListener() {
			}
		});
	}

	public void setFps(int value) {
		if (mFpsTv != null) {
			mFpsTv.setVisibility(View.VISIBLE);
			mFpsTv.setText("fps:" + value);
		}
	}

	public void stopRippleAnimation() {
		if (mOnLineSeatMemberView != null) {
			mOnLineSeatMemberView.stopRippleAnimation();
		}
	}

	public boolean isClickPortrait() {
		// False before the header exists.
		return mLiveUserHeader != null && mLiveUserHeader.isClickPortrait;
	}

	public void setClickPortrait(boolean isClickPortrait) {
		if (mLiveUserHeader != null) {
			mLiveUserHeader.isClickPortrait = isClickPortrait;
		}
	}
}
