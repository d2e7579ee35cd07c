/*
 * Plays one clip full screen as the first header of a comment list, with a clip info header and a
 * related clips header below it. Callers enter through invoke, which stamps a sequence id, logs an
 * entry event and starts the screen; an app-scheme URI with no clip extra is turned into a bare
 * Snap instead. onCreate and onNewIntent both run getExtra, initView and checkEntryData in that
 * order, and checkEntryData either closes the screen or starts playback alongside a background
 * info request that replaces mSnap with server data. Scroll callbacks pause or resume the player
 * depending on which header is at the top, horizontal swipes go back or open the uploader's
 * profile, and a double tap likes the clip and animates a heart at the tap point.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.view.CommentListView;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MAlertDialog;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.snap.content.MediaInfoContent;
import com.belvilor.android.vertical_streetdance.snap.controller.SnapPlayController;
import com.belvilor.android.vertical_streetdance.snap.view.MoreSnapHeaderView;
import com.belvilor.android.vertical_streetdance.snap.view.SnapInfoHeaderView;
import com.belvilor.android.vertical_streetdance.snap.view.SnapTitleView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

/**
 * Receives double taps from the player and scroll events from the comment list; every handler
 * reads the shared mSnap, which loadSnapInfo may replace at any time after start.
 */
public class SnapPlayActivity extends BaseActivity implements SnapPlayController.OnDoubleClickListener, ScrollOverListView.OnListViewScrollListener {
	/** 剪辑播放对象  */
	private SnapPlayController mSnapPlayContr;
	private SnapInfoHeaderView mSnapHeaderView;
	private MoreSnapHeaderView mMoreSnapHeaderView;
	/** 评论列表控件 */
	private CommentListView mCommentListView;
	private SnapTitleView mTitleView;
	/**
	 * Current clip; comes from the intent or the URI, then is swapped for the server copy on a
	 * successful info load.
	 */
	private Snap mSnap;
	private ImageView mPraiseTipIv;
	/**
	 * List child that was at the top on the previous scroll callback, so the player resumes only
	 * when it comes back into first position.
	 */
	private View mLatestView;

	/**
	 * Touch-down coordinates saved by mSnapAreaTouchListener and compared on touch-up.
	 */
	private float mStartX = 0f;
	private float mStartY = 0f;

	@Override
	public String getRefer() {
		return "psnap_play";
	}

	public static void invoke(Context context, final Snap snap, int position, String refer) {
		Intent intent = new Intent(context, SnapPlayActivity.class);
		// Stamped before putExtra so the serialized clip and the "seq" analytics field carry the
		// same id.
		snap.sequenceId = System.currentTimeMillis();
		intent.putExtra("extra_snap", snap);
		intent.putExtra("source", refer);
		Analytics.getInstance().event("inp",
				"iid:" + snap.qudianId,
				"refer:" + refer,
				"ctag:" + snap.ctag,
				"pos:" + position,
				"query:",
				"tid:" + (snap.getTopic() == null ? "" : snap.getTopic().cid),
				"seq:" + snap.sequenceId);
		context.startActivity(intent);
	}

	/**
	 * 搜索剪辑进入播放
	 */
	public static void invoke(Context context, final Snap snap, String refer, String query) {
		// Search entry: same as the other invoke, but the query is passed on as an extra and
		// logged with position 0.
		Intent intent = new Intent(context, SnapPlayActivity.class);
		snap.sequenceId = System.currentTimeMillis();
		intent.putExtra("extra_snap", snap);
		intent.putExtra("source", refer);
		intent.putExtra("query", query);
		Analytics.getInstance().event("inp",
				"iid:" + snap.qudianId,
				"refer:" + refer,
				"ctag:" + snap.ctag,
				"pos:" + 0,
				"query:" + query,
				"tid:" + (snap.getTopic() == null ? "" : snap.getTopic().cid),
				"seq:" + snap.sequenceId);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Needed because getExtra reads getIntent(); without it the previous clip would be loaded
		// again.
		setIntent(intent);
		//停止当前剪辑播放并移除旧的头部视图
		mSnapPlayContr.stopPlaySnap(false);
		if(SdkLevelUtil.isICSOrLater()){
			mCommentListView.mListView.removeHeaderView(mSnapPlayContr);
			mCommentListView.mListView.removeHeaderView(mSnapHeaderView);
			mCommentListView.mListView.removeHeaderView(mMoreSnapHeaderView);
		}
		getExtra();
		if (mSnap != null) {
			mSnap.sequenceId = System.currentTimeMillis();
		}
		initView();
		checkEntryData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar();
		setContentView(R.layout.layer_play_snap);
		getExtra();
		initView();
		checkEntryData();
	}
	
