/*
 * Shows the current video's playlist as a full-screen overlay list that pages through the playlist
 * in both directions. setPlayView must run first, because it inflates the layout and wires
 * listeners. showFullScreenPlayLists clears the list and starts a default load. Pull-down and
 * load-more gestures start LoadVideoDataTask requests for earlier or later pages. The task's
 * callbacks write the shared window bounds mStartPos and mLastPos and append or prepend rows to
 * the adapter. Tapping a row switches playback through the owning PlayView's activity, and tapping
 * the overlay background hides it.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class PlayListFullScreenView extends LinearLayout
		implements ScrollOverListView.OnPullDownListener, View.OnClickListener, LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener{
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private VideoAdapter mVideoAdapter;
	private PlayView mPlayView;
	/**
	 * Index of the first loaded video in the playlist; a value of 0 or less means no earlier page
	 * exists.
	 */
	private int mStartPos;
	/**
	 * Index just past the last loaded video; -1 or the playlist total means no later page exists.
	 */
	private int mLastPos;

	private final static int REQUEST_DEFAULT = 0x01;
	private final static int REQUEST_PRE = 0x02;
	private final static int REQUEST_NEXT = 0x03;
	private PlaylistVideosContent mPlaylistContent;
	private String mRefer;

	public PlayListFullScreenView(Context context) {
		super(context);
	}

	public PlayListFullScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlayListFullScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before any load or gesture, since every other method dereferences the views and
	 * adapter created here.
	 */
	private void initView(String refer) {
		inflate(getContext(), R.layout.include_playlist_full_screen_view, this);
		mRefer = refer;
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.slv_playlist);
		mVideoAdapter = new VideoAdapter(getContext(), refer);
		mListView.setAdapter(mVideoAdapter);
		mStatusView.setStatusBackgroudColor(getResources().getColor(R.color.transparent));
		//设置头部可见
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
		setOnClickListener(this);
	}

	/**
	 * initView runs before mPlayView is assigned, so the view is fully wired by the time any load
	 * reads the current video.
	 */
	public void setPlayView(PlayView playView) {
		initView(playView.getActivity().getRefer());
		mPlayView = playView;
	}

	/**
	 * The null check skips the reset when setPlayView has not run yet; the default load is still
	 * started.
	 */
	public void showFullScreenPlayLists(){
		if(mVideoAdapter != null){
			mVideoAdapter.clean();
			mVideoAdapter.notifyDataSetChanged();
			mListView.setHideFooter();
		}
		setVisibility(View.VISIBLE);
		new LoadVideoDataTask(REQUEST_DEFAULT).start();
	}

	@Override
	public void onRefresh() {
		// At the first page the header spinner is closed at once and a toast is shown instead of
		// issuing a request.
		if(mStartPos <= 0){
			mListView.setHideHeader();
			mListView.refreshComplete();
			CommonUtil.showToast("已经是第一页了");
		}else{
			new LoadVideoDataTask(REQUEST_PRE).start();
		}
	}

	@Override
	public void onMore() {
		mListView.setShowFooter();
		// Paging stops when nothing has loaded yet, or when the last position already equals the
		// playlist total or is -1.
		if(mPlaylistContent == null || mPlaylistContent.playlist == null ||
				mLastPos == mPlaylistContent.playlist.total || mLastPos == -1){
			mListView.loadMoreComplete();
			mListView.setHideFooter();
		}else{
			new LoadVideoDataTask(REQUEST_NEXT).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the overlay itself close it; row clicks go through onItemClick instead.
		if( v == this){
			mPlayView.hidePlayListView();
		}
	}

	protected void showLoadStatus(int status, String refer) {
		mStatusView.setStatus(status, refer);
	}

	@Override
	public void onError() {
		new LoadVideoDataTask(REQUEST_DEFAULT).start();
	}

	@Override
	public void onEmptyError() {
		new LoadVideoDataTask(REQUEST_DEFAULT).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Header rows shift adapter positions, so the header count is subtracted. A header tap
			// gives a negative index, whose exception is caught and logged.
			int pos = position - mListView.getHeaderViewsCount();
			Video video = mVideoAdapter.getList().get(pos);
			// Tapping the video that is already playing does nothing; otherwise the current
			// playback stops before the new video starts.
			if(!mPlayView.getActivity().isSameVideo(video)){
				mPlayView.getActivity().mPlayer.stopPlayVideo(false,true);
				mPlayView.getActivity().playVideos(video, position, mRefer, "flag_from_playlist_video");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * One network request for a page of playlist videos. Its load type selects the URL window and
	 * how the result merges into the list.
	 */
	class LoadVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {

		private int mLoadType;

		private LoadVideoDataTask(int loadType){
			this.mLoadType = loadType;
		}
		
		private void start(){
			this.start(PlaylistVideosContent.class);
		}

		@Override
		protected void onPreExecute(){
			// Only the initial load shows the loading state; paging loads rely on the list's own
			// header and footer spinners.
			if(mLoadType == REQUEST_DEFAULT){
				showLoadStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("qdid", mPlayView.getCurrentVideo() == null ? "" : mPlayView.getCurrentVideo().playlist);
			// A previous page never reaches before index 0. With mStartPos 35 the request is start
			// 15 with size 20; with mStartPos 8 it is start 0 with size 8.
			pb.append("size", mLoadType == REQUEST_PRE ? Math.min(20, mStartPos) : 20);
			if(mLoadType == REQUEST_DEFAULT){
				pb.append("start", "");
			}else if(mLoadType == REQUEST_PRE){
				pb.append("start", Math.max(0, mStartPos - 20));
			}else{
				// A next page starts at mLastPos, except that a last position of 0 is treated as
				// 20.
				pb.append("start", mLastPos == 0 ? 20 : mLastPos);
			}
			pb.append("wid", mPlayView.getCurrentVideo() == null ? "" : mPlayView.getCurrentVideo().wid);
			pb.append("fTitle", "true");
			pb.append("posByHistory", "false");
			pb.append("isMakeQudan", "false");
			pb.append("ignoreMakeQudan", "true");
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_VIDEOS);
		}

		@Override
		protected void onAuthFailure(int error) {
			showErrorStatus();
		}

		@Override
		protected void onError(int code, VolleyError volleyError) {
			showErrorStatus();
		}

		/**
		 * Only a failed default load clears the list and shows an error state: data error when
		 * connected and network error when offline. Paging failures only close their spinners.
		 * loadMoreComplete is called for every type.
		 */
		private void showErrorStatus(){
			if(mLoadType == REQUEST_DEFAULT){
				showLoadStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
				mVideoAdapter.clean();
				mVideoAdapter.notifyDataSetChanged();
			} else if(mLoadType == REQUEST_PRE){
				mListView.refreshComplete();
			}
			mListView.loadMoreComplete();

		}

		@Override
		protected void onSuccess(PlaylistVideosContent playlistVideosContent) {
			// The response is stored before branching, so onMore's later checks read this latest
			// page, even if it was empty.
			mPlaylistContent = playlistVideosContent;
			if( mPlaylistContent != null){
				Keeper.saveTopic(mPlaylistContent.topics, false);
			}
			if(mLoadType == REQUEST_DEFAULT){
				showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
			}else if(mLoadType == REQUEST_PRE){
				mListView.refreshComplete();
			}
			mListView.loadMoreComplete();
			// An empty default load clears the list into the data-error state. An empty next page
			// only hides the footer.
			if( mPlaylistContent != null && !CommonUtil.isEmpty(mPlaylistContent.videos)){
				fillData();
				setHeaderAndFooter();
			}else{
				if(mLoadType == REQUEST_DEFAULT){
					showLoadStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mRefer);
					mVideoAdapter.clean();
					mVideoAdapter.notifyDataSetChanged();
				} else if(mLoadType == REQUEST_NEXT) {
					mListView.setHideFooter();
				}
			}
			//刷新正在播放标题
			mVideoAdapter.setPlayVideo(mPlayView.getCurrentVideo());
		}

		private void fillData(){
			if(mLoadType == REQUEST_PRE){
				// Taking the minimum keeps mStartPos from moving forward if the server returns a
				// later start than already loaded.
				mStartPos = Math.min(mStartPos, mPlaylistContent.start_pos);
				mVideoAdapter.getList().addAll(0, mPlaylistContent.videos);
				mVideoAdapter.notifyDataSetChanged();
				// Jumps past the freshly prepended block so the rows the user was viewing stay in
				// place.
				mListView.setSelection(mPlaylistContent.videos.size());
			}else{
				if(mLoadType == REQUEST_NEXT) {
					// A server last_pos of -1 marks the end and is kept as -1. Otherwise the
					// window only grows, through the max with the old value.
					mLastPos = mPlaylistContent.last_pos != -1 ? Math.max(mLastPos, mPlaylistContent.last_pos) : -1;
				}else{
					mStartPos = mPlaylistContent.start_pos;
					mLastPos = mPlaylistContent.last_pos;
					// The delay gives the list time to lay out the new rows before scrolling to
					// the playing video.
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.smoothScrollToPosition(getCurVideoPos());
						}
					}, 500);
				}
				mVideoAdapter.getList().addAll(mPlaylistContent.videos);
				mVideoAdapter.notifyDataSetChanged();
			}
		}

		private void setHeaderAndFooter(){
			// A negative start position hides the pull-down header, since no earlier page exists.
			if(mPlaylistContent.start_pos < 0) {
				mListView.setHideHeader();
			}else{
				mListView.setShowHeader();
			}

			if(mPlaylistContent.last_pos == mPlaylistContent.playlist.total || mPlaylistContent.last_pos == -1) {
				mListView.setHideFooter();
			}else{
				mListView.setShowFooter();
			}
		}
	}

	/**
	 * Returns the playing video's index in the loaded list, or 0 if it is absent or the list is
	 * empty. Indices from 2 up to the next-to-last are nudged one further. In a 10-item list,
	 * index 4 gives 5, index 9 stays 9, and index 1 stays 1.
	 */
	protected int getCurVideoPos(){
		int position  = 0;
		int pos = 0;
		if(mVideoAdapter != null && !CommonUtil.isEmpty(mVideoAdapter.getList())){
			position = mVideoAdapter.getList().indexOf(mPlayView.getCurrentVideo());
			pos = position < 0 ? 0 : position;
			if(pos >= 2 && pos < mVideoAdapter.getList().size() - 1){
				pos++;
			}
		}

		return pos;
	}
}
