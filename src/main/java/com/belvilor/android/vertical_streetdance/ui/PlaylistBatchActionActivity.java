/*
 * Shows a playlist's videos for batch actions and loads them in pages of 20 from the playlist
 * videos endpoint. onCreate reads the playlist and a start/last position window from the intent,
 * then starts a default load. Pulling down requests the page before mStartPos, and scrolling to
 * the end requests the page after mLastPos. Each response is kept in mContent, added to the front
 * or back of the shared adapter list, and used to widen the position window and to show or hide
 * the list header and footer.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 快单批量操作界面
 *
 */
public class PlaylistBatchActionActivity extends BaseBatchActionActivity implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {
	
	/**
	 * Holds the latest response; onMore reads its playlist total to decide whether another page
	 * exists.
	 */
	private PlaylistVideosContent mContent;// 视频数据
	
	/**
	 * 启动快单批量操作界面
	 */
	public static void invoke(Activity context, PlayList playList,  int startPos, int lastPos,  int requestCode) {
		Intent intent = new Intent(context, PlaylistBatchActionActivity.class);
		intent.putExtra("extra_playlist", playList);
		intent.putExtra("startPos", startPos);
		intent.putExtra("lastPos", lastPos);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public String getRefer() {
		return "bd_qd";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_playlist_batch_action);
		
		getExtra();
		// Without a playlist no URL can be built, because generalUrl reads mPlayList.id.
		if (mPlayList == null) {
			finish();
			return;
		}
		
		initView();
		
		// 加载数据
		mStatusView.setLoadErrorListener(this);
		new RequestVideoDataTask(REQUEST_DEFAULT).start(PlaylistVideosContent.class);
	}
	
	private void getExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mPlayList = (PlayList) intent.getSerializableExtra("extra_playlist");
			mStartPos = intent.getIntExtra("startPos", 0);
			mLastPos = intent.getIntExtra("lastPos", 0);
		}
	}
	
	@Override
	public void onError() {
		// Retries the first load from the error view, so the list starts again from the server's
		// default position.
		new RequestVideoDataTask(REQUEST_DEFAULT).start(PlaylistVideosContent.class);
	}
	
	@Override
	public void onEmptyError() {
		new RequestVideoDataTask(REQUEST_DEFAULT).start(PlaylistVideosContent.class);
	}

	@Override
	public void onRefresh() {
		// A start position of 0 or less means the window already begins at the first video, so the
		// pull-down is closed with a toast instead of making a request.
		if (mStartPos <= 0) {
			mListView.setHideHeader();
			mListView.refreshComplete();
			CommonUtil.showToast(this, "已经是第一页了", Toast.LENGTH_SHORT);
			return;
		}
		new RequestVideoDataTask(REQUEST_PRE).start(PlaylistVideosContent.class);
	}

	@Override
	public void onMore() {
		mListView.setShowFooter();
		
		// Paging stops when no response has arrived yet, when the last position has reached the
		// playlist total, or when -1 marks the end.
		if (mContent == null || mContent.playlist == null
				|| mLastPos == mContent.playlist.total || mLastPos == -1) {
			mListView.loadMoreComplete();
			mListView.setHideFooter();
			return;
		}
		
		new RequestVideoDataTask(REQUEST_NEXT).start(PlaylistVideosContent.class);
	}
	
	/**
	 * 加载快单视频数据 Task
	 */
	private class RequestVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {
		
		private int mLoadType;// 加载类型 REQUEST_DEFAULT new, REQUEST_PRE refresh, REQUEST_NEXT more
		
		private RequestVideoDataTask(int loadType) {
			this.mLoadType = loadType;
		}
		
		@Override
		protected void onPreExecute() {
			if (mLoadType == REQUEST_DEFAULT) {
				showLoadStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			int start = 0;
			int size = 20;
			
			ParamBuilder pb = new ParamBuilder();
			pb.append("qdid", mPlayList.id);
			// For a previous page, the size is capped by mStartPos so the request never reaches
			// below index 0; e.g. mStartPos 12 gives size 12 and start max(0, 12-20) = 0, which
			// fetches videos 0 to 11.
			pb.append("size", mLoadType == REQUEST_PRE ? Math.min(size, mStartPos) : size);
			if (mLoadType == REQUEST_DEFAULT) {
				// The first load sends an empty start and lets the server choose the window.
				pb.append("start", "");
			} else if (mLoadType == REQUEST_PRE) {
				pb.append("start", Math.max(start, mStartPos - size));
			} else {
				// A next page starts at mLastPos, or at 20 when mLastPos is 0, which is the
				// intent's default.
				pb.append("start", mLastPos == 0? size : mLastPos);
			}
			pb.append("isMakeQudan", String.valueOf(mPlayList.makeQudan));
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_VIDEOS);
		}

		@Override
		protected void onAuthFailure(int status) {
		}

		@Override
		protected void onError(int status, VolleyError error) {
			// Only a failed first load clears the list and shows an error state; a failed page
			// load just closes the spinners.
			if (mLoadType == REQUEST_DEFAULT) {
				showLoadStatus(NetworkUtil.isConnected(mContext)? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			} else if (mLoadType == REQUEST_PRE) {
				mListView.refreshComplete();
			}
			mListView.loadMoreComplete();			
		}

		@Override
		protected void onSuccess(PlaylistVideosContent response) {
			mContent = response;
			if (mContent != null) {
				// Topics are saved whenever a response arrives, even one with no videos.
				Keeper.saveTopic(mContent.topics, false);
			}
			
			if (mLoadType == REQUEST_DEFAULT) {
				showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			} else if (mLoadType == REQUEST_PRE) {
				mListView.refreshComplete();
			} 
			
			mListView.loadMoreComplete();
			
			// An empty first load is treated like an error, and an empty next page hides the
			// footer because nothing more is expected.
			if (mContent == null || CommonUtil.isEmpty(mContent.videos)) {
				if (mLoadType == REQUEST_DEFAULT) {
					showLoadStatus(NetworkUtil.isConnected(mContext)? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
				} else if (mLoadType == REQUEST_NEXT)  {
					mListView.setHideFooter();
				}
				return;
			}
			
			fillData();
			
			setHeaderAndFooter();
			
			updateSelectStatus();
		}
		
		private void fillData() {
			if (mLoadType == REQUEST_PRE) {
				mAdapter.getList().addAll(0, mContent.videos);
				mAdapter.notifyDataSetChanged();
				// After items are added at the top, selecting index videos.size() keeps the row
				// that was first before in view instead of jumping to the top.
				mListView.setSelection(mContent.videos.size());
			} else {
				mAdapter.getList().addAll(mContent.videos);
				mAdapter.notifyDataSetChanged();
			}
			
			if (mLoadType == REQUEST_PRE) {
				// The window only grows; e.g. mLastPos 40 with last_pos 60 becomes 60, while a
				// last_pos of -1 is kept as the end marker.
				mStartPos = Math.min(mStartPos, mContent.start_pos);
			} else if (mLoadType == REQUEST_NEXT) {
				mLastPos = mContent.last_pos == -1? -1 : Math.max(mLastPos, mContent.last_pos);  
			} else {
				// The first load takes both positions from the server as they are.
				mStartPos = mContent.start_pos;
				mLastPos = mContent.last_pos;
			} 
		}
		
		private void setHeaderAndFooter() {
			// 刷新头部是否要显示
			if (mContent.start_pos < 0) {
				mListView.setHideHeader();
			} else {
				mListView.setShowHeader();
			}
			
			// 加载更多是否要显示
			if (mContent.last_pos == mContent.playlist.total || mContent.last_pos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}
		
	}
}