	/**
	 * mQuery is read from extras whether or not the URI path builds the clip.
	 */
	private void getExtra() {
		Intent intent = this.getIntent();
		if (intent != null) {
			mSnap = (Snap) intent.getSerializableExtra("extra_snap");
			mQuery = intent.getStringExtra("query");
			parserH5Play();
		}
	}
	
	/**
	 * 解析外部进入统计
	 */
	private void parserH5Play() {
		Uri uri = getIntent().getData();
		// Only builds a clip when no serialized clip came in and the URI scheme equals a non-empty
		// configured scheme string.
		if (uri != null && mSnap == null && StringUtil.isNotNull(getString(R.string.scheme_name)) && getString(R.string.scheme_name).equals(uri.getScheme())) {
			String qudianId = uri.getQueryParameter("qudianId");
			String width = uri.getQueryParameter("width");
			String height = uri.getQueryParameter("height");
			mSnap = new Snap(qudianId);
			mSnap.uid = uri.getQueryParameter("uid");
			mSnap.imgUrl = uri.getQueryParameter("imgUrl");
			// Both values share one try, so a bad width such as "abc" throws before height is
			// parsed and both keep their defaults; a bad height alone leaves the parsed width set.
			try {
				if (!TextUtils.isEmpty(width)) {
					mSnap.width = Integer.valueOf(width);
				}
				if (!TextUtils.isEmpty(height)) {
					mSnap.height = Integer.valueOf(height);
				}
			} catch (NumberFormatException e) {
				LogUtil.e(e);
			}

			Settings.setAdConfig(false);
			Analytics.getInstance().event("lh", "refer:" + getRefer(), "source:mqing");
		}
	}

	/**
	 * Header order matters: the player is added first so it is list child 0, which
	 * onListViewScroll compares against; it gets the full list size so it fills the screen.
	 */
	private void initView() {
		mPraiseTipIv = (ImageView) findViewById(R.id.img_praise_tip);
		mTitleView = (SnapTitleView) findViewById(R.id.stv_snap_title);
		mCommentListView = (CommentListView) findViewById(R.id.view_comment);
		if(SdkLevelUtil.isICSOrLater()){
			mCommentListView.mListView.removeHeaderView(mCommentListView.mListView.getPullHeaderView());
		}

		//播放器占整个屏幕
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		mSnapPlayContr = new SnapPlayController(this);
		mSnapPlayContr.setLayoutParams(params);
		mCommentListView.addCommentHeaderView(mSnapPlayContr);

		//剪辑基本信息
		mSnapHeaderView = new SnapInfoHeaderView(this);
		mCommentListView.addCommentHeaderView(mSnapHeaderView);
		mCommentListView.setCommentEnterCopyView(mSnapHeaderView.getCommentEntranceCopyView());
		
		//关联剪辑信息
		mMoreSnapHeaderView = new MoreSnapHeaderView(this, getRefer());
		mCommentListView.addCommentHeaderView(mMoreSnapHeaderView);

		//剪辑关联评论列表
		mCommentListView.initListView(getRefer(), "qudian");
		//listview滑动事件处理
		mCommentListView.setListViewScrolledListener(this);
		//评论页dispatch事件拦截
		mCommentListView.addTouchListener(mSnapAreaTouchListener);

		mSnapPlayContr.setOnDoubleClickListener(this);
	}

	/**
	 * The info request is started first but is asynchronous, so startPlay runs on the intent's
	 * data; a failure in this silent load shows nothing.
	 */
	private void checkEntryData() {
		if (null != mSnap) {
			//请求关联数据
			loadSnapInfo(false);
			startPlay();
		} else {
			CommonUtil.showToast(this, "剪辑无法播放", Toast.LENGTH_SHORT);
			finish();
		}
	}

	public SnapPlayController getPlayController() {
		return mSnapPlayContr;
	}

