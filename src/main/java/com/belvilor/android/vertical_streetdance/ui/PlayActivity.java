/*
 * Plays one video and lets the user cut a clip from it. Static launch helpers drop repeated starts
 * within two seconds, pack either a Video or a bare wid into the Intent, and log a launch event.
 * onCreate reads those extras and either fetches video info by wid over the network or uses the
 * passed Video. It then builds the player and the related and local video fragments, and starts
 * playback by posting WHAT_PLAY_DELAYED to mHandler. playNext and playVideos switch videos in
 * place: they rebuild fragments, push to a history stack and may hold playback behind a
 * playlist-follow dialog. TouchRecordView callbacks drive clip recording, and onFinishRecord hands
 * the cut segments to the edit library, whose callbacks return through mHandler to update a
 * progress dialog and finally open the crop screen.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.KeptVideoContent;
import com.belvilor.android.vertical_streetdance.content.PreLiveVideoContent;
import com.belvilor.android.vertical_streetdance.dialog.CommonProgressDialog;
import com.belvilor.android.vertical_streetdance.dialog.CreateSnapTipDialog;
import com.belvilor.android.vertical_streetdance.dialog.MAlertDialog;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.player.Player;
import com.belvilor.android.vertical_streetdance.player.mc.PlayController;
import com.belvilor.android.vertical_streetdance.player.playnext.NextController;
import com.belvilor.android.vertical_streetdance.player.playnext.VideoContext;
import com.belvilor.android.vertical_streetdance.player.playview.WqIjkPlayerView;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.model.MediaRecordObject;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.snap.view.TouchRecordView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CreateSnapGuideView;
import com.belvilor.android.vertical_streetdance.ui.fragments.LocalVideosFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.RelateVideoFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.AttentionPlDialog;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;
import com.belvilor.wqedit.IWqStreamingOperationCallback;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Listens to the record view for clip start, stop, seek and finish events, and to the ijk video
 * view for seek completion, which it uses to halt recording after a seek.
 */
public class PlayActivity extends BaseAdActivity implements TouchRecordView.OnRecordListener, IMediaPlayer.OnSeekCompleteListener {

	/**
	 * Values compared with VideoContext.showTab; showFragment checks only for POS_RELATE_VIDEO and
	 * treats every other tab value as the local videos tab.
	 */
	public static final int POS_RELATE_VIDEO = 1;
	public static final int POS_LOCAL_VIDEO = 3;
	/**
	 * Message codes handled by mHandler; each must stay distinct because handleMessage switches on
	 * msg.what alone.
	 */
	public static final int WHAT_PLAY_DELAYED = 1000;
	public static final int WHAT_SHOW_COMMENT_DELAYED = 1001;
	public static final int WHAT_SMALL_LIVE_AD_TIMEOUT = 1002;
	/**
	 * Compile messages are posted from the edit library callbacks, so dialog and toast work runs
	 * on the thread that created mHandler, the one constructing this activity.
	 */
	private static final int HANDLE_WHAT_COMPILE_PRO = 1003;
	private static final int HANDLE_WHAT_COMPILE_FAIL = 1004;

