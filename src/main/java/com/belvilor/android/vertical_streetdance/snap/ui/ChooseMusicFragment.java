/*
 * Shows one music category as a pull-to-refresh list with load-more paging, fetched from the
 * music-list endpoint. initView runs once, when the root view is first inflated, and fires the
 * first page request. Retries from the status view, pull-down and scroll-to-end all go through the
 * inner RequestData, which either replaces the adapter's list (type 1) or appends to it. The last
 * successful response is kept in mContent, and its last_pos drives the next start offset and
 * whether the footer stays shown.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class ChooseMusicFragment extends BaseFragment implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener{

    private String mCateId;
    private View mRootView;
	private HomeAdapter mAdapter; 
	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private ChooseSnapMusicActivity mActivity;
	private CardContent mContent;

	/**
	 * The category id travels in the arguments bundle so onAttach can read it back, even after the
	 * system recreates the fragment.
	 */
	public static ChooseMusicFragment getInstance(String cateId) {
		ChooseMusicFragment chooseMusicFragment = new ChooseMusicFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("cateId", cateId);
		chooseMusicFragment.setArguments(bundle);
		return chooseMusicFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to ChooseSnapMusicActivity as its host; the same reference
		// is the adapter's context and the context for network checks.
		mActivity = (ChooseSnapMusicActivity) activity;
		mCateId = getArguments().getString("cateId");
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// mAdapter is null until onCreateView has run, so a resume that comes before the view
		// exists does nothing.
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view and its list are built once per fragment instance and then reused, so a
		// page the pager rebuilds keeps its loaded cards and sends no new request.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_choose_music_view, null);
			initView();
		}

		// A reused root view may still be attached to the container it was last added to;
		// detaching it lets the caller add it again without an already-has-parent error.
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView() {
		mListView = (ScrollOverListView) mRootView.findViewById(R.id.lv_music_views);
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
		mAdapter = new HomeAdapter(mActivity, "");
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		new RequestData(1).start(CardContent.class);
	}

	@Override
	public void onError() {
		new RequestData(1).start(CardContent.class);
	}

	@Override
	public void onEmptyError() {
		new RequestData(1).start(CardContent.class);
	}

	@Override
	public void onRefresh() {
		new RequestData(1).start(CardContent.class);
	}

	@Override
	public void onMore() {
		// mContent is null until a page has loaded, and a last_pos of -1 marks the end of the
		// list; in both cases no further page is requested.
		if(mContent != null && mContent.last_pos!= -1) {
			new RequestData(2).start(CardContent.class);
		}
	}
	
	@Override
	public void refreshData() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private String getRefer() {
		return "music";
	}
	
	private class RequestData extends GsonRequestWrapper<CardContent> {

        // 1 = refresh, otherwise load more
        private int mLoadType;

        RequestData(int loadType){ 
        	mLoadType = loadType;
        }

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			// Load-more continues from the last response's last_pos, while a refresh, or any
			// request before the first success, starts at 0. For example, if the previous page
			// returned last_pos 40, a type-2 request asks for start=40 and size=20.
			if(mContent != null && mLoadType != 1) {
				paramBuilder.append("start", mContent.last_pos);
			} else {
				paramBuilder.append("start", 0);
			}
			paramBuilder.append("size", 20);
			if(StringUtil.isNotNull(mCateId)) {
				paramBuilder.append("cateId", mCateId);
			}
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_MUSIC_LIST);
		}

		@Override
		protected void onAuthFailure(int errCode) {
			// Both pull states are ended on every outcome, so the list never stays stuck showing a
			// refresh or load-more spinner.
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			// With a connection, the empty state appears only if no cards are shown yet. Without a
			// connection, the network-error state is set even when cards are already loaded.
			if (NetworkUtil.isConnected(mActivity)) {
				if(CommonUtil.isEmpty(mAdapter.getList())) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			} else {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onError(int errCode, VolleyError error) {
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			if (NetworkUtil.isConnected(mActivity)) {
				if(CommonUtil.isEmpty(mAdapter.getList())) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			} else {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent response) {
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			// A response counts as success only when it carries cards, and only then is mContent
			// replaced, so an empty load-more keeps the previous last_pos.
			if (response != null && !CommonUtil.isEmpty(response.cards)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				mContent = response;
				if(!CommonUtil.isEmpty(response.cards)) {
					if(mLoadType == 1) {
						mAdapter.setList(response.cards);
					} else {
						mAdapter.addAll(response.cards);
					}
					mAdapter.notifyDataSetChanged();
				}
				// The footer follows last_pos: -1 hides it, which matches the end-of-list check in
				// onMore.
				if(response.last_pos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			} else {
				// If a load-more returns no cards while cards are already shown, the list and the
				// status view are left as they are.
				if (NetworkUtil.isConnected(mActivity)) {
					if(CommonUtil.isEmpty(mAdapter.getList())) {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
					} else if (mLoadType == 1) {
						// An empty refresh clears the cards already shown before the error state
						// appears.
						mAdapter.clean();
						mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
					}
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
				}
			}
		}
	}
}