	/**
	 * Binds the clip to all views, starts playback, then decides which comment entrance to show by
	 * whether the scaled video is taller than the screen.
	 */
	private void startPlay() {
		mCommentListView.setSnap(mSnap, true);
		mSnapHeaderView.setSnap(mSnap);
		mMoreSnapHeaderView.setSnap(mSnap);

		//开始播放剪辑内容
		if (null != mSnapPlayContr) {
			mTitleView.setSnap(getRefer(), mSnap);
			mSnapPlayContr.playSnap(mSnap);
		}

		// Zero width is replaced with the screen width so the height division below cannot divide
		// by zero.
		if (mSnap.width == 0) {
			mSnap.width = ScreenUtil.getScreenWidth(mContext);
		}
		final int videoWidth = ScreenUtil.getScreenWidth(mContext);
		// Integer math, multiply first: a 720x1600 clip on a 1080x1920 screen gives 1600*1080/720
		// = 2400, which is taller than 1920, so the info header's entrance is shown and the list's
		// is hidden.
		final int videoHeight = mSnap.height * videoWidth / mSnap.width;
		final int screenHeight = ScreenUtil.getScreenHeight(mContext);
		if (videoHeight > screenHeight) {
			mSnapHeaderView.setCommentEntranceVisible(true);
			mCommentListView.setCommentEntranceVisible(false);
		} else {
			mSnapHeaderView.setCommentEntranceVisible(false);
			mCommentListView.setCommentEntranceVisible(true);
		}
	}
	
	/**
	 * 根据qudianId加载剪辑相关资料（qudian,user,snap）
	 * */
	private void loadSnapInfo(final boolean forceLoad) {
		// With forceLoad true a progress dialog is shown, failures bring up the retry dialog and
		// success restarts playback; with false it is a silent refresh of data already playing.
		new GsonRequestWrapper<MediaInfoContent>() {
			ProgressDialog dialog = null;

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("type", "qudian");
				// The clip id is sent as "wid"; it is empty when there is no clip.
				pb.append("wid", mSnap == null ? "" : mSnap.qudianId);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_PLAY_INFO);
			}