	private ShareReceiver mShareReceiver = null;
	private Video mCurVideo;
	private String mWid;
	private String mPid;
	/**
	 * Wids of videos played in this screen, filled by recordHistory; exposed through
	 * getPlayRecords.
	 */
	private HashSet<String> mPlayRecords;
	/**
	 * Played videos in order, current on top; getPreVideo reads the entry just below the top.
	 */
	private Stack<Video> mPlayHistories;
	/**
	 * Seeded with the first video's wid in initPlayer and handed out by getLocalHisWids.
	 */
	private List<String> mLocalHisWids;
	public NextController mNextController;
	public Player mPlayer;
	private String mSource;
	private String mRefer;
	private ProgressDialog mLoadVideoDialog;
	private CommonProgressDialog mProgressDialog;
	private CreateSnapTipDialog mSnapTipDialog;
	private TouchRecordView mRecordView;
	private CreateSnapGuideView mCreateSnapGuideView;
	/**
	 * Playlist ids for which the user chose not to be prompted again; canPlayVideo skips the
	 * follow dialog for these ids.
	 */
	private HashSet<String> mNoTipPidList;
	/**
	 * Set when encoding begins and cleared only by disProgressDialog, so a second onFinishRecord
	 * is ignored while a compile is running.
	 */
	private boolean isEncoding;
	/**
	 * Taken from the "showRecord" extra; onSeekComplete clears it on the first seek when a saved
	 * position exists.
	 */
	private boolean isInitShowRecord;
	private VideoContext mVideoContext;
	/**
	 * Saved playback position read from HisVideo.msec, reset to 0 for videos with no history row;
	 * a positive value lets onSeekComplete skip stopping the recorder once.
	 */
	private long mCurVideoPos;
	public int mStart;
	public String mQuery;
	public String mFilterCid;
	public boolean isFirstLaunch;
	public boolean showComment;
	/**
	 * Every branch runs on the handler's thread, so background callbacks reach the views only
	 * through messages posted here.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_PLAY_DELAYED:
					// Reads mCurVideo and mRefer when the message is handled, so whatever
					// refreshFragment or the load callback stored just before posting is what
					// plays.
					mPlayer.playVideos(mCurVideo, mRefer);
					break;
				case WHAT_SHOW_COMMENT_DELAYED:
					// Posted 500 ms after onCreate so the related fragment has time to be
					// committed and shown; both calls do nothing unless that fragment is visible.
					showCommentSendView();
					locateHotComment();
					break;
				case WHAT_SMALL_LIVE_AD_TIMEOUT:
					if (isFinishing()) {
						return;
					}
					break;
				case HANDLE_WHAT_COMPILE_PRO:
					// msg.obj carries an Integer progress value, or -1 when compiling has
					// finished.
					progressCompile(msg.obj);
					break;
				case HANDLE_WHAT_COMPILE_FAIL:
					disProgressDialog();
					CommonUtil.showToast(getString(R.string.record_fail));
					break;
			}
		};
	};

	/**
	 * Launches by wid only, so onCreate will fetch the video info. It is started without a result
	 * request, and the launch event is logged only if the two second throttle lets the call
	 * through.
	 */
	public static void invoke(Context context, String wid, int itemPos, String refer, boolean showComment) {
		if (!PlayActivity.isInvalidTimestamp()) {
			Intent intent = new Intent(context, PlayActivity.class);
			intent.putExtra("wid", wid);
			intent.putExtra("refer", refer);
			intent.putExtra("showComment", showComment);
			context.startActivity(intent);
			// kv may be null when the video was never kept; the "dl" field is then 0, and it is 1
			// only when keepDownload equals 2.
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(wid);
			Analytics.getInstance().event("ldwc", "seq:", "type:ijkplay", "pos:" + itemPos, "wid:" + wid, "refer:" + refer, "ctag:", "tid:", "islik:", "query:", "bdid:", "qdid:", "dd:" + (FileHelper.downloadVideo(wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0));
		}
	}
	
	/**
	 * Stamps a new sequenceId on the passed Video before packing it, so the launch event and the
	 * player share the same sequence value.
	 */
	public static void invoke(Context context, Video video, int itemPos, String refer, boolean showComment) {
		if (!PlayActivity.isInvalidTimestamp()) {
			video.sequenceId = System.currentTimeMillis();
			Intent intent = new Intent(context, PlayActivity.class);
			intent.putExtra("extra_video", video);
			intent.putExtra("refer", refer);
			intent.putExtra("showComment", showComment);
			// From an Activity the result comes back with request code 100. Other contexts need
			// FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity outside an
			// activity context.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 100);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			Topic topic = video.getTopic();
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
			// qdid prefers the qudan id, falls back to the playlist string, and is empty when
			// neither is set.
			Analytics.getInstance().event("ldwc", "type:ijkplay", "pos:" + itemPos, "wid:" + video.wid, "refer:" + refer, "ctag:" + video.ctag, "referCid:", "tid:" + (topic == null ? "" : topic.cid), "islik:", "query:", "bdid:" + video.bdid, "seq:" + video.sequenceId, "qdid:" + (video.qudan == null ? (StringUtil.isNull(video.playlist) ? "" :  video.playlist) : video.qudan.id), "dd:" + (FileHelper.downloadVideo(video.wid) ? 1 : 0), "dl:" + (kv != null && kv.keepDownload == 2 ? 1 : 0));
		}
	}

	public static void invoke(Context context, Video video, int itemPos, String refer) {
		// Delegates through the referCid overload, which ends in the full overload with empty
		// query and isPllike and showRecord false.
		PlayActivity.invoke(context, video, itemPos, refer, "");
	}
	
	public static void invoke(Context context, Video video, String query, int itemPos, String refer, boolean showRecord) {
		PlayActivity.invoke(context, video, itemPos, refer, "", query, showRecord);
	}
	
	public static void invoke(Context context, Video video, int itemPos, String refer, String referCid) {
		PlayActivity.invoke(context, video, itemPos, refer, referCid, "", false);
	}

	/**
	 * Carries a playlist id under "pid"; onCreate's wid branch sends it as "qdid" when fetching
	 * the video info. The launch event always logs position -1.
	 */
	public static void invoke(Context context, String wid, String playlist, String refer, boolean isFirstLaunch) {
		if (!PlayActivity.isInvalidTimestamp()) {
			Intent intent = new Intent(context, PlayActivity.class);
			intent.putExtra("wid", wid);
			intent.putExtra("pid", playlist);
			intent.putExtra("refer", refer);
			intent.putExtra("isFirstLaunch", isFirstLaunch);
			context.startActivity(intent);
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(wid);
			Analytics.getInstance().event("ldwc", "seq:", "type:ijkplay", "pos:-1", "wid:" + wid, "refer:" + refer, "ctag:", "tid:", "islik:", "query:", "bdid:", "qdid:" + playlist, "dd:" + (FileHelper.downloadVideo(wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0));
		}
	}

	public static void invoke(Context context, Video video, int itemPos, String refer, String referCid, String query, boolean showRecord) {
		PlayActivity.invoke(context, video, itemPos, refer, referCid, query, "", showRecord);
	}

	/**
	 * Full form of the Video launch. Unlike the showComment overload it passes "showRecord", which
	 * opens the clip recorder as soon as the screen is created.
	 */
	public static void invoke(Context context, Video video, int itemPos, String refer, String referCid, String query, String isPllike, boolean showRecord) {
		if (!PlayActivity.isInvalidTimestamp()) {
			video.sequenceId = System.currentTimeMillis();
			Intent intent = new Intent(context, PlayActivity.class);
			intent.putExtra("extra_video", video);
			intent.putExtra("refer", refer);
			intent.putExtra("showRecord", showRecord);
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 100);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			Topic topic = video.getTopic();
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
			Analytics.getInstance().event("ldwc", "seq:" + video.sequenceId, "type:ijkplay", "pos:" + itemPos, "wid:" + video.wid, "refer:" + refer, "ctag:" + video.ctag, "referCid:" + referCid, "tid:" + (topic == null ? "" : topic.cid), "islik:" + isPllike, "query:" + query, "bdid:" + video.bdid, "qdid:" + (video.qudan == null ? (StringUtil.isNull(video.playlist) ? "" : video.playlist) : video.qudan.id), "dd:" + (FileHelper.downloadVideo(video.wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0));
		}
	}
	
	/**
	 * Card launch: also passes the card's start offset, filter cid and the query, which getExtra
	 * stores in mStart, mFilterCid and mQuery.
	 */
	public static void invoke(Context context, CardContent.Card card, int itemPos, String refer, String referCid, String query, String isPllike, boolean showRecord) {
		if (!PlayActivity.isInvalidTimestamp()) {
			card.video.sequenceId = System.currentTimeMillis();
			Intent intent = new Intent(context, PlayActivity.class);
			intent.putExtra("extra_video", card.video);
			intent.putExtra("refer", refer);
			intent.putExtra("start", card.start);
			intent.putExtra("filterCid", card.filterCid);
			intent.putExtra("query", query);
			intent.putExtra("showRecord", showRecord);
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 100);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			Topic topic = card.video.getTopic();
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(card.video.wid);
			Analytics.getInstance().event("ldwc", "type:ijkplay", "pos:" + itemPos, "wid:" + card.video.wid, "refer:" + refer, "ctag:" + card.video.ctag, "islik:" + isPllike, "query:" + query, "bdid:" + card.video.bdid, "referCid:" + referCid, "qdid:" + (card.video.qudan == null ? (StringUtil.isNull(card.video.playlist) ? "" : card.video.playlist) : card.video.qudan.id), "seq:" + card.video.sequenceId, "dd:" + (FileHelper.downloadVideo(card.video.wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0), "tid:" + (topic == null ? "" : topic.cid));
		}
	}
	
	/**
	 * Returns true when the last accepted launch was less than 2000 ms away in either direction.
	 * The stored time is updated only on accepted calls. Example: last accepted at 10,000, a call
	 * at 11,500 is rejected (1,500 < 2000) and the stored time stays 10,000, so a call at 12,100
	 * is accepted.
	 */
	private static boolean isInvalidTimestamp() {
		boolean isInvalid = false;
		long last = PrefsUtil.getCommonLongPrefs("sp_open_video_timestamp", 0);
		if (last > 0 && Math.abs(System.currentTimeMillis() - last) < 2000) {
			isInvalid = true;
		}
		if (!isInvalid) {
			PrefsUtil.saveCommonLongPrefs("sp_open_video_timestamp", System.currentTimeMillis());
		}
		return isInvalid;
	}

	@Override
	public String getRefer() {
		// Play mode 1 and a missing player both give "pplays"; any other mode gives "pplayb". The
		// value is used as the analytics refer throughout.
		return mPlayer == null ? "pplays" : (mPlayer.getPlayMode() == 1 ? "pplays" : "pplayb");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_play_video);
		// getExtra must run first: initRecord reads isInitShowRecord, and the branch below reads
		// mWid and mCurVideo.
		getExtra();
		DlnaHelper.getInstance();
		initRecord();
		// A wid, whether from an extra or a deep link, wins over a passed Video; the player is
		// then built only after the network load succeeds.
		if (StringUtil.isNotNull(mWid)) {
			loadPushVideo();
		} else if (mCurVideo == null || !StringUtil.isNotNull(mCurVideo.wid)) {
			CommonUtil.showToast(PlayActivity.this, "视频无法播放", Toast.LENGTH_SHORT);
			// Returning here skips receiver registration, which is why onDestroy checks
			// mShareReceiver for null.
			finish();
			return;
		} else {
			initPlayView();
			// Posted rather than called directly, so playback starts from the message loop after
			// onCreate has returned.
			mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
		}
		AppAdUtil.getInstance().reLoadAdData("pplays");
		BadgeNumUtil.resetBadgeNumber(this);
		mNoTipPidList = new HashSet<String>();
		if (showComment) {
			mHandler.sendEmptyMessageDelayed(WHAT_SHOW_COMMENT_DELAYED, 500);
		}
		new Thread(PlayActivityRootPathCheckTask.getInstance()).start();
		AppAdUtil.getInstance().loadPauseAdData();
		registerReceiver();
	}
	
	/**
	 * Wires the record view's callbacks to this activity before the optional immediate display of
	 * the recorder.
	 */
	private void initRecord() {
		mCreateSnapGuideView = (CreateSnapGuideView) findViewById(R.id.v_snap_guide);
		mRecordView = (TouchRecordView) findViewById(R.id.trv_snap_record);
		mRecordView.setOnRecordListener(this);
		// isInitShowRecord comes from the "showRecord" extra read in getExtra before initRecord runs.
		if (isInitShowRecord) {
			showSnapRecordView(false);
		}
	}
	
	/**
	 * Requires mCurVideo to be set; setPlaySource and initPlayer both dereference it. The saved
	 * history position is read last so that onSeekComplete can see it.
	 */
	private void initPlayView() {
		setPlaySource();
		initPlayer();
		initFragment();
		HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(mCurVideo.wid);
		if (hisVideo != null) {
			mCurVideoPos = hisVideo.msec;
		}
	}
	
	/**
	 * Both share outcomes go to the same receiver and are delivered through LocalBroadcastManager;
	 * onDestroy unregisters it.
	 */
	private void registerReceiver() {
		mShareReceiver = new ShareReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_share_fail");
		filter.addAction("action_share_success");
		LocalBroadcastManager.getInstance(this)
						.registerReceiver(mShareReceiver, filter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current video, which may differ from the launch extra after playNext or
		// playVideos switched it.
		outState.putSerializable("video", mCurVideo);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so this replaces mCurVideo after the player and fragments were
		// already built from the intent extras.
		mCurVideo = (Video) savedInstanceState.getSerializable("video");
	}
	
	private void loadPushVideo() {
		if (!isFinishing()) {
			// An open loading dialog means a request is already in flight, so this call returns
			// without sending another.
			if (mLoadVideoDialog != null) {
				if (mLoadVideoDialog.isShowing()) {
					return;
				}
				mLoadVideoDialog.show();
			} else {
				mLoadVideoDialog = MProgressDialog.dialog(PlayActivity.this, "正在加载视频信息");
			}
			new GsonRequestWrapper<KeptVideoContent>() {
				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					pb.append("video", mWid);
					pb.append("qdid", mPid);
					// The request carries the wid and the playlist id; mPid is set only by the
					// playlist launch or a deep link.
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_VIDEO_INFO);
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					// Auth failure, network error and an empty response all end in the same
					// retry-or-leave dialog.
					if (mLoadVideoDialog != null && !isFinishing()) {
						mLoadVideoDialog.dismiss();
					}
					showErrorDialog();
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					if (mLoadVideoDialog != null && !isFinishing()) {
						mLoadVideoDialog.dismiss();
					}
					showErrorDialog();
				}

				@Override
				protected void onSuccess(KeptVideoContent response) {
					if (mLoadVideoDialog != null && !isFinishing()) {
						mLoadVideoDialog.dismiss();
					}
					// Only the first returned video is used. An empty list counts as a load error,
					// not an unplayable video.
					if (response == null || CommonUtil.isEmpty(response.videos)) {
						showErrorDialog();
						return;
					}
					mCurVideo = response.videos.get(0);
					// Builds the player only now, so in the wid branch no player exists while the
					// request is pending; the mPlayer null checks elsewhere cover that window.
					initPlayView();
					mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
				}
			}.start(KeptVideoContent.class);
		}
	}
	
