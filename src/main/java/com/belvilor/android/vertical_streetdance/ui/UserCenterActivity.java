package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.activity.ImConversationListActivity;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.receiver.MessageChangeReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.activity.UserPrivilegeActivity;
import com.belvilor.android.vertical_streetdance.presenter.MyHisVideosPresenter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.HorizontalVideosView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.MyHeaderView;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseTabActivity implements View.OnClickListener, ReceiverCallBack {

	private MyHeaderView mMyHeaderView;
	private HorizontalVideosView mDownVideosLv;//离线视频
	private HorizontalVideosView mHisVideosLv;//观看历史
	private TextView mCommentMeCountTv;//评论我的消息数
	private RelativeLayout mCommentMeEntranceRl;//评论我的入口
	private TextView mMyFavTv;//我的收藏
    private TextView mWatchLaterTv;
	private TextView mMyProductTv;//我的作品
	private RelativeLayout mMyMsgEntranceRl;//我的消息入口
	private TextView mMyMsgCountTv;//我的消息计数
    private TextView mMyDynamicCountTv;//我的动态计数
	private RelativeLayout mFeedBackIv;
    private TextView mPrivilegeTv;//我的特权
    private TextView mUserWalletTv;//我的钱包
	private RelativeLayout mPraiseMeEntranceRl;//赞我的入口
	private TextView mPraiseMeCountTv;//赞我的消息计数
    private RelativeLayout mMyDynamicEntranceRl;//我的动态入口

	private DownLoadVideoChangeReceiver mVideoChangeReceiver;
	private MessageChangeReceiver mMessageChangeReceiver;
	private ChangeHisVideoReceiver mChangeHisVideoReceiver;//历史视频广播接收器

	/**
	 * The source is passed as the "source_refer" extra so later pages can trace where the user
	 * came from; getRefer() returns this page's own tag, "pme".
	 */
	public static void invoke(Context context, String source) {
		Intent intent = new Intent(context, UserCenterActivity.class);
		intent.putExtra("source_refer", source);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "pme";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_view);
		initView();
		setListener();
		// Receivers are registered in onCreate and removed in onDestroy, so they stay live while
		// the activity is in the background and keep the strips and badges current for the next
		// onResume.
		registerReceiver();
		// initHistoryVideos(true) runs only here and after a profile switch, because it also
		// starts a history fetch through the presenter; onResume refreshes downloads and counts
		// but not history.
		initHistoryVideos(true);
	}

	private void initView() {
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_setting);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageLogo.setImageResource(R.drawable.ic_system_msg);

		mMyHeaderView = (MyHeaderView) findViewById(R.id.my_header_view);
		mDownVideosLv = (HorizontalVideosView) findViewById(R.id.my_download_videos);
		mHisVideosLv = (HorizontalVideosView) findViewById(R.id.my_history_videos);
		mCommentMeCountTv = (TextView) findViewById(R.id.tv_msg_count);
		mCommentMeEntranceRl = (RelativeLayout) findViewById(R.id.rl_comment_me_entrance);
        mMyFavTv = (TextView) findViewById(R.id.tv_my_fav);
        mPrivilegeTv = (TextView) findViewById(R.id.tv_privilege);
        mUserWalletTv = (TextView) findViewById(R.id.tv_my_wallet);
        mWatchLaterTv = (TextView) findViewById(R.id.tv_watch_later);
        mMyProductTv = (TextView) findViewById(R.id.tv_my_products);
        mMyDynamicCountTv = (TextView) findViewById(R.id.tv_my_dynamic_count);
        mFeedBackIv = (RelativeLayout) findViewById(R.id.rl_feed_back);
		mMyMsgCountTv = (TextView) findViewById(R.id.tv_my_msg_count);
		mPraiseMeCountTv = (TextView) findViewById(R.id.tv_praise_me_count);
		mMyMsgEntranceRl = (RelativeLayout) findViewById(R.id.rl_my_msg_entrance);
		mPraiseMeEntranceRl = (RelativeLayout) findViewById(R.id.rl_praise_me_entrance);
        mMyDynamicEntranceRl = (RelativeLayout) findViewById(R.id.rl_my_dynamic_entrance);

		// getTitleTv() is null-checked because the title view may be absent; in that case the bold
		// style is simply skipped.
		if (mDownVideosLv.getTitleTv() != null) {
			mDownVideosLv.getTitleTv().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		if (mHisVideosLv.getTitleTv() != null) {
			mHisVideosLv.getTitleTv().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	private void setListener() {
		mCommentMeEntranceRl.setOnClickListener(this);
		mPraiseMeEntranceRl.setOnClickListener(this);
		mMyMsgEntranceRl.setOnClickListener(this);
        mMyDynamicEntranceRl.setOnClickListener(this);
		mMyFavTv.setOnClickListener(this);
		mWatchLaterTv.setOnClickListener(this);
		mMyProductTv.setOnClickListener(this);
		mFeedBackIv.setOnClickListener(this);
		mHisVideosLv.setOnClickListener(this);
        mPrivilegeTv.setOnClickListener(this);
        mUserWalletTv.setOnClickListener(this);
		mTitleBar.mImageAction.setOnClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		mVideoChangeReceiver = new DownLoadVideoChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_change_local_add");
		filter.addAction("action_copy_local_video");
		filter.addAction("action_edit_delete_video");
		LocalBroadcastManager.getInstance(this).registerReceiver(mVideoChangeReceiver, filter);

		mMessageChangeReceiver = new MessageChangeReceiver(this);
		IntentFilter applyFilter = new IntentFilter();
		applyFilter.addAction("action_im_message_change");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageChangeReceiver, applyFilter);

		mChangeHisVideoReceiver = new ChangeHisVideoReceiver();
		IntentFilter hisVideoFilter = new IntentFilter();
		hisVideoFilter.addAction("action_change_history_video");
		LocalBroadcastManager.getInstance(this).registerReceiver(mChangeHisVideoReceiver, hisVideoFilter);
	}

	public void updateCenterCount(){
		if (mTitleBar != null) {
			// The title icon switches to the "has messages" image only for a positive stored
			// count; a missing pref reads as 0 and shows the plain icon.
			int msgCount = PrefsUtil.getCommonIntPrefs("flag_message_count", 0);
			if (msgCount > 0) {
				mTitleBar.mImageLogo.setImageResource(R.drawable.ic_system_msged_sel);
			}else {
				mTitleBar.mImageLogo.setImageResource(R.drawable.ic_system_msg);
			}
		}
	}

	/**
	 * 初始化消息计数
	 */
	public void initMsgCount() {
		int commentCount = ImUserInfoManager.getInstance().getCommentCount();
		if (commentCount > 0) {
			mCommentMeCountTv.setVisibility(View.VISIBLE);
			// Counts above 99 show as "99+" on the wide badge, so the text never grows beyond
			// three characters; for example 150 shows "99+", 42 shows "42", and 0 or a negative
			// count hides the badge. The same rule repeats for praise, IM and dynamic counts
			// below.
			if (commentCount > 99) {
				mCommentMeCountTv.setText(String.format("%1$s+", 99));
				mCommentMeCountTv.setBackgroundResource(R.drawable.ic_unread_count_big);
			} else {
				mCommentMeCountTv.setText(String.valueOf(commentCount));
				mCommentMeCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
			}
		} else {
			mCommentMeCountTv.setVisibility(View.GONE);
		}

		int praiseCount = ImUserInfoManager.getInstance().getPraiseCount();
		if (praiseCount > 0) {
			mPraiseMeCountTv.setVisibility(View.VISIBLE);
			if (praiseCount > 99) {
				mPraiseMeCountTv.setText(String.format("%1$s+", 99));
				mPraiseMeCountTv.setBackgroundResource(R.drawable.ic_unread_count_big);
			} else {
				mPraiseMeCountTv.setText(String.valueOf(praiseCount));
				mPraiseMeCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
			}
		} else {
			mPraiseMeCountTv.setVisibility(View.GONE);
		}
		
		// The IM unread count is a long, unlike the other three counts, but it follows the same
		// 99+ cap.
		long imCount = ImUserInfoManager.getInstance().getImUnReadMsgCount();
		if (imCount > 0) {
			mMyMsgCountTv.setVisibility(View.VISIBLE);
			if (imCount > 99) {
				mMyMsgCountTv.setText(String.format("%1$s+", 99));
				mMyMsgCountTv.setBackgroundResource(R.drawable.ic_unread_count_big);
			} else {
				mMyMsgCountTv.setText(String.valueOf(imCount));
				mMyMsgCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
			}
		} else {
			mMyMsgCountTv.setVisibility(View.GONE);
		}

		int dynamicCount = ImUserInfoManager.getInstance().getDynamicCount();
		if (dynamicCount > 0) {
			mMyDynamicCountTv.setVisibility(View.VISIBLE);
			if (dynamicCount > 99) {
				mMyDynamicCountTv.setText(String.format("%1$s+", 99));
				mMyDynamicCountTv.setBackgroundResource(R.drawable.ic_unread_count_big);
			} else {
				mMyDynamicCountTv.setText(String.valueOf(dynamicCount));
				mMyDynamicCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
			}
		} else {
			mMyDynamicCountTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 反注册广播接收器
	 */
	private void unRegisterReceiver() {
		// Each unregister is skipped while its receiver is still null; any exception is only
		// logged so onDestroy always completes.
		try {
			if (mVideoChangeReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoChangeReceiver);
			}
			if (mMessageChangeReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageChangeReceiver);
			}
			if (mChangeHisVideoReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangeHisVideoReceiver);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiverCallBack(Intent intent) {
		String action = intent.getAction();
		// MessageChangeReceiver hands broadcasts back through this callback, and only the IM
		// message-change action triggers a recount.
		if ("action_im_message_change".equals(action)) {
			initMsgCount();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMyHeaderView != null) {
			mMyHeaderView.refreshMyData();
		}
		initDownLoadVideos();
		initMsgCount();
		updateCenterCount();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity in this chain, so every view registered in setListener
		// needs its own branch here; a view without one ignores clicks.
		if (v == mTitleBar.mImageAction) {
			SettingsActivity.invoke(mContext, getRefer());
		} else if(v == mTitleBar.mImageLogo){
			MySysMsgActivity.invoke(mContext, mContext.getRefer());
			// The system-message flag is reset as soon as the page is opened and the title icon is
			// redrawn right away, so the unread icon clears without waiting for onResume.
			PrefsUtil.saveCommonIntPrefs("flag_message_count", 0);
			updateCenterCount();
		}else if (v == mPraiseMeEntranceRl) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), "登录即可查看交互消息", "lgin");
			} else {
				MyMsgActivity.invoke(mContext, MyMsgActivity.PRAISE_ME);
			}
		} else if (v == mCommentMeEntranceRl) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), "登录即可查看交互消息", "lgin");
			} else {
				MyMsgActivity.invoke(mContext, MyMsgActivity.COMMENT_ME);
			}
		} else if (v == mMyMsgEntranceRl) {
			if (!Session.getInstance().isLogined()) {
				// Unlike the other login prompts, this one passes an empty tip text.
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), "", "lgin");
			} else {
				ImConversationListActivity.invoke(mContext, getRefer());
			}
		} else if (v == mMyFavTv) {
			MyFavActivity.invoke(mContext, getRefer());
		} else if (v == mWatchLaterTv) {
			MyPlayLaterActivity.invoke(mContext, getRefer());
		} else if (v == mMyProductTv) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), "登录即可管理作品", "clive");
			} else {
				MyWorkRoomActivity.invoke(mContext, mContext.getRefer());
			}
		} else if (v == mFeedBackIv) {
			FeedbackCenterActivity.invoke(this, getRefer());
		} else if (v == mUserWalletTv) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), mContext.getString(R.string.login_tip_look_wallet), "clive");
			} else {
				UserWalletActivity.invoke(mContext, mContext.getRefer());
			}
		}else if (v == mPrivilegeTv) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), "登录即可查看特权", "lgin");
			} else {
				UserPrivilegeActivity.invoke(mContext, mContext.getRefer());
			}
		}else if (v == mMyDynamicEntranceRl) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, mContext.getRefer(), "登录即可查看动态", "lgin");
			} else {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				if (userInfo != null) {
					Anchor author = new Anchor();
					author.uid = userInfo.uid;
					author.picAddress = userInfo.picAddress;
					UserDynamicActivity.invoke(mContext, mContext.getRefer(), author);

					// The dynamic-update flag is cleared before initMsgCount() re-reads the
					// counts, so the dynamic badge updates at once instead of waiting for
					// onResume. Nothing happens, not even navigation, when the session has no
					// current UserInfo.
					PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_msg_count", 0);
					initMsgCount();
				}
			}
		}
	}

	@Override
	public void onTabRefreshView() {

	}

	@Override
	public void doSwitchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
		// The header is refreshed before the lists and counts so the new user's profile shows
		// first; the null-checked second refresh repeats the same call after the counts are
		// rebuilt.
		mMyHeaderView.refreshMyData();
		initDownLoadVideos();
		initHistoryVideos(true);
		initMsgCount();
		if (mMyHeaderView != null) {
			mMyHeaderView.refreshMyData();
		}
	}

	public void initDownLoadVideos() {
		if (mDownVideosLv != null) {
			mDownVideosLv.setData(HorizontalVideosView.DOWNLOAD);
		}
	}

	/**
	 * true reloads local history and also requests fresh history data; false only redraws from
	 * what is already stored locally.
	 */
	public void initHistoryVideos(boolean isInitData) {
		if (isInitData) {
			if (mHisVideosLv != null) {
				mHisVideosLv.setData(HorizontalVideosView.HISTORY);
			}
			MyHisVideosPresenter hisVideosPresenter = new MyHisVideosPresenter();
			hisVideosPresenter.getData(null, getRefer());
		} else {
			if (mHisVideosLv != null) {
				mHisVideosLv.setData(HorizontalVideosView.HISTORY);
			}
		}
	}

	/**
	 * 本地可播放视频刷新数据广播接收器,只针对我下载的视频更新显示
	 */
	private class DownLoadVideoChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// LocalBroadcastManager can still deliver between finish() and onDestroy(), where the
			// receivers are removed, so late broadcasts are dropped here instead of touching views
			// that are going away.
			if (isFinishing()) {//如果Activity已经关闭
				return;
			}
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("action_change_local_add".equals(action)) {
				//添加是否成功
				boolean result = intent.getBooleanExtra("extra_result", false);
				if (!result) {
					return;
				}
				Video video = (Video) intent.getSerializableExtra("waqu_extra_video");
				// Only a KeepVideo counts as a downloaded video; adds of any other Video type
				// leave the offline strip untouched, as does a failed add (extra_result false).
				if (!(video instanceof KeepVideo)) {
					return;
				}
			}
			// Copy and delete actions fall straight through to a refresh with no extra checks,
			// because either can change what the offline strip shows.
			initDownLoadVideos();
		}
	}

	/**
	 * 历史观看视频刷新广播接收器
	 */
	class ChangeHisVideoReceiver extends BroadcastReceiver {

		private ChangeHisVideoReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {// 如果Activity已经关闭
				return;
			}
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("action_change_history_video".equals(action)) {
				if (mHisVideosLv != null) {
					// The 500 ms delay gives the history store time to settle before the strip
					// re-reads it; initHistoryVideos(false) only re-reads local data and never
					// starts a presenter fetch, so a burst of broadcasts does not multiply network
					// requests.
					mHisVideosLv.postDelayed(new Runnable() {
						@Override
						public void run() {
							initHistoryVideos(false);
						}
					},500);
				}
			}
		}
	}
}
