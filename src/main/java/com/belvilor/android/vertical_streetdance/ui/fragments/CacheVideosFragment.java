/*
 * The "downloaded" tab of download management. getInstance stores an rseq in the arguments, and
 * onCreate reads it back for page analytics on resume. The first onCreateView builds the list and
 * loads the downloaded videos from ZeromVideoDao. The same view is reused later. Pull-to-refresh
 * reloads from the database, and load-more does nothing because the whole list is read at once. An
 * empty result hides the list and shows CacheStatusView instead.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CacheStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理-已下载
 */
public class CacheVideosFragment extends BasePlayFragment implements ScrollOverListView.OnPullDownListener {

	/**
	 * 已下载 adapter
	 */
	public VideoAdapter mAdapter;
	/**
	 * This list has its own field and is separate from any list a superclass holds.
	 */
	private ScrollOverListView mListView;
	private CacheStatusView mLoadStatusView;
	private View mRootView;

	private long mRseq;

	@Override
	public Video getPlayNexter() {
		return null;
	}

	@Override
	public List<CardContent.Card> getRecommVideos() {
		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the tab becomes visible and the empty-state view is showing, changeStatus is asked
		// to update it.
		if (isVisibleToUser && mLoadStatusView != null
				&& mLoadStatusView.getVisibility() == View.VISIBLE) {
			mLoadStatusView.changeStatus();
		}
	}

	/**
	 * Create the fragment through this method. onCreate reads the "rseq" argument and would fail
	 * if no arguments were set.
	 */
	public static CacheVideosFragment getInstance(long rseq) {
		CacheVideosFragment fragment = new CacheVideosFragment();
		Bundle args = new Bundle(1);
		args.putLong("rseq", rseq);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onFragmentResume(){
		super.onFragmentResume();
		// Each resume reports the page with the fixed refer "pzerom" and the rseq from the
		// arguments.
		Analytics.getInstance().onPageStart("refer:pzerom", "rseq:" + mRseq);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRseq = getArguments().getLong("rseq");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view and loads data. Later calls reuse the existing view
		// without reloading.
		if (mRootView == null) {
			initView();
			loadData();
		}
		
		// The reused view is detached from its previous parent, because a view can have only one
		// parent.
		ViewGroup vg = (ViewGroup) mRootView.getParent();
		if (vg != null) {
			vg.removeView(mRootView);
		}
		
		return mRootView;
	}
	
	private void initView() {
		mRootView = View.inflate(getActivity(), R.layout.layer_cache_video, null);
		mLoadStatusView = (CacheStatusView) mRootView.findViewById(R.id.lsv_context);
		mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
		mAdapter = new VideoAdapter(getActivity(), "pzerom");
		// The adapter is given the list view before setAdapter.
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
	}
	
	
	public void loadData() {
		List<Video> videos = new ArrayList<Video>();
		// Each ZeromVideo is added to a plain Video list, so showData and the adapter work with
		// Video.
		List<ZeromVideo> zVideos = DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true);
        videos.addAll(zVideos);
		showData(videos);
	}
	
	private void showData(List<Video> videos){
		// The pull-to-refresh state is ended first, so the spinner stops even when the result is
		// empty.
		mListView.refreshComplete();
		if(CommonUtil.isEmpty(videos)){
			mListView.setVisibility(View.GONE);
			mLoadStatusView.setVisibility(View.VISIBLE);
			// The adapter is cleared on empty input so rows from an earlier load are not kept.
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
		}else{
			mLoadStatusView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.setList(videos);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// After destroy, mAdapter is null.
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh rereads the database, which picks up downloads finished since the last load.
		loadData();
	}

	@Override
	public void onMore() {
	}
}
