/*
 * Shows a list of recommended live cards under a rolling banner header, fetched page by page from
 * the HOME_RECOMM endpoint with ad cards mixed in. getInstance puts rseq and the category into
 * arguments, and onCreate reads them back. The first page loads once, from onCreateView or
 * setUserVisibleHint, whichever sees the fragment visible first. requestLoadData runs a
 * LoadLiveData request, which either replaces the adapter list (type 1) or appends to it (type 2).
 * The last response is kept in mContent, and its last_pos drives paging and the footer, while
 * isLoading stops refreshData from starting a second request mid-flight.
 */
package com.belvilor.android.vertical_streetdance.live.txy.recomment_live;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.MainLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseAdFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;

public class RecomLiveFragment extends BaseAdFragment implements LoadStatusView.OnLoadErrorListener,ScrollOverListView.OnPullDownListener, View.OnClickListener{

	private LoadStatusView mStatusView;
	private MainLiveActivity mActivity;
	public Category mCat;
	public String info;
	private QuickReturnListView mListView;
	private HomeAdapter mAdapter;
	private CardContent mContent;
	public boolean isLoading;
	public long mRseq;
	private BannerView mBannerView;
	public boolean isPullRefresh = true;
	
	/**
	 * Arguments are the only way rseq and the category reach onCreate, so a fragment created
	 * without this factory has null arguments and fails in onCreate.
	 */
	public static RecomLiveFragment getInstance(long rseq, Category cat) {
		RecomLiveFragment baseFragment = new RecomLiveFragment();
		Bundle args = new Bundle(2);
		args.putLong("rseq", rseq);
		args.putSerializable("category", cat);
		baseFragment.setArguments(args);
		return baseFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainLiveActivity, or this cast throws ClassCastException.
		this.mActivity = (MainLiveActivity) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRseq = getArguments().getLong("rseq");
		mCat = (Category) getArguments().getSerializable("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation, so initView runs once per fragment
		// instance.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.layer_home, null);
			initView();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A kept view may still be attached to its old container, and a view with a parent cannot
		// be returned for adding again.
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// Setting the flag here stops setUserVisibleHint from loading the same first page a second
		// time.
		if (getUserVisibleHint()) {
			requestLoadData(1);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view exists, so a hint that arrives earlier loads nothing
		// and onCreateView handles it instead.
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			requestLoadData(1);
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void onFragmentResume(String preType, String info, long rseq) {
		// info must be set before getFragmentRefer runs, because it picks the refer when there is
		// no category.
		mRseq = rseq;
		this.info = info;
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "info:" + info, "ptype:" + preType, "rseq:" + rseq);
		onFragmentResume();
	}

	@Override
	public void onFragmentResume() {
		// The banner exists only after initView, so this guards calls that arrive before the view
		// is built.
		if (isExist() && mBannerView != null) {
			mBannerView.startRoll();
		}
		super.onFragmentResume();
	}
	
	@Override
	public void onFragmentPause() {
		if (isExist() && mBannerView != null) {
			mBannerView.stopRoll();
		}
		super.onFragmentPause();
	}
	
	private void initView() {
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

		mListView = (QuickReturnListView) mRootView.findViewById(R.id.home_list);
		mBannerView = new BannerView(mActivity, getFragmentRefer(), mCat == null ? "" : mCat.cid);
		mListView.addHeaderView(mBannerView);
		// The banner rolls only while its header is on screen.
		mListView.setViewVisibleChangeListener(mBannerView, new QuickReturnListView.OnViewVisibleChangeListener() {
			
			@Override
			public void onViewVisibleChange(boolean show) {
				if (show) {
					mBannerView.startRoll();
				} else {
					mBannerView.stopRoll();
				}
			}
		});
		mAdapter = new HomeAdapter(mActivity, getFragmentRefer(), this);
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		// Only category "3" gets a 10dp gap between items, converted to pixels.
		if (mCat != null && "3".equals(mCat.cid)) {
			mListView.setDividerHeight(ScreenUtil.dip2px(mActivity, 10.0f));
		}
	}
	/**
	 * @param type 1刷新 2多页
	 */
	public void requestLoadData(int type) {
		LoadLiveData loadHomeData = new LoadLiveData(type);
		loadHomeData.start(CardContent.class);
	}
	
	@Override
	public void refreshData() {
		// Does nothing before the view exists or while a request is running.
		if (mRootView == null || isLoading) return;
		// Clearing the flag makes the next onRefresh skip the pull-refresh event, since this
		// refresh was not started by the user.
		isPullRefresh = false;
		Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
		if (mAdapter != null) {
			if(mAdapter.getCount() == 0){
				requestLoadData(1);
			}else{
				mListView.update2RefreshStatus();
			}
		}
	}
	
	public boolean isExist() {
		return mRootView != null;
	}

	@Override
	public void onError() {
		requestLoadData(1);
	}

	@Override
	public void onEmptyError() {
		requestLoadData(1);
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
		// onRefresh logs only user pulls, sending "2" as referCid when there is no category, and
		// then re-arms the flag.
		if (isPullRefresh) {
			Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:0", "referCid:" + (mCat == null ? "2" : mCat.cid));
		}
		isPullRefresh = true;
	}

	@Override
	public void onMore() {
		// The next page is requested only when the list has items and the last response exists
		// with last_pos not -1; -1 marks the end of the data.
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.last_pos != -1) {
			mListView.setShowFooter();
			requestLoadData(2);
		}
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	private String getFragmentRefer() {
		// Order of choice: category cid, then info, then "plive_tab". For example, with no
		// category and info "5", the result is getReferByCid("5").
		return mCat == null ? (StringUtil.isNull(info) ? "plive_tab" : getReferByCid(info)) : getReferByCid(mCat.cid);
	}
	
	/**
	 * For example, cid "7" gives "plive_tab_7". Only launch page "3" with cid "5", or launch page
	 * "4" with cid "livedraft", goes through getLaunchLandRefer.
	 */
	private String getReferByCid(String cid) {
		String refer = "";
		if (StringUtil.isNull(cid)) {
			refer = "plive_tab";
		} else {
			String startPage = LaunchLandUtil.getLaunchPage();
			if (startPage.equals("3") && "5".equals(cid)) {
				refer = LaunchLandUtil.getLaunchLandRefer("plive_tab_" + cid);
			} else if (startPage.equals("4") && "livedraft".equals(cid)) {
				refer = LaunchLandUtil.getLaunchLandRefer("plive_tab_" + cid);
			} else {
				refer = "plive_tab_" + cid;
			}
		}
		return refer;
	}
	
	private class LoadLiveData extends GsonRequestWrapper<CardContent> {
		private int loadType = 2;
		
		/**
		 * @param loadType 1刷新 2多页
		 * */
		public LoadLiveData(int loadType) {
			this.loadType = loadType;
		}
		
		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			// A refresh leaves out start so the server returns the first page, while type 2
			// continues from the previous response's last_pos; each page asks for 20 items.
			if (mContent != null && loadType != 1) {
				builder.append("start", mContent.last_pos);
			}
			builder.append("withOp", "1");
			if (mCat != null) {
				builder.append("refer", mCat.cid);
			}
			
			builder.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
		}

		@Override
		protected void onPreExecute() {
			// Cleared again in onSuccess, onError and onAuthFailure.
			isLoading = true;
			if (loadType == 1) {
				// The loading status shows only over an empty list, so a refresh over existing
				// cards keeps them visible.
				if(mAdapter.getCount() == 0){
					if(mBannerView != null){
						mBannerView.hideBanner();
					}
					mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, "plive_tab");
				}
				mListView.setHideFooter();
			}
		}

		@Override
		protected void onAuthFailure(int errorType) {
			isLoading = false;
		}

		@Override
		protected void onError(int errorType, VolleyError error) {
			// Either indicator may be active, since a failed request can be a refresh or a
			// load-more.
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, "plive_tab");
			isLoading = false;
			mListView.setHideFooter();
			// After the completion status is set, an empty first page is switched to the empty or
			// network-error status depending on whether the network is connected.
			if (loadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, "plive_tab");
			}
		}

		@Override
		protected void onSuccess(CardContent respObj) {
			// A null response is stored too, which blocks onMore until a later request succeeds.
			mContent = respObj;
			isLoading = false;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (loadType == 1) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, "plive_tab");
			}
			// The page counts as empty only when both cards and banner items are missing, so
			// banner items alone still fill the page.
			if ((mContent == null || CommonUtil.isEmpty(mContent.cards)) && (mContent == null || CommonUtil.isEmpty(mContent.op))) {// 空白页面
				setEmptyView();
				return;
			}
			
			// The banner is set or hidden only on a refresh, and later pages leave it as is.
			if (loadType == 1 && mBannerView != null) {
				if(CommonUtil.isEmpty(mContent.op)){
					mBannerView.hideBanner();
				}else{
					mBannerView.setBannerList(mContent.op);
				}
			}
			
			if (!CommonUtil.isEmpty(mContent.topics)) {
				Keeper.saveTopic(mContent.topics, true);
			}
			
			mAdapter.setReferCid(mCat == null ? "" : mCat.cid);
			if (loadType == 1) {
				// A refresh clears the ad map so ad insertion starts again from a count of 0;
				// appends pass the current map size so placement continues from the ads already
				// inserted.
				mBaiduAdMap.clear();
				mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mAdapter
						, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
			} else {
				mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mAdapter
						, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
			}
			mAdapter.notifyDataSetChanged();
			setFooter();
		}

		private void setEmptyView() {
			mListView.setHideFooter();
			// An empty later page only hides the footer and keeps the cards already shown; the
			// empty status appears only for an empty first page.
			if (loadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, "plive_tab");
			}
		}
		
		private void setFooter() {
			// last_pos of -1 is the same end marker that onMore checks before asking for more.
			if (mContent.last_pos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}
	}

}
