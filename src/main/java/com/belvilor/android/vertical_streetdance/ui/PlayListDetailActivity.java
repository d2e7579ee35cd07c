/*
 * Shows one playlist's video cards in a pull-to-refresh list, under a header with the playlist's
 * name, counts, follow and pin buttons and topics. Each load goes through RequestDataTask in one
 * of three modes: a default load replaces the list, a "pre" load adds earlier items above it, and
 * a "next" load adds later items below it. mStartPos and mLastPos track the loaded window of
 * items, and they decide the request's start and size and whether pull-down and load-more stay
 * available. Follow and pin taps go to the keepers, whose callbacks restyle the header, while a
 * local broadcast brings in follow changes made on other screens. Scrolling the header away
 * switches the action bar between an action style and a compact follow style.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.keeper.PlayListFlagKeeper;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.snap.adapter.VideoTopicAdapter;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.FadingActionBar;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.List;

/**
 * Acts as its own listener for clicks, list pull and scroll, load-error retries, keeper callbacks,
 * ad responses and remote video deletion, so all these events land on the fields below.
 */
public class PlayListDetailActivity extends BaseAdActivity implements View.OnClickListener, PlaylistKeeper.PlActionListener, ScrollOverListView.OnPullDownListener,
		ScrollOverListView.OnListViewScrollListener, LoadStatusView.OnLoadErrorListener, AppAdGetListener, PlayListFlagKeeper.PlaylistFlagUpdateListener, DeleteRemoteVideoTask.OnDeleteVideoListener<Video> {

	/**
	 * Comes from the intent, and a default load may replace it with the server's playlist object
	 * when its name is empty.
	 */
	private PlayList mPlayList;
	/**
	 * Read from the "extra_video" extra; when present, its wid is added to the page-start
	 * analytics event.
	 */
	private Video mVideo;
	private FadingActionBar mActionBar;
	private ScrollOverListView mListView;
	private LoadStatusView mLoadStatusView;
	private HomeAdapter mAdapter;

	/**
	 * header view 
	 */
	private TextView mPlNameTv;
	private TextView mPlVideoCountTv;
	private TextView mPlAttendBtn;
	private ImageButton mPlPinnedBtn;
	private VideoTopicAdapter mTopicAdapter;
	private LinearListView mPlTopicListView;

	/**
	 * Holds the most recent response of any load type, so qudan, last_pos and the other response
	 * fields describe the last page loaded.
	 */
	private CardContent mPlaylistVideosContent;
	private String mSourceRefer;
	private String mSourceCateCid;
	/**
	 * Server position of the first loaded item; 0 or below means no earlier page exists.
	 */
	private int mStartPos;
	/**
	 * Server position after the last loaded item; -1, or a value equal to qudan.total, marks the
	 * end of the playlist.
	 */
	private int mLastPos;
	/**
	 * Set by any follow or unfollow tap, even one that is undone later, so back returns RESULT_OK.
	 */
	private boolean mIsLikeChange;
	private TextView mSearchFootView;

	/**
	 * Ad responses keyed by list position; its size is passed as the base index when cards and ads
	 * are merged.
	 */
	private ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();

	private PlChangeReceiver mPlChangeReceiver;

	/**
	 * Load modes: default replaces the list, pre prepends the page before mStartPos, next appends
	 * the page from mLastPos.
	 */
	private static final int REQUEST_DEFAULT = 1;
	private static final int REQUEST_PRE = 2;
	private static final int REQUEST_NEXT = 3;

	private View mLocateView;
	private String mSpos;

	/**
	 * Opens the screen for a playlist object already in hand, with the source refer, category id
	 * and position carried as extras for analytics.
	 */
	public static void invoke(Context context, PlayList playList, String refer, String cid, String spos) {
		Intent intent = new Intent(context, PlayListDetailActivity.class);
		intent.putExtra("extra_playlist", playList);
		intent.putExtra("source", refer);
		intent.putExtra("sinfo", cid);
		intent.putExtra("spos", spos);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen from a playlist id alone, with no sinfo or spos extras; if the name is
	 * empty, the first default load replaces the object with the server's playlist.
	 */
	public static void invoke(Context context, String pid, String refer) {
		Intent intent = new Intent(context, PlayListDetailActivity.class);
		PlayList playList = new PlayList(pid);
		intent.putExtra("extra_playlist", playList);
		intent.putExtra("source", refer);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		// Used as the refer tag for analytics, for the adapters and for reloading ad data.
		return "pqudan";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The two events differ only in the trailing wid field, which is sent when a video extra
		// was passed.
		if(mVideo != null) {
			Analytics.getInstance().onPageStart("refer:" +  getRefer(),
					"ptype:" + (mPlayList.liked ? 1 : 0),
					"ctag:" + (StringUtil.isNull(mPlayList.ctag) ? "" : mPlayList.ctag),
					"rseq:" + getReferSeq(),
					"info:" + mPlayList.id,
					"source:" + mSourceRefer,
					"sinfo:" + (StringUtil.isNull(mSourceCateCid) ? "" : mSourceCateCid),
					"spos:" + mSpos,
					"wid:" + mVideo.wid);
		}else {
			Analytics.getInstance().onPageStart("refer:" +  getRefer(),
					"ptype:" + (mPlayList.liked ? 1 : 0),
					"ctag:" + (StringUtil.isNull(mPlayList.ctag) ? "" : mPlayList.ctag),
					"rseq:" + getReferSeq(),
					"info:" + mPlayList.id,
					"source:" + mSourceRefer,
					"sinfo:" + (StringUtil.isNull(mSourceCateCid) ? "" : mSourceCateCid),
					"spos:" + mSpos);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar = false;
		enableAnalytics(false);
		setContentView(R.layout.layer_play_list_detail);
		getExtra();
		// Without a playlist extra the screen closes before anything is built, so the receiver is
		// never registered and onDestroy's null check skips unregistering it.
		if (mPlayList == null) {
			finish();
		} else {
			initView();
			setListener();
			// The first load is a default load with no locate wid, so the list starts at the
			// server's chosen position.
			new RequestDataTask(REQUEST_DEFAULT, "").start(CardContent.class);
			registerReceiver();
			AppAdUtil.getInstance().reLoadAdData(getRefer());
		}
	}

	private void getExtra() {
		Intent intent = getIntent();
		mSourceRefer = intent.getStringExtra("source");
		mSourceCateCid = intent.getStringExtra("sinfo");
		mSpos = intent.getStringExtra("spos");
		mPlayList = (PlayList) intent.getSerializableExtra("extra_playlist");
		mVideo = (Video) intent.getSerializableExtra("extra_video");
	}

	private void initView() {
		mActionBar = (FadingActionBar) findViewById(R.id.fad_action_bar);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mListView = (ScrollOverListView) findViewById(R.id.slv_playlist_detail);
		mAdapter = new HomeAdapter(this, getRefer(), this);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		addSearchFooterView();
		mListView.setAdapter(mAdapter);
		mActionBar.setTitle("趣单");
		mActionBar.mFirstBtn.setVisibility(View.VISIBLE);
		mActionBar.mSecondBtn.setVisibility(View.VISIBLE);

		mPlNameTv = (TextView) findViewById(R.id.tv_playlist_name);
		mPlVideoCountTv = (TextView) findViewById(R.id.tv_pl_video_count);
		mPlPinnedBtn = (ImageButton) findViewById(R.id.ib_pl_pinned);
		mPlAttendBtn = (TextView) findViewById(R.id.tv_attend_btn);
		mPlTopicListView = (LinearListView) findViewById(R.id.ll_pl_topics);
		mTopicAdapter = new VideoTopicAdapter(this, getRefer());

		setHeaderValue();
	}

	public PlayList getPlayList() {
		return mPlayList;
	}

	private void setHeaderValue() {
		if (mPlayList != null) {
			//titlebar
			updateLikedBtn(mPlayList.liked);

			//header
			mPlNameTv.setText(mPlayList.name);
			// Fills the count template with the follower, total video and watch counts, each
			// passed through CommonUtil.getFilterCount.
			mPlVideoCountTv.setText(String.format(getString(R.string.pl_video_count), CommonUtil.getFilterCount(mPlayList.favCount),
					CommonUtil.getFilterCount(mPlayList.total), CommonUtil.getFilterCount(mPlayList.watchCount)));
			// The back button's text shows the follower count.
			mActionBar.mBackBtn.setText(String.format("%1$s关注", CommonUtil.getFilterCount(mPlayList.favCount)));
		}
	}

	/**
	 * 搜索趣单添加底部搜索列表点击项
	 */
	private void addSearchFooterView() {
		// Search playlists get a footer that leads to search results for mPlayList.query.
		if (mPlayList != null && PlayList.TYPE_SEARCH == mPlayList.type) {
			RelativeLayout footerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.playlist_search_footer, null);
			mSearchFootView = (TextView) footerLayout.findViewById(R.id.pulldown_footer_text);

			// A tap only opens search results once the list has reached its end: no content yet,
			// no qudan, mLastPos equal to the total, or mLastPos at -1.
			footerLayout.setOnClickListener(v -> {
				if (PlayList.TYPE_SEARCH == mPlayList.type && (mPlaylistVideosContent == null
						|| mPlaylistVideosContent.qudan == null || mLastPos == mPlaylistVideosContent.qudan.total || mLastPos == -1)) {
					SearchResultActivity.invoke(mContext, mPlayList.query, getRefer(), 9);
				}
			});
			mListView.addFooterView(footerLayout);
		}
	}

	/**
	 * A liked playlist shows the bell button, set from isPinned, and both follow buttons take the
	 * "attended" style; otherwise the bell is hidden and both take the "attend" style.
	 */
	private void updateLikedBtn(boolean isLiked) {
		if (isLiked) {
			mPlPinnedBtn.setVisibility(View.VISIBLE);
			if (mPlayList.isPinned) {
				mPlPinnedBtn.setImageResource(R.drawable.ic_bell_sel);
			} else {
				mPlPinnedBtn.setImageResource(R.drawable.ic_bell_nor);
			}
			// mThirdBtn is null-checked here, unlike the header follow button.
			if (mActionBar != null && mActionBar.mThirdBtn != null) {
				mActionBar.mThirdBtn.setText(R.string.app_btn_attended);
				mActionBar.mThirdBtn.setTextColor(getResources().getColor(
						R.color.text_color_third_main));
				mActionBar.mThirdBtn.setBackgroundResource(R.drawable.bg_white_gray_stroke_20);
			}
			mPlAttendBtn.setText(R.string.app_btn_attended);
			mPlAttendBtn.setTextColor(getResources().getColor(
					R.color.text_color_third_main));
			mPlAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mPlPinnedBtn.setVisibility(View.GONE);
			if (mActionBar != null && mActionBar.mThirdBtn != null) {
				mActionBar.mThirdBtn.setText(R.string.app_btn_attend);
				mActionBar.mThirdBtn.setBackgroundResource(R.drawable.bg_white_red_stroke_20);
				mActionBar.mThirdBtn.setTextColor(getResources().getColor(
						R.color.blue_normal));
			}
			mPlAttendBtn.setText(R.string.app_btn_attend);
			mPlAttendBtn.setTextColor(getResources().getColor(
					R.color.text_color_white));
			mPlAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	private void setListener() {
		mListView.setOnPullDownListener(this);
		mListView.setOnListViewScrollListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		mActionBar.mFirstBtn.setOnClickListener(this);
		mActionBar.mSecondBtn.setOnClickListener(this);
		mActionBar.mThirdBtn.setOnClickListener(this);
		mPlAttendBtn.setOnClickListener(this);
		mPlPinnedBtn.setOnClickListener(this);
		mAdapter.setOnDeleteVideoListener(this);
	}

	@Override
	public void onClick(View v) {
		// Opens batch actions with the current loaded window and request code 120;
		// onActivityResult only passes the result on to the superclass.
		if(v == mActionBar.mFirstBtn) {
            if (mPlayList != null) {
                PlaylistBatchActionActivity.invoke(this, mPlayList, mStartPos, mLastPos, 120);
            }
        }else if(v == mActionBar.mSecondBtn){
			if (mPlayList != null) {
				Topic topic = mPlayList.getTopic();
				// Passes the playlist topic's cid, or an empty string when the playlist has no
				// topic.
				ShareActivity.invoke(this, mPlayList, getRefer(), topic == null ? "" : topic.cid, ShareActivity.SHARE_PLAYLIST_TYPE);
			}
		}else if (v == mPlAttendBtn || v == mActionBar.mThirdBtn) {
			likePlaylist();
		} else if (v == mPlPinnedBtn) {
			// A direct tap passes showTip true; the dialog after following passes false.
			setPinnedStatus(true);
		}
	}

	/**
	 * 设置趣单置顶
	 */
	private void setPinnedStatus(boolean showTip) {
		if (mPlayList != null) {
			if (mPlayList.isPinned) {
				PlayListFlagKeeper.cancelPinnedFlag(this, mPlayList, this);
				Analytics.getInstance().event("btncli", "refer:" + getRefer(), "qdid:" + mPlayList.id, "type:qd_tip_off");
			} else {
				PlayListFlagKeeper.setPinnedFlag(this, mPlayList, this, showTip);
				Analytics.getInstance().event("btncli", "refer:" + getRefer(), "qdid:" + mPlayList.id, "type:qd_tip_on");
			}
		}
	}

	/**
	 * Toggles following from mPlayList.liked; the keeper reports back through keepPlSuccess or
	 * delPlSuccess, which redraw the header from mPlayList.
	 */
	private void likePlaylist() {
		if (mPlayList != null) {
			mIsLikeChange = true;
			if (mPlayList.liked) {
				PlaylistKeeper.deletePlaylist(this, mPlayList, getRefer(), this, "");
			} else {
				PlaylistKeeper.keepPlaylist(this, mPlayList, getRefer(), this, "");
			}
		}
	}

	/**
	 * 更新视界加载状态
	 * @param status
	 */
	private void showLoadStatus(int status, String refer){
		mLoadStatusView.setStatus(status, refer);
	}

	@Override
	public void onRefresh() {
		// With mStartPos at 0 or below there is nothing earlier, so the pull is closed at once and
		// a toast appears instead of a request.
		if (mStartPos <= 0) {
			mListView.setHideHeader();
			mListView.refreshComplete();
			CommonUtil.showToast(this, "已经是第一页了", Toast.LENGTH_SHORT);
		} else {
			new RequestDataTask(REQUEST_PRE, "").start(CardContent.class);
		}
	}

	@Override
	public void onMore() {
		// The footer is shown first and hidden again when no next page can be requested.
		mListView.setShowFooter();
		if(mPlaylistVideosContent != null && mPlaylistVideosContent.qudan != null
				&& mLastPos != mPlaylistVideosContent.qudan.total && mLastPos != -1){
			new RequestDataTask(REQUEST_NEXT, "").start(CardContent.class);
		} else {
			mListView.loadMoreComplete();
			mListView.setHideFooter();
		}
	}

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Turns list scrolling into a header scroll amount. With no child it is 0. With the header
		// still on top it is the header's scrolled distance, capped at the header height once that
		// distance plus the action bar height reaches it. When the header is off screen it is the
		// full header height.
		View firstChild = view.getChildAt(0);
		if (firstChild == null) {
			onNewScroll(0);
		} else if (firstChild == mListView.getSuperHeader()) {
			// Example: with a 600 px header, a 120 px action bar and the header top at -500, the
			// offset is 620, which is at least 600, so 600 is passed.
			int offset = -firstChild.getTop() + mActionBar.getHeight();
			if (offset >= mListView.getSuperHeader().getHeight()) {
				onNewScroll(mListView.getSuperHeader().getHeight());
			} else {
				onNewScroll(-firstChild.getTop());
			}
		} else {
			onNewScroll(mListView.getSuperHeader().getHeight());
		}
	}

	private void onNewScroll(int scrollPosition) {
		// The header can shrink by its height minus the title bar height. Example: a 600 px header
		// and a 120 px bar give 480; a scroll of 240 gives progress 0.5 and alpha 127, and only a
		// scroll of 480 or more reaches 255.
		int heightToSQuash = (mListView.getSuperHeader() == null ? 0: mListView.getSuperHeader().getHeight())
				- getResources().getDimensionPixelSize(
				R.dimen.title_bar_height);
		float squashProgress = Math.min(
				Math.max(scrollPosition, 0), heightToSQuash)
				/ (float) heightToSQuash;
		int alpha = (int) (255 * squashProgress);

		// header fully scrolled away: show the compact title bar
		if (alpha == 255) {
			updateTitleStyle(false);
		} else {
			updateTitleStyle(true);
		}
	}

	private void updateTitleStyle(boolean isShowAction) {
		// The action style shows the batch and share buttons, hides the follow button and clears
		// the back text; the compact style does the reverse and shows the follower count.
		if (isShowAction) {
			mActionBar.mFirstBtn.setVisibility(View.VISIBLE);
			mActionBar.mSecondBtn.setVisibility(View.VISIBLE);
			mActionBar.mThirdBtn.setVisibility(View.GONE);
			mActionBar.mBackBtn.setText("");
		} else {
			mActionBar.mFirstBtn.setVisibility(View.GONE);
			mActionBar.mSecondBtn.setVisibility(View.GONE);
			mActionBar.mThirdBtn.setVisibility(View.VISIBLE);
			mActionBar.mBackBtn.setText(String.format("%1$s关注", CommonUtil.getFilterCount(mPlayList.favCount)));
		}
	}

	@Override
	public void onError() {
		// Both error retries start again from a default load.
		new RequestDataTask(REQUEST_DEFAULT, "").start(CardContent.class);
	}

	@Override
	public void onEmptyError() {
		new RequestDataTask(REQUEST_DEFAULT, "").start(CardContent.class);
	}

	/**
	 * Each instance performs one request. start(CardContent.class) runs onPreExecute, builds the
	 * URL in generalUrl, and ends in onSuccess or onError; every step reads and writes the
	 * activity's fields.
	 */
	class RequestDataTask extends GsonRequestWrapper<CardContent> {
		private int mLoadType;
		/**
		 * When not empty, the request asks the server to position the page by watch history, and
		 * after a default load the list scrolls to the last watched video.
		 */
		private String mLocateWid;

		/**
		 *
		 * @param loadType
		 * @param locateWid	定位到历史观看视频
		 */
		private RequestDataTask(int loadType, String locateWid){
			this.mLoadType = loadType;
			this.mLocateWid = locateWid;
		}

		@Override
		protected void onPreExecute() {
			// Only a default load shows the full loading state; pre and next loads rely on the
			// list's own header and footer.
			if(mLoadType == REQUEST_DEFAULT) {
				showLoadStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("qdid", mPlayList.id);
			pb.append("fTitle", "true");
			// The page size is 20, except that a pre load never asks for more items than lie
			// before mStartPos.
			pb.append("size", mLoadType == REQUEST_PRE ? Math.min(20, mStartPos) : 20);

			if (mLoadType == REQUEST_DEFAULT) {
				// An empty start lets the server choose where the first page begins.
				pb.append("start", "");
			} else if (mLoadType == REQUEST_PRE) {
				// Asks for the 20 items before the first loaded one, floored at 0. With mStartPos
				// 30 it sends start 10; with mStartPos 15 it sends start 0 and size 15, so only the
				// first 15 items come back.
				pb.append("start", Math.max(0, mStartPos - 20));
			} else {
				// A next load continues at mLastPos, or at 20 when mLastPos is still 0.
				pb.append("start", mLastPos != 0 ? mLastPos : 20);
			}
			pb.append("posByHistory", StringUtil.isNull(mLocateWid) ? "false" : "true");
			pb.append("ignoreMakeQudan", "true");
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_VIDEO_CARDS);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
		}

		@Override
		protected void onError(int status, VolleyError error) {
			// A pre load's pull is closed; the load-more state is closed for every mode.
			if (mLoadType == REQUEST_PRE) {
				mListView.refreshComplete();
			}
			mListView.loadMoreComplete();
			loadEnd();
		}

		@Override
		protected void onSuccess(CardContent content) {
			// Overwritten on every load, and the topics in each response are saved.
			mPlaylistVideosContent = content;
			if (mPlaylistVideosContent != null) {
				Keeper.saveTopic(mPlaylistVideosContent.topics, false);
			}
			if (mLoadType == REQUEST_DEFAULT) {
				if (mPlaylistVideosContent != null && !CommonUtil.isEmpty(mPlaylistVideosContent.topics)) {
					mTopicAdapter.setList(mPlaylistVideosContent.topics);
					mPlTopicListView.setAdapter(mTopicAdapter);
					mPlTopicListView.setVisibility(View.VISIBLE);
				} else {
					mPlTopicListView.setVisibility(View.GONE);
				}
				showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				if (mPlaylistVideosContent != null && mPlaylistVideosContent.qudan != null) {
					// A playlist built from an id alone has no name, so it is replaced whole;
					// otherwise only the follow, pin, subscription, topic, pgc and anchor fields
					// are copied, and the intent's name and counts are kept.
					if (StringUtil.isNull(mPlayList.name)) {
						mPlayList = mPlaylistVideosContent.qudan;
					} else {
						mPlayList.liked = mPlaylistVideosContent.qudan.liked;
						mPlayList.isPinned = mPlaylistVideosContent.qudan.isPinned;
						mPlayList.inSubFlow = mPlaylistVideosContent.qudan.inSubFlow;
						mPlayList.topicids = mPlaylistVideosContent.qudan.topicids;
						// An existing pgc is kept; the server's value only fills a missing one.
						if (mPlayList.pgc == null && mPlaylistVideosContent.qudan.pgc != null) {
							mPlayList.pgc = mPlaylistVideosContent.qudan.pgc;
						}
						mPlayList.anchor = mPlaylistVideosContent.qudan.anchor;
					}
					setHeaderValue();
				}
			} else if (mLoadType == REQUEST_PRE) {
				mListView.refreshComplete();
			}

			mListView.loadMoreComplete();

			// An empty or missing card list ends the load; for a default load this shows an error
			// state and clears the adapter.
			if ((mPlaylistVideosContent == null
					|| CommonUtil.isEmpty(mPlaylistVideosContent.cards))) {
				loadEnd();
			} else {
				refreshContentView();
				setLastWatchFlag();
				setHeaderAndFooter();
			}

			// isAdShowed comes from the base class, so the response's ad content is only applied
			// while no ad is showing.
			if (mPlaylistVideosContent != null && !isAdShowed && mPlaylistVideosContent.adContent != null) {
				setAdContent(mPlaylistVideosContent.adContent);
			}
		}

		/**
		 * 设置历史观看
		 */
		private void setLastWatchFlag(){
			// Any exception here is logged, so it cannot break the rest of the success callback.
			try {
				if(mLoadType == REQUEST_DEFAULT){
					if(StringUtil.isNotNull(mPlaylistVideosContent.last_watch_wid)){
						ScanVideo lastWatchVideo = new ScanVideo(mPlaylistVideosContent.last_watch_wid);
						mAdapter.setLastWatchVideo(lastWatchVideo);
						mAdapter.notifyDataSetChanged();
					}

					// The last-watched banner appears only when no locate wid was asked for; a
					// locate request scrolls to the video instead.
					if(mPlaylistVideosContent.lastWatchVideo != null && StringUtil.isNull(mLocateWid)){
						mPlaylistVideosContent.lastWatchVideo.playlist = mPlayList.id;
						showLastWatchVideoView(mPlaylistVideosContent.lastWatchVideo);
					} else if(StringUtil.isNotNull(mLocateWid)){
						smoothScroll();
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		private void refreshContentView() {
			if (mLoadType == REQUEST_PRE) {
				// Prepending shifts every position, so the cached ads are dropped and the merge
				// starts again from index 0.
				mBaiduAdMap.clear();
				List<CardContent.Card> data = AppAdUtil.getInstance()
						.getIncludeAdCardData(mPlaylistVideosContent.cards, true, mAdapter, mBaiduAdMap.size(), mPlaylistVideosContent.flowPage);
				mAdapter.getList().addAll(0, data);
				mAdapter.notifyDataSetChanged();
				// Selects the row at data.size(), about where the old first item now sits, so the
				// list does not jump to the top.
				mListView.setSelection(data.size());
			} else if (mLoadType == REQUEST_DEFAULT) {
				mAdapter.setList(AppAdUtil.getInstance()
						.getIncludeAdCardData(mPlaylistVideosContent.cards, mLoadType == REQUEST_DEFAULT, mAdapter, mBaiduAdMap.size(), mPlaylistVideosContent.flowPage));
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.getList().addAll(AppAdUtil.getInstance()
						.getIncludeAdCardData(mPlaylistVideosContent.cards, mLoadType == REQUEST_DEFAULT, mAdapter, mBaiduAdMap.size(), mPlaylistVideosContent.flowPage));
				mAdapter.notifyDataSetChanged();
			}

			if (mLoadType == REQUEST_PRE) {
				// Keeps the earliest start. Example: mStartPos 30 with a response start_pos of 10
				// gives 10.
				mStartPos = Math.min(mStartPos, mPlaylistVideosContent.start_pos);
			} else if(mLoadType == REQUEST_NEXT) {
				// -1 sticks as the end marker; otherwise the furthest last_pos is kept, so an
				// older or repeated page cannot move it back.
				mLastPos = mPlaylistVideosContent.last_pos == -1 ? -1 : Math.max(mLastPos, mPlaylistVideosContent.last_pos);
			} else {
				// A default load resets the window to exactly what the server returned.
				mStartPos = mPlaylistVideosContent.start_pos;
				mLastPos = mPlaylistVideosContent.last_pos;
			}
		}

		private void loadEnd() {
			if(mLoadType == REQUEST_DEFAULT){
				// Picks the network error state when offline and the data error state otherwise,
				// then empties the list.
				mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			} else if(mLoadType == REQUEST_NEXT){
				mListView.setHideFooter();
			}
		}

		private void smoothScroll(){
			// Runs only for a default load that has a locate wid or a last-watched wid.
			if(mLoadType == REQUEST_DEFAULT && (StringUtil.isNotNull(mLocateWid) ||
					StringUtil.isNotNull(mPlaylistVideosContent.last_watch_wid))){
				int pos = getLocateVideoPos();
				// The list jumps only when the row index, headers included, is above 4, and the
				// row is placed just under the action bar.
				if(pos > 4){
					mListView.setSelectionFromTop(pos, mActionBar.getHeight());
				}
				// After 400 ms, if the footer is showing (for example because the page is short),
				// the next page is requested.
				mListView.postDelayed(() -> {
                    if(mListView.isFooterShown()){
                        onMore();
                    }
                }, 400);
			}
		}

		/**
		 * 设置上下拉刷新与加载更多
		 */
		private void setHeaderAndFooter() {
			// A negative start_pos means no earlier page, so pull-down is turned off.
			if (mPlaylistVideosContent.start_pos < 0) {
				mListView.setHideHeader();
			} else {
				mListView.setShowHeader();
			}
			if (PlayList.TYPE_SEARCH == mPlayList.type) {
				// Last_pos equal to the total, or -1, means the end has been reached. For a search
				// playlist, the end swaps the load-more footer for the search footer.
				if (mPlaylistVideosContent.qudan == null || mPlaylistVideosContent.last_pos == mPlaylistVideosContent.qudan.total
						|| mPlaylistVideosContent.last_pos == -1) {
					mListView.setHideFooter();
					if (mSearchFootView != null) {
						mSearchFootView.setVisibility(View.VISIBLE);
					}
				} else {
					mListView.setShowFooter();
					if (mSearchFootView != null) {
						mSearchFootView.setVisibility(View.GONE);
					}
				}
			} else {
				if (mPlaylistVideosContent.qudan == null || mPlaylistVideosContent.last_pos == mPlaylistVideosContent.qudan.total || mPlaylistVideosContent.last_pos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			}
		}
	}

	@Override
	public void openFlagSuccess() {
		mPlPinnedBtn.setImageResource(R.drawable.ic_bell_sel);
	}

	@Override
	public void closeFlagSuccess() {
		mPlPinnedBtn.setImageResource(R.drawable.ic_bell_nor);
	}

	/**
	 * Removes the first card whose video wid matches; breaking right after the remove stops the
	 * for-each loop from stepping over a changed list.
	 */
	@Override
	public void deleteVideoSuccess(Video video) {
		if(mAdapter != null){
			List<CardContent.Card> data = mAdapter.getList();
			if(!CommonUtil.isEmpty(data)){
				for(CardContent.Card card : data){
					if(card.video != null && card.video.wid.equals(video.wid)){
						data.remove(card);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				// With fewer than 20 cards left, the next page is requested to refill the list.
				if(data.size() < 20){
					onMore();
				}
			}
		}
	}

	/**
	 * 显示最后播放的视频
	 * @param video
	 */
	private void showLastWatchVideoView(Video video){
		// Nothing is shown for a null video or once the activity is finishing.
		if(video == null || isFinishing()){
			return;
		}
		// An earlier overlay is removed first, so only one is ever attached.
		if(mLocateView != null){
			hideLastWatchVideoView();
		}
		// The overlay is inflated without a parent and added to the window's content view, above
		// the whole screen.
		mLocateView = LayoutInflater.from(mContext).inflate(R.layout.include_last_watch_video_view, null);
		RelativeLayout locateLayout = (RelativeLayout) mLocateView.findViewById(R.id.rlayout_locate_video);
		ImageView videoPic = (ImageView) mLocateView.findViewById(R.id.sdv_img_video);
		TextView hisTimeTv = (TextView) mLocateView.findViewById(R.id.tv_history_time);
		TextView titleView = (TextView) mLocateView.findViewById(R.id.tv_video_title);
		TextView locateBtn = (TextView) mLocateView.findViewById(R.id.imb_locate_video);
		ImageLoaderUtil.loadImage(video.imgUrl, videoPic);
		HisVideo his = DaoManager.getDao(HisVideoDao.class)
				.load(video.wid);
		// Shows the resume point from local watch history when a positive position is stored;
		// otherwise it says playback starts from the beginning.
		if (his != null && his.msec > 0) {
			hisTimeTv.setText(String.format("从%1$s开始", StringUtil.generateTime(his.msec)));
		}else {
			hisTimeTv.setText("从头开始播放");
		}
		titleView.setText(video.title);
		((ViewGroup)this.getWindow().findViewById(android.R.id.content)).addView(mLocateView);

		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
		mLocateView.clearAnimation();
		mLocateView.startAnimation(anim);

		locateBtn.setOnClickListener(v -> {
            Analytics.getInstance().event("btncli", "refer:v_locate", "type:locate");
            // Reloads from a default load with this wid, so the server positions the page by
            // history and the list scrolls to the video.
            new RequestDataTask(REQUEST_DEFAULT, video.wid).start(CardContent.class);
        });

		locateLayout.setOnClickListener(v -> PlayActivity.invoke(mContext, video, 0, "v_locate"));

		// Hides itself after 4 s unless it was already closed or replaced.
		mLocateView.postDelayed(() -> {
            if(mLocateView != null){
                hideLastWatchVideoView();
            }
        }, 4000);

		Analytics.getInstance().event("chipps", "refer:v_locate", "otherinfo:" + video.wid, "infoid:" + (mPlayList == null ? "" : mPlayList.id), "rseq:" + getReferSeq());
	}

	/**
	 * Detaches the overlay and clears the field, so the back button and the delayed hide see that
	 * it is gone.
	 */
	private void hideLastWatchVideoView(){
		((ViewGroup)this.getWindow().findViewById(android.R.id.content)).removeView(mLocateView);
		mLocateView = null;
	}

	/**
	 * 获取历史观看所在列表的位置
	 * @return
	 */
	private int getLocateVideoPos(){
		// Returns the list row of the card of type "v" whose wid equals last_watch_wid, offset by
		// the header count. Example: 1 header and a match at index 6 give 7. With no wid or no
		// match it returns the header count, the first card row.
		if(mPlaylistVideosContent == null || StringUtil.isNull(mPlaylistVideosContent.last_watch_wid)){
			return mListView.getHeaderViewsCount();
		}
		int cardCount = mAdapter.getList().size();
		for(int i = 0; i < cardCount; i ++){
			CardContent.Card card = mAdapter.getList().get(i);
			if("v".equals(card.ct) && card.video.wid.equals(mPlaylistVideosContent.last_watch_wid)){
				return (mListView.getHeaderViewsCount() + i);
			}
		}
		return mListView.getHeaderViewsCount();
	}

	@Override
	public void setNativeResponseByPosition(int position, IBaseAd responses) {
		if(!isFinishing()) {
			if(mBaiduAdMap == null) {
				mBaiduAdMap = new ArrayMap<>();
			}
			mBaiduAdMap.put(position, responses);
		}
	}

	@Override
	public IBaseAd getNativeResponseByPosition(int position) {
		return (mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) ? mBaiduAdMap.get(position) : null;
	}


	@Override
	public void keepPlSuccess() {
		setHeaderValue();
		showUpdateVideoDialog();
	}

	@Override
	public void delPlSuccess() {
		setHeaderValue();
	}

	/**
	 * 更新置顶趣单通知
	 */
	private void showUpdateVideoDialog(){
		if(isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("关注成功,需要更新时推送通知吗?");
		builder.setPositiveButton("需要", (dialog, which) -> setPinnedStatus(false));
		builder.setNegativeButton("不需要", null);
		builder.show();
	}

	/**
	 * Copies the liked, pinned and subscription flags from a broadcast playlist with the same id,
	 * then restyles the follow and bell buttons.
	 */
	private class PlChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_pl_attention_change".equals(intent.getAction())) {
				PlayList playList = (PlayList) intent.getSerializableExtra("extra_playlist");
				if (mPlayList != null && mPlayList.id != null && mPlayList.id.equals(playList.id)) {
					mPlayList.liked = playList.liked;
					mPlayList.isPinned = playList.isPinned;
					mPlayList.inSubFlow = playList.inSubFlow;
					updateLikedBtn(playList.liked);
				}
			}
		}

	}

	/**
	 * Registered only with the local broadcast manager and unregistered in onDestroy.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_pl_attention_change");
		mPlChangeReceiver = new PlChangeReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mPlChangeReceiver, intentFilter);
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses the last-watched overlay; only a second press leaves the screen.
		if(mLocateView != null){
			hideLastWatchVideoView();
		}else{
			if (mIsLikeChange) {
				setResult(Activity.RESULT_OK);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlChangeReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