			@Override
			protected void onPreExecute() {
				if (forceLoad) {
					dialog = MProgressDialog.dialog(SnapPlayActivity.this, "正在获取剪辑信息...");
				}
				super.onPreExecute();
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// The dialog is dismissed only while the activity is not finishing.
				if (null != dialog && !SnapPlayActivity.this.isFinishing()) {
					dialog.dismiss();
				}
				//仅在强制加载时提示错误信息
				if (forceLoad) {
					showErrorDialog();
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				if (null != dialog && !SnapPlayActivity.this.isFinishing()) {
					dialog.dismiss();
				}
				//仅在强制加载时提示错误信息
				if (forceLoad) {
					showErrorDialog();
				}
			}

			@Override
			protected void onSuccess(MediaInfoContent result) {
				if (null != dialog && !SnapPlayActivity.this.isFinishing()) {
					dialog.dismiss();
				}

				// Missing data leaves the current clip and playback untouched; the user is told
				// only on a forced load.
				if (null == result || null == result.qudianInfo) {
					//数据异常：不影响主流程
					if (forceLoad) {
						showErrorDialog();
					}
					return;
				}

				// The old sequence id is carried over so analytics keep one sequence after mSnap
				// is replaced by the server copy.
				long sequenceId;
				if (null != mSnap) {
					sequenceId = mSnap.sequenceId;
				} else {
					sequenceId = System.currentTimeMillis();
				}
				mSnap = result.qudianInfo;
				mSnap.sequenceId = sequenceId;

				//更新剪辑信息
				if (null != mSnapPlayContr) {
					mSnapPlayContr.refreshSnap(mSnap);
				}

				// A forced reload restarts playback with fresh data; otherwise playback is already
				// running and only the title is refreshed.
				if (forceLoad) {
					startPlay();
				} else {
					mTitleView.setSnap(getRefer(), mSnap);
				}
				mSnapHeaderView.setMediaInfo(result);

				//更新相关剪辑列表
				mMoreSnapHeaderView.setSnap(mSnap);
				mMoreSnapHeaderView.setMoreSnapList(result.qudianList);

				//数据同步
				mSnap.isUpvoted = result.isUpvoted;
				mCommentListView.setSnap(mSnap, false);

				if (null != mCommentListView) {
					mCommentListView.updatePraise("qudian");
				}
			}
		}.start(MediaInfoContent.class);
	}
	
	/**
	 * Retry calls loadSnapInfo(true) again, so a repeated failure shows this dialog again until
	 * the load succeeds or the user picks the other button, which closes the screen.
	 */
	private void showErrorDialog() {
		MAlertDialog.showAlert(this, 
				"视频加载错误",
  				"再试试",
  				"看别的",
  				(dialog, which) -> loadSnapInfo(true),
  				(dialog, which) -> SnapPlayActivity.this.finish());
	}
	
	@Override
	protected void onResume() {
		// The player is resumed before the superclass call and paused before it in onPause.
		if (null != mSnapPlayContr) {
			mSnapPlayContr.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (null != mSnapPlayContr) {
			mSnapPlayContr.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCommentListView != null) {
			mCommentListView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// While the comment send view is visible this override does nothing on back; otherwise
		// playback is stopped before the screen is left.
		if (mCommentListView == null || !mCommentListView.isSendViewVisibility()) {
			if (mSnapPlayContr != null) {
				mSnapPlayContr.stopPlaySnap(false);
			}
			super.onBackPressed();
		}
	}

	/**
	 * Search query from the "query" extra; null when the screen was not opened from search.
	 */
	public String mQuery;
	/**
	 * dispatchTouch事件
	 * 将评论页面的滑动事件 + 页面跳转逻辑处理
	 * */
	private View.OnTouchListener mSnapAreaTouchListener = (v, event) -> {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getX();
				mStartY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float diffY = Math.abs(event.getY() - mStartY);
				float diffX = Math.abs(event.getX() - mStartX);
				// Vertical drags are left to the list; equal distances are treated as horizontal.
				if (diffX < diffY) {
					break;
				}
				if (event.getX() - mStartX > 80) {
					//单向向右滑动退出当前页面
					onBackPressed();
				} else if (event.getX() - mStartX < -80) {
					//单向向左滑动进入个人主页
					PersonalCenterActivity.invoke(mContext, mSnap.userInfo, getRefer());
				}
				break;
		}
		return false;
	};

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Child 0 is the top visible row; playback is left alone while the pull header is on top.
		View child = mCommentListView.getChildForListView(0);
		if (child != null) {
			if (child != mCommentListView.getPullHeadView()) {
				if (child == mSnapPlayContr) {
					// Resumes only when the player has just returned to the top from another view,
					// not on every scroll tick while it stays there.
					if (null != mLatestView && mLatestView != child) {
						mSnapPlayContr.continuePlay();
					}
				} else {
					mSnapPlayContr.pauseVideo();
				}
			}
			// The info header decides from whether the player is on top; the list's own entrance
			// is shown only when the header's is not.
			boolean show = mSnapHeaderView.isCommentViewShow(child == mSnapPlayContr);
			if (show) {
				mCommentListView.setCommentEntranceVisible(false);
			} else {
				mCommentListView.setCommentEntranceVisible(true);
			}
			mLatestView = child;
		}
	}

	@Override
	public void onDoubleClick(MotionEvent event) {
		//喜欢
		if (null != mCommentListView) {
			// The like is sent only once per clip, but the heart animation runs on every double
			// tap.
			if (!mSnap.isUpvoted) {
				mCommentListView.doPraise();
				mSnap.isUpvoted = true;
			}

			//动画
			ObjectAnimator scaleXAm = ObjectAnimator.ofFloat(mPraiseTipIv, "scaleX", 0.8f, 1.0f, 1.5f, 1.0f);
			ObjectAnimator scaleYAm = ObjectAnimator.ofFloat(mPraiseTipIv, "scaleY", 0.8f, 1.0f, 1.5f, 1.0f);
			ObjectAnimator alphaAm = ObjectAnimator.ofFloat(mPraiseTipIv, "alpha", 0.8f, 1.0f, 0.8f, 0.0f);
			scaleXAm.setDuration(500);
			scaleYAm.setDuration(500);
			alphaAm.setDuration(500);

			AnimatorSet animSetXY = new AnimatorSet();
			animSetXY.play(scaleXAm).with(scaleYAm).with(alphaAm);
			animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
			animSetXY.start();

			mPraiseTipIv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams praiseLayoutParam = (RelativeLayout.LayoutParams) mPraiseTipIv.getLayoutParams();
			//以点击位置为中心
			praiseLayoutParam.leftMargin = (int) event.getX() - mPraiseTipIv.getWidth() / 2;
			//加上播放器顶部偏移
			praiseLayoutParam.topMargin = (int) (event.getY() + mSnapPlayContr.getTop());
			mPraiseTipIv.requestLayout();
		}
	}
}