	private void autoAttendPl() {
		if (isFirstLaunch && mCurVideo != null) {
			if (mCurVideo.topicids != null && mCurVideo.topicids.length > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean doLiked = false;
						String result = TopicKeeper.doAction(1, mCurVideo.topicids[0], 0, false);
						doLiked = (result != null && result.contains("true"));
						if (doLiked) {
							TopicKeeper.syncLikeTopics(true);
						}
					}
				}).start();
			}

			if (StringUtil.isNotNull(mCurVideo.playlist)) {
				PlaylistKeeper.doAction("1", mCurVideo.playlist, new RequestListener() {
					@Override
					public void onComplete(int status, String response) {
						if (status == 200) {
							PrefsUtil.saveCommonIntPrefs("playlist_type", 1);
						}
					}
				});
			}
			isFirstLaunch = false;
		}
	}

	/**
	 * Shows a snap as a small in-player item only when it has a play URL and the recorder is
	 * hidden, by wrapping it in an ad object of type "small_snap" for setAdContent.
	 */
	public void showSnapSmallWindow(Snap snap) {
		if (snap != null && snap.playUrl != null && !StringUtil.isNull(snap.playUrl.url)) {
			if (mRecordView == null || mRecordView.getVisibility() != View.VISIBLE) {
				PreLiveVideoContent preLiveVideo = new PreLiveVideoContent();
				preLiveVideo.small = new WaquPreAd();
				preLiveVideo.small.adType = "small_snap";
				preLiveVideo.small.snap = snap;
				setAdContent(preLiveVideo.small);
			}
		}
	}

	private void showErrorDialog() {
		MAlertDialog.showAlert(PlayActivity.this, "视频加载错误", "再试试", "看别的", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry reruns the whole load, reusing the same loading dialog.
				loadPushVideo();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PlayActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from launches made by this screen on to the related fragment, which is
		// looked up fresh because refreshFragment may have replaced it.
		RelateVideoFragment fragment = (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads every launch extra; absent extras leave strings null and use the defaults shown for
	 * ints and booleans.
	 */
	private void getExtra() {
		Intent intent = getIntent();
		mRefer = intent.getStringExtra("refer");
		mCurVideo = (Video) intent.getSerializableExtra("extra_video");
		mWid = intent.getStringExtra("wid");
		mPid = intent.getStringExtra("pid");
		mStart = intent.getIntExtra("start", 0);
		mFilterCid = intent.getStringExtra("filterCid");
		mQuery = intent.getStringExtra("query");
		isFirstLaunch = intent.getBooleanExtra("isFirstLaunch", false);
		showComment = intent.getBooleanExtra("showComment", false);
		isInitShowRecord = intent.getBooleanExtra("showRecord", false);
		Uri uri =  getIntent().getData();
		// A deep link is honoured only when no wid or Video came as an extra and the URI scheme
		// equals the app's scheme_name resource; wid and qdid then come from its query parameters.
		if (uri != null && StringUtil.isNull(mWid) && mCurVideo == null && StringUtil.isNotNull(getString(R.string.scheme_name)) && getString(R.string.scheme_name).equals(uri.getScheme())) {
			mWid = uri.getQueryParameter("wid");
			mPid = uri.getQueryParameter("qdid");
			// For the "general_and" profile a deep-link open turns off the ad config and logs an
			// "lh" event.
			if (!StringUtil.isNull(PrefsUtil.getProfile()) && "general_and".equals(PrefsUtil.getProfile())) {
				Settings.setAdConfig(false);
				Analytics.getInstance().event("lh", "refer:" + getRefer(), "source:mqing");
			}
		}
	}

	/**
	 * Picks the related list source in priority order: kept-video refers first, then any playlist
	 * on the video, then search refers, else related. For example, a search refer on a video that
	 * has a playlist gives the playlist source.
	 */
	private void setPlaySource() {
		if ("pmym_f".equals(mRefer) || "pmym_f_u".equals(mRefer)) {
			// 1 收藏的视频
			mSource = "flag_from_kept_video";
		} else if (StringUtil.isNotNull(mCurVideo.playlist)) {
			// 2 播单的视频
			mSource = "flag_from_playlist_video";
		} else if (StringUtil.isNotNull(mRefer) && (mRefer.startsWith("psresult_v") || mRefer.startsWith("psresult_all"))) {
			// 3 search的视频
			mSource = "flag_from_search_video";
		} else {
			// 4 相关的视频
			mSource = "flag_from_relate_video";
		}
	}

	/**
	 * Resets the history containers for this screen and makes the first video's wid the first
	 * local history entry.
	 */
	private void initPlayer() {
		mPlayHistories = new Stack<Video>();
		mPlayRecords = new HashSet<String>();
		mLocalHisWids = new ArrayList<String>();
		mLocalHisWids.add(mCurVideo.wid);
		PlayController playController = (PlayController) findViewById(R.id.play_controller);
		mPlayer = new Player(playController);
		mPlayer.prePlayer();
		mNextController = new NextController(PlayActivity.this);
		mPlayer.setOnPlayListener(new MPlayListener());
		((WqIjkPlayerView) mPlayer.getPlayView().getPlayLayout()).mVideoView.setOnSeekCompleteListener(this);
	}

	private void initFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment relateFragment = RelateVideoFragment.getInstance(getReferSeq());
		Fragment localFragment = LocalVideosFragment.getInstance(mCurVideo, getReferSeq());
		ft.add(R.id.frame_relate_video, relateFragment);
		ft.add(R.id.frame_local_video, localFragment);
		// commit is guarded because FragmentTransaction.commit throws IllegalStateException once
		// state has been saved; the failure is only logged.
		try {
			ft.commit();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// Shows the related frame when online and the local videos frame when offline.
		showFragmentView(NetworkUtil.isConnected(this));
	}

	public Video getCurVideo() {
		return mCurVideo;
	}

	public String getSourceFrom() {
		return mSource;
	}

	public HashSet<String> getPlayRecords() {
		return mPlayRecords;
	}

	public List<String> getLocalHisWids() {
		return mLocalHisWids;
	}

	public int getPlayMode() {
		return mPlayer.getPlayMode();
	}

	public void hideRelateStatusView() {
		RelateVideoFragment relateFragment = (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		if (relateFragment != null && relateFragment.isVisible()) {
			relateFragment.hideLoadStatus();
		}
	}

	public void showCommentSendView() {
		RelateVideoFragment fragment = (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		if (fragment != null && fragment.isVisible()) {
			fragment.showCommentSendView();
		}
	}

	public void locateHotComment() {
		RelateVideoFragment fragment = (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		if (fragment != null && fragment.isVisible()) {
			fragment.locateHotComment();
		}
	}

	/**
	 * Pushes the current video onto the history stack. mPlayRecords is not created lazily, so
	 * initPlayer must have run first.
	 */
	public void recordHistory() {
		if (mPlayHistories == null) {
			mPlayHistories = new Stack<Video>();
		}
		mPlayHistories.push(mCurVideo);
		mPlayRecords.add(mCurVideo.wid);
	}

	public PlayList getPlayList() {
		RelateVideoFragment fragment = (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		if (fragment != null && fragment.isVisible()) {
			return fragment.getPlayList();
		}
		return null;
	}

	/**
	 * Because the current video sits on top, the previous one is second from the top; for a stack
	 * [A, B, C] this returns B, and it returns null when fewer than two entries exist.
	 */
	public Video getPreVideo() {
		if (mPlayHistories == null) {
			mPlayHistories = new Stack<Video>();
		}
		if (mPlayHistories.size() < 2) {
			return null;
		}
		return mPlayHistories.get(mPlayHistories.size() - 2);
	}

	public void playNext(int type) {
		// NextController decides the next video; a null video in the returned context means there
		// is nothing queued.
		mVideoContext = mNextController.getNextVideo();
		if (mVideoContext.video != null && !isFinishing()) {
			Video video = mVideoContext.video;
			mPlayer.stopPlayVideo(false, false);
			String source = mSource;
			// A related-list move counts as a playlist move when the next video shares the current
			// video's playlist, so refreshFragment keeps the existing related fragment.
			if ("flag_from_relate_video".equals(source)) {
				if (StringUtil.isNotNull(mCurVideo.playlist)) {
					if (mCurVideo.playlist.equals(mVideoContext.video.playlist)) {
						source = "flag_from_playlist_video";
					}
				}
			}
			// type 0 maps to position -5, which sets the auto-play flag; any other type maps to
			// -4, which sets the click flag.
			playVideos(video, type == 0 ? -5 : -4, getRefer(), source);
		} else {
			// 如果当前没有下一个视频，屏蔽自动播放，让自己点
			showFragment();
			CommonUtil.showToast(mContext, "没有下一个啦！", Toast.LENGTH_SHORT);
			// Switches the player to mode 1 and shows the tab chosen by mVideoContext so the user
			// can pick the next video.
			mPlayer.getPlayView().switchPlayMode(1, false);
		}
	}

	/**
	 * Rebuilds only the fragment for the chosen tab and leaves the other in place; mVideoContext
	 * must already be set by playNext.
	 */
	private void showFragment() {
		boolean showRelate = true;
		int tab = mVideoContext.showTab;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment relateFragment = getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		Fragment localFragment = getSupportFragmentManager().findFragmentById(R.id.frame_local_video);
		if (tab == POS_RELATE_VIDEO) {
			showRelate = true;
			if (relateFragment != null) {
				ft.remove(relateFragment);
			}
			relateFragment = RelateVideoFragment.getInstance(getReferSeq());
			ft.add(R.id.frame_relate_video, relateFragment);
		} else {
			showRelate = false;
			if (localFragment != null) {
				ft.remove(localFragment);
			}
			localFragment = LocalVideosFragment.getInstance(mCurVideo, getReferSeq());
			ft.add(R.id.frame_local_video, localFragment);
		}
		try {
			ft.commit();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		showFragmentView(showRelate);
	}

	private void showFragmentView(boolean showRelate) {
		if (showRelate) {
			findViewById(R.id.frame_local_video).setVisibility(View.GONE);
			findViewById(R.id.frame_relate_video).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.frame_relate_video).setVisibility(View.GONE);
			findViewById(R.id.frame_local_video).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when the wid matches the current video and that video is downloaded; a streamed
	 * video with the same wid returns false.
	 */
	public boolean isSameVideo(Video newVideo) {
		if (newVideo == null || newVideo.wid == null || mCurVideo == null) {
			return false;
		} else if (newVideo.wid.equals(mCurVideo.wid) && FileHelper.downloadVideo(newVideo.wid)) {
			return true;
		} else {
			return false;
		}
	}

	// 切换视频
	public void playVideos(Video video, int itemPos, String refer, String source) {
		// The outgoing wid must be captured here, because refreshFragment replaces mCurVideo; it
		// is logged as referWid.
		String referWid = mCurVideo.wid;
		analyticsDisEvent();
		resetReferSeq();
		video.sequenceId = System.currentTimeMillis();

		// Picks up a saved position for the new video, or resets to 0 so the previous video's
		// position is not carried over.
		HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(video.wid);
		if (hisVideo != null) {
			mCurVideoPos = hisVideo.msec;
		} else {
			mCurVideoPos = 0;
		}
		mRefer = refer;
		if (mPlayer != null && mPlayer.getPlayView() != null) {
			// Positions -3 and -5 set the auto-play flag and -2 and -4 the click flag; other
			// values clear both.
			mPlayer.getPlayView().setAutoPlayFLay(itemPos == -3 || itemPos == -5);
			mPlayer.getPlayView().setClickPlayFLay(itemPos == -2 || itemPos == -4);
		}
		boolean canPlayVideo = refreshFragment(video, itemPos, source, referWid);
		// Position -1 switches content without playing. A false canPlayVideo means the follow
		// dialog is open, and its dismiss listener starts playback and logs the event instead.
		if (itemPos != -1 && canPlayVideo) {
			mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
			sendLdwcEvent(video, itemPos, referWid);
		}
	}

	/**
	 * Negative positions log "pp" for -2 and -3 and "pn" for the rest, with ptype 1 for -2 or -4;
	 * non-negative positions log a full "ldwc" event that includes the outgoing wid.
	 */
	private void sendLdwcEvent(Video video, int itemPos, String referWid) {
		if (itemPos < 0) {
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
			if (itemPos == -2 || itemPos == -3) {
				Analytics.getInstance().event("pp", "wid:" + video.wid, "ctag:" + video.ctag, "seq:" + video.sequenceId, "refer:" + mRefer, "ptype:" + (itemPos == -2 ? 1 : 0), "qdid:" + (StringUtil.isNull(video.playlist) ? "" : video.playlist), "dd:" + (FileHelper.downloadVideo(video.wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0));
			} else {
				Analytics.getInstance().event("pn", "wid:" + video.wid, "ctag:" + video.ctag, "seq:" + video.sequenceId, "refer:" + mRefer, "ptype:" + (itemPos == -4 ? 1 : 0), "qdid:" + (StringUtil.isNull(video.playlist) ? "" : video.playlist), "dd:" + (FileHelper.downloadVideo(video.wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0));
			}
		} else {
			Topic topic = video.getTopic();
			KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
			Analytics.getInstance().event("ldwc", "type:ijkplay", "pos:" + itemPos, "wid:" + video.wid, "refer:" + mRefer, "ctag:" + video.ctag, "tid:" + (topic == null ? "" : topic.cid), "qdid:" + (StringUtil.isNull(video.playlist) ? "" : video.playlist), "seq:" + video.sequenceId, "referWid:" + referWid, "dd:" + (FileHelper.downloadVideo(video.wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0));
		}
	}

	/**
	 * Decides whether the related fragment can be reused. A related-source move while in playlist
	 * mode stays in playlist mode when the playlists match; any other source counts as the same
	 * list only when it equals the current source.
	 */
	private boolean refreshFragment(Video video, int itemPos, String newSource, String referWid) {
		boolean canPlayVideo = true;
		boolean isSamePl = false;
		boolean isFromRelateVideo = false;
		if ("flag_from_relate_video".equals(newSource)) {
			isFromRelateVideo = true;
			if ("flag_from_playlist_video".equals(mSource)) {
				// Example: current playlist "p1", new video also in "p1", arriving as related:
				// isSamePl is true, the source stays playlist, and the fragment is refreshed
				// rather than replaced.
				isSamePl = StringUtil.isNotNull(mCurVideo.playlist) && mCurVideo.playlist.equals(video.playlist);
				if (isSamePl) {
					newSource = "flag_from_playlist_video";
				}
			}
		} else {
			isSamePl = mSource.equals(newSource);
		}
		// mSource and mCurVideo must be updated before getInstance calls below, since the new
		// fragments read them back through getCurVideo and getSourceFrom.
		mSource = newSource;
		mCurVideo = video;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment relateFragment = fm.findFragmentById(R.id.frame_relate_video);
		// The same source reuses the visible related fragment. Any other case replaces the old one
		// with a new one.
		if (relateFragment != null && isSamePl) {
			if (findViewById(R.id.frame_relate_video).getVisibility() == View.VISIBLE) {
				RelateVideoFragment relateVideoFragment = (RelateVideoFragment)relateFragment;
				relateVideoFragment.forceRefreshVideos();
				// The follow gate is checked only for non-related moves into a visible, reused
				// related fragment; every other path leaves canPlayVideo true.
				if (!isFromRelateVideo) {
					canPlayVideo = canPlayVideo(itemPos, referWid);
				}
			}
		} else {
			if (relateFragment != null) {
				ft.remove(relateFragment);
			}
			Fragment fragment = RelateVideoFragment.getInstance(getReferSeq());
			ft.add(R.id.frame_relate_video, fragment);
		}

		// The local videos fragment is always recreated for the new video, whichever path the
		// related fragment took.
		Fragment localFragment = fm.findFragmentById(R.id.frame_local_video);
		if (localFragment != null) {
			ft.remove(localFragment);
		}
		localFragment = LocalVideosFragment.getInstance(mCurVideo, getReferSeq());
		ft.add(R.id.frame_local_video, localFragment);
		try {
			ft.commit();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// Uses current connectivity to choose the visible frame, just as initFragment does.
		showFragmentView(NetworkUtil.isConnected(this));
		return canPlayVideo;
	}

	/**
	 * Never gates the "general_child" profile. Otherwise a play_layer_number of 0 means no gate,
	 * and a positive value gates playback until playlist_count reaches it.
	 */
	private boolean canPlayVideo(int itemPos, String referWid) {
		boolean canPlayVideo = true;

		if (!"general_child".equals(PrefsUtil.getProfile())) {
			int pushPlayLayer = PrefsUtil.getCommonIntPrefs("play_layer_number", 0);
			int likedPlCount = PrefsUtil.getCommonIntPrefs("playlist_count", 0);
			boolean canPlay = pushPlayLayer == 0 || likedPlCount >= pushPlayLayer;
			if (!canPlay) {
				PlayList playList = getPlayList();
				if (mNoTipPidList == null) {
					mNoTipPidList = new HashSet<String>();
				}
				// Example: layer 3 and count 1 gate playback. A null, liked or self-made playlist
				// still plays, as does any playlist whose id is in mNoTipPidList; any other
				// playlist opens the follow dialog and returns false.
				if (!(pushPlayLayer != 0 && playList != null && mNoTipPidList.contains(playList.id))) {
					canPlay = (playList == null || playList.liked || playList.makeQudan);
					if (!canPlay) {
						canPlayVideo = false;
						showAttentionPlDialog(playList, false, itemPos, referWid);
					}
				}
			}
		}
		return canPlayVideo;
	}

	/**
	 * With needStop the player is paused while the dialog is shown and resumed on dismiss. Without
	 * it, dismissing starts the deferred playback of mCurVideo and logs its launch event.
	 */
	public void showAttentionPlDialog(final PlayList playList, final boolean needStop, final int itemPos, final String referWid) {
		if (needStop && mPlayer != null) {
			mPlayer.pause();
		}
		AttentionPlDialog attentionPlDialog = new AttentionPlDialog(this);
		attentionPlDialog.setPlType(getAttentionPlType(playList));
		attentionPlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (needStop) {
					if (mPlayer != null) {
						mPlayer.resume();
					}
				} else {
					mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
					sendLdwcEvent(mCurVideo, itemPos, referWid);
				}
			}
		});
		if (!needStop) {
			// The opt-out hook exists only for the gating path; a chosen playlist id is remembered
			// for this activity and canPlayVideo then lets it play without prompting.
			attentionPlDialog.setNoTipAttentionListener(new AttentionPlDialog.NoTipAttentionListener() {
				@Override
				public void noTipAttention(String pid) {
					if (mNoTipPidList == null) {
						mNoTipPidList = new HashSet<String>();
					}
					mNoTipPidList.add(pid);
					Analytics.getInstance().event("btncli","refer:" + getRefer() + "_con", "qdid:" + playList.id, "type:chipps_off");
				}
			});
		}
		if (!attentionPlDialog.isShowing()) {
			// The gating path appends "_pn" to the refer so the dialog's analytics tell it apart
			// from the pause-and-resume path.
			attentionPlDialog.showDialog(playList, needStop ? getRefer() : getRefer() + "_pn");
		}
	}

	/**
	 * "realtime" when no related playlist is loaded, "self" when the current video belongs to the
	 * given playlist, otherwise "recom"; "" only if mCurVideo is null.
	 */
	private String getAttentionPlType(PlayList playList) {
		PlayList relatedPlayList = getPlayList();
		if (relatedPlayList == null) {
			return "realtime";
		} else if (mCurVideo != null) {
			return (!StringUtil.isNull(mCurVideo.playlist) && mCurVideo.playlist.equals(playList.id)) ? "self" : "recom";
		}
		return "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mPlayer is null until initPlayView runs, which in the wid branch waits for the network
		// load.
		if (mPlayer != null) {
			mPlayer.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the DLNA server obtained in onCreate and unregisters the share receiver before
		// the activity goes away.
		DlnaHelper.getInstance().releaseUpnpServer();
		if (mShareReceiver != null) {
			LocalBroadcastManager.getInstance(this)
							.unregisterReceiver(mShareReceiver);
		}
		if (mNoTipPidList != null) {
			mNoTipPidList.clear();
		}
		super.onDestroy();
	}

	private RelateVideoFragment getRelateVideoFragment() {
		return (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
	}

	@Override
	public void onBackPressed() {
		// Back closes overlays first, the snap guide and then the recorder, then gives the related
		// fragment a chance; the player handles back only when the fragment returns true or is
		// absent.
		if (mCreateSnapGuideView.getVisibility() == View.VISIBLE) {
			mCreateSnapGuideView.hideGuideView();
		} else if (mRecordView.recordViewVisiable()) {
			mRecordView.onCloseClick();
		} else {
			RelateVideoFragment relateVideoFragment = getRelateVideoFragment();
			if (relateVideoFragment == null || relateVideoFragment.onBackPressed()) {
				if (mPlayer != null) {
					mPlayer.onBackPressed();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	public void setSnapRecordPrepared(boolean prepared) {
		mRecordView.setPrepared(prepared);
	}

	/**
	 * When this activity is the application's bottom activity, leaving it also starts
	 * LaunchActivity with refer "pfloatingl".
	 */
	@Override
	public void finish() {
		super.finish();
		if (mContext == WaquApplication.getInstance().getBottomActivity()) {
			LaunchActivity.invoke(mContext, "pfloatingl");
		}
	}

	public void showSnapRecordView(boolean needCheckPlayState) {
		// Clip recording requires ICS or later; older devices get a toast and the recorder never
		// opens.
		if (!SdkLevelUtil.isICSOrLater()) {
			CommonUtil.showToast("您的设备暂不支持剪辑功能");
			return;
		}
		// The seekbar guide shows while "sp_first_show_record" is true; this method does not clear
		// that flag.
		if(PrefsUtil.getCommonBooleanPrefs("sp_first_show_record", true)) {
			mCreateSnapGuideView.showGuideView("guide_type_seekbar");
		}
		if (mPlayer != null && mPlayer.getPlayView() != null) {
			mPlayer.getPlayView().hidePreAdView();
		}
		if (!mRecordView.recordViewVisiable()) {
			// Pauses only when asked and only if playing, so opening from onCreate does not touch
			// a player that may not exist yet.
			if (needCheckPlayState) {
				if (mPlayer.getPlayView().isPlaying()) {
					mPlayer.pause();
				}
			}
			mRecordView.showRecord();
		}
	}

	public boolean isSnapRecordViewShown() {
		return mRecordView.recordViewVisiable();
	}

	/**
	 * Stops an unfinished recording whenever playback stops, so the recorded part ends where the
	 * video paused.
	 */
	public void onStateChanged(boolean isPlaying) {
		if (mRecordView.isPrepared() && !mRecordView.isRecordEnd()) {
			if (!isPlaying) {
				mRecordView.stopRecord();
			}
		}
	}

	public void hideCreateSnapCashTip() {
		RelateVideoFragment fragment = getRelateVideoFragment();
		if (fragment != null) {
			fragment.showCreateSnapTip(false);
		}
	}

	public boolean isVideoRecording() {
		return mRecordView.isRecording();
	}

	/**
	 * Returns true when it actually stopped a visible, unfinished recording, letting callers know
	 * a part was closed.
	 */
	public boolean stopIfRecording() {
		boolean stop = false;
		if (mRecordView.recordViewVisiable() && !mRecordView.isRecordEnd()) {
			mRecordView.stopRecord();
			stop = true;
		}
		return stop;
	}

	/**
	 * Creates the dialog once and reuses it for every progress update.
	 */
	private void showProgressDialog(int progress) {
		if (mProgressDialog == null) {
			mProgressDialog = new CommonProgressDialog(this);
		}
		mProgressDialog.showDialog();
		mProgressDialog.setProgress(progress);
	}

	/**
	 * Besides hiding the dialog, this is the only place isEncoding is cleared, so every compile
	 * outcome must pass through here.
	 */
	private void disProgressDialog() {
		isEncoding = false;
		if (mProgressDialog != null) {
			mProgressDialog.disMisDialog();
		}
	}
	
	private void progressCompile(Object obj) {
		int progress = 0;
		// A null payload is treated the same as -1, the finished signal.
		if (obj == null) {
			progress = -1;
		} else {
			progress = (Integer) obj;
		}
		if (progress == -1) {
			disProgressDialog();
			// Success is judged by whether the output file exists, not by the callback alone; a
			// missing file shows the failure toast.
			File file = new File(mOutputUrl);
			if (!file.exists()) {
				CommonUtil.showToast(getString(R.string.record_fail));
				LogUtil.d("---------record fail: " + mOutputUrl);
			} else {
				Snap snap = new Snap();
				snap.created = System.currentTimeMillis();
				snap.qudianId = String.valueOf(System.currentTimeMillis());
				snap.created = System.currentTimeMillis();
				snap.uid = Session.getInstance().getCurUserInfo().uid;
				snap.sourceVideo = mCurVideo.wid;
				snap.localPath = mOutputUrl;
				// Duration is stored in whole seconds; a result of 0 falls back to the
				// "sp_record_max" pref, default 30.
				snap.duration = mRecordView.getRecordObject().getDuration() / 1000;
				snap.duration = snap.duration == 0 ? PrefsUtil.getCommonIntPrefs("sp_record_max", 30) : snap.duration;
				snap.startTime = mRecordView.getRecordObject().getMediaParts().get(0).cutStartTime;
				// Example: a 12,500 ms recording starting at 40,000 ms gives duration 12 and
				// endTime 52,000. The start comes from the first recorded part only.
				snap.endTime = snap.startTime + snap.duration * 1000;
				snap.sourceType = "video";
				snap.topicids = mCurVideo.topicids;
				mRecordView.resetRecord();
				mPlayer.stopPlayVideo(false, false);
				// Hands the snap to the crop screen and closes this one, stopping playback first.
				SnapVideoCropActivity.invoke(mContext, snap, true, getRefer());
				finish();
			}
		} else {
			showProgressDialog(progress);
		}
	}

	public void startRecord() {
		if (mRecordView != null) {
			mRecordView.startRecord();
		}
	}
	
	/**
	 * The dialog and its listeners are created once; later calls only show it again and log a page
	 * start.
	 */
	public void showCreateSnapDialog() {
		if (mSnapTipDialog == null) {
			mSnapTipDialog = new CreateSnapTipDialog(this);
			mSnapTipDialog.setPositiveListener(v -> {
				mSnapTipDialog.hideDialog();
				Analytics.getInstance().event("btncli", "type:create_snap", "refer:snap_notify", "rseq:" + System.currentTimeMillis());
				// Not logged in leads to the login screen; otherwise the recorder opens with a
				// play-state check and the player switches to mode 1.
				if (!Session.getInstance().isLogined()) {
					LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), mContext.getString(R.string.login_tip_upload_video), "clive");
				} else {
					showSnapRecordView(true);
					mPlayer.getPlayView().switchPlayMode(1, false);
				}
			});
			mSnapTipDialog.setCancelListener(v -> {
				mSnapTipDialog.hideDialog();
			});
		}
		mSnapTipDialog.showDialog();
		Analytics.getInstance().onPageStart("refer:snap_notify", "rseq:" + System.currentTimeMillis());
	}
	
	/**
	 * Generated once per activity instance, so every compile in this screen writes to the same
	 * path; failure paths delete it.
	 */
	private String mOutputUrl = SnapHandler.generalSnapUrl();
	@Override
	public void onFinishRecord() {
		if (!isEncoding) {
			isEncoding = true;
			showProgressDialog(1);
			// A network check is needed only for streamed videos; a downloaded video compiles from
			// its local file.
			if (!FileHelper.downloadVideo(mCurVideo.wid) && !NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast(mContext, R.string.no_net_error, Toast.LENGTH_LONG);
				disProgressDialog();
				return;
			}

			mPlayer.pause();
			List<MediaRecordObject.MediaPart> parts = mRecordView.getRecordObject().getMediaParts();
			// An empty part list fails immediately and releases isEncoding through
			// disProgressDialog.
			if (CommonUtil.isEmpty(parts)) {
				disProgressDialog();
				CommonUtil.showToast(mContext, R.string.record_fail, Toast.LENGTH_LONG);
			} else {
				SnapHandler.initDir();
				final boolean hardwareAble = SnapHandler.hardwareAble();
				Analytics.getInstance().event("srs", "refer:pplays", "wid:" + mCurVideo.wid, "ha:" + hardwareAble);
				// The callback object keeps the last elapsed time it was told about and reports it
				// with a successful finish; failures report 0.
				WqEditInterface.getInstance().getOperation().setStreamWrapperCallback(new IWqStreamingOperationCallback() {
					private float mElapsedTimeMS;

					@Override
					public void notifyCompileProgress(int in_timelineId, int in_progress) {
						mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_COMPILE_PRO, in_progress));
					}

					@Override
					public void notifyCompileFinished(int in_timelineId) {
						mHandler.sendMessage(mHandler.obtainMessage(HANDLE_WHAT_COMPILE_PRO, -1));
						analyticsRecordEnd(1, mElapsedTimeMS, hardwareAble);
					}

					@Override
					public void notifyCompileFailed(int in_timelineId) {
						mHandler.sendEmptyMessage(HANDLE_WHAT_COMPILE_FAIL);
						File file = new File(mOutputUrl);
						if (file.exists()) {
							file.delete();
						}
						analyticsRecordEnd(0, 0, hardwareAble);
					}

					@Override
					public void notifyCompileElapsedTime(int in_timelineId, float elapsedTimeMS) {
						mElapsedTimeMS = elapsedTimeMS;
						LogUtil.d("----------elapsed time " + elapsedTimeMS);
					}
					
				});
				// Each segment is [start, start + cutEndTime] in ms, with the end capped at the
				// video length. Example: a 60 s video, start 55,000 and cutEndTime 10,000 give an
				// end of 65,000, capped to 60,000.
				long[][] segment = new long[parts.size()][2];
				for (int i = 0, len = segment.length; i < len; i++) {
					segment[i][0] = parts.get(i).cutStartTime;
					segment[i][1] = parts.get(i).cutStartTime + parts.get(i).cutEndTime;
					if (segment[i][1] > mCurVideo.duration * 1000L) {
						segment[i][1] = mCurVideo.duration * 1000L;
					}
					LogUtil.d("-----s " + segment[i][0] + " e " + segment[i][1]);
				}
				int flag = 0;
				// Bit value 2 is set in the compile flags when SnapHandler reports no hardware
				// support.
				if (!hardwareAble) {
					flag |= 2;
				}
				// Compiles from the downloaded file when one exists, else from the URL the player
				// is currently streaming.
				String path = FileHelper.downloadVideo(mCurVideo.wid) ? FileHelper.getDownloadFileFromPath(mCurVideo.wid).getPath() : mPlayer.getPlayView().getCurrentVideoUrl();
				int result = WqEditInterface.getInstance().getOperation().compileFile(path, segment, mOutputUrl, flag);
				// A non-positive return means the compile did not start; it gets the same cleanup
				// as the failure callback.
				if (result <= 0) {
					mHandler.sendEmptyMessage(HANDLE_WHAT_COMPILE_FAIL);
					File file = new File(mOutputUrl);
					if (file.exists()) {
						file.delete();
					}
					analyticsRecordEnd(0, 0, hardwareAble);
				}
			}
		}
	}
	
	private void analyticsRecordEnd(int result, float time, boolean hardwareAble) {
		Analytics.getInstance().event("sre", "refer:pplays", "wid:" + mCurVideo.wid, "rt:" + result, "tm:" + time, "ha:" + hardwareAble);
	}
	
	@Override
	public void onStopRecord() {
		// Pauses and toggles the media controls only if still playing, so a stop caused by a pause
		// does not toggle them again.
		if (mPlayer.getPlayView().isPlaying()) {
			mPlayer.pause();
			mPlayer.getPlayView().toggleMediaControlsVisiblity();
		}
		// The multipoint guide is shown once: the pref is cleared as it appears.
		if (mCreateSnapGuideView != null && mRecordView.recordViewVisiable() 
						&& PrefsUtil.getCommonBooleanPrefs("sp_first_show_multipoint_record", true)) {
			PrefsUtil.saveCommonBooleanPrefs("sp_first_show_multipoint_record", false);
			mCreateSnapGuideView.showGuideView("guide_type_multipoint");
		}
	}

	@Override
	public void onStartRecord() {
		// At the end of the video there is nothing to record, so only a hint toast is shown.
		if (mPlayer.getPlayView().isComplition()) {
			//视频播放结束
			CommonUtil.showToast(getString(R.string.record_play_end_tip));
		} else {
			hideAdView();
			mPlayer.getPlayView().getPlayLayout().start();
			mPlayer.getPlayView().getPlayLayout().show();
			long cutStartTime = mPlayer.getCurrentPosition();
			// A position of 0 falls back to the seekbar, read as parts per thousand of the length.
			// Example: progress 250 on an 80 s video gives 0.25 × 80,000 = 20,000 ms.
			if (cutStartTime == 0) {
				//当前播放点为0时，按进度条位置计算
				int seekBarProgress = mPlayer.getPlayView().getPlayLayout().getSeekBar().getProgress();
				cutStartTime = (long) (seekBarProgress / 1000.0f * (mCurVideo.duration * 1000L));
			}
			mRecordView.setPartStartPos(cutStartTime);
		}
	}

	@Override
	public void onSeekRecord(int time) {
		// Seeking from the recorder is refused at the end of the video, the same as starting a
		// recording.
		if (mPlayer.getPlayView().isComplition()) {
			//视频播放结束
			CommonUtil.showToast(getString(R.string.record_play_end_tip));
		} else {
			mPlayer.pause();
			mPlayer.getPlayView().getPlayLayout().show();
			long currentPos = mPlayer.getCurrentPosition();
			if (currentPos == 0) {
				//当前播放点为0时，按进度条位置计算
				int seekBarProgress = mPlayer.getPlayView().getPlayLayout().getSeekBar().getProgress();
				currentPos = (long) (seekBarProgress / 1000.0f * (mCurVideo.duration * 1000L));
			}
			// The recording is stopped before the seek so the jump is not recorded; the target is
			// the offset added to the current position, which uses the same seekbar fallback when
			// 0.
			mRecordView.stopRecord();
			mPlayer.seekToPos(time + currentPos);
		}
	}
	
	@Override
	public void onSeekComplete(IMediaPlayer iMediaPlayer) {
		// Acts only while the recorder is open and the video has rendered.
		if (mRecordView.recordViewVisiable()) {
			if (mPlayer.getPlayView().isRender) {
				// The first seek after opening the recorder from launch with a saved position is
				// the resume-to-history seek, so it is let through once; every later seek pauses
				// and stops the recording.
				if (isInitShowRecord && mCurVideoPos > 0) {
					//第一次有历史播放点的情况
					isInitShowRecord = false;
				} else {
					mPlayer.pause();
					mRecordView.stopRecord();
					mPlayer.getPlayView().getPlayLayout().show();
				}
			}
		}
	}

	/**
	 * Forwards player events to the related fragment, whose current instance is looked up on each
	 * call because it can be replaced.
	 */
	private class MPlayListener implements Player.OnPlayListener {

		@Override
		public void onScreenModeChange(int mode) {
			if (!isFinishing()) {
				RelateVideoFragment relateVideoFragment = (RelateVideoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
				if (relateVideoFragment != null) {
					// Mode 1 refreshes the fragment's ad data and mode 0 hides its comment input;
					// other modes do nothing.
					if (mode == 1) {
						relateVideoFragment.refreshAdData();
					} else if (mode == 0) {
						relateVideoFragment.hideCommentSendView();
					}
				}
			}
		}

		@Override
		public void onPlayEnd(boolean isSmall) {
			// Only an end in the small-window state closes the screen.
			if (isSmall) {
				finish();
			}
		}
	}
	
	/**
	 * Share success and failure are handled alike: any non-empty action, while the screen is alive
	 * and the "sp_show_snap_tip" pref is true, opens the create-snap dialog.
	 */
	public class ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!StringUtil.isNull(action) && !isFinishing()) {
				if (PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
					PlayActivity.this.showCreateSnapDialog();
				}
			}
			
		}
	}
}
