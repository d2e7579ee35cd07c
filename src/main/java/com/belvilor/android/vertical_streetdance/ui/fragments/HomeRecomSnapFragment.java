/*
 * Shows a recommended-video feed in a pull-to-refresh staggered grid with a banner header, loaded
 * page by page from the home recommendation endpoint. Every load goes through the inner request
 * task: load type 1 replaces the list, and any other type appends from the cursor kept in
 * mContent, the response of the previous successful load. The first load starts either in
 * onCreateView, when the fragment is already visible, or on the first visible setUserVisibleHint.
 * The shared isSetVisibleHintLoaded flag keeps these two paths from both firing. Scroll-direction
 * callbacks hide or show a create button, which leads to material selection after SDK and login
 * checks.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.etsy.android.grid.ExtendableListView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import pulltorefresh.library.PullToRefreshBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

/**
 * 主页 推荐
 */
public class HomeRecomSnapFragment extends BaseAdFragment implements LoadStatusView.OnLoadErrorListener,
		PullToRefreshBase.OnRefreshListener, ExtendableListView.OnMoveTouchListener, View.OnClickListener {

	/**
	 * Category read from the arguments; it may be null, in which case the refer becomes phome_snap
	 * and the tpos, refer and childTip parameters are left out of the request.
	 */
	private Category mCat;

	private BaseActivity mActivity;

	private BannerView mBannerView;

	private ImageView mCreateSnapIv;

	private LoadStatusView mStatusView;

	private HomeAdapter mHomeAdapter;

	private PullToRefreshStaggeredGridView mListView;

	/**
	 * Last successful response; its last_pos is the paging cursor for load-more and decides what
	 * setFooter passes to the grid.
	 */
	private CardContent mContent;

	//工厂方法
	public static HomeRecomSnapFragment getInstance(Category cat) {
		// The category travels in the arguments so that a re-created fragment still has it;
		// onCreate reads it back under the same key.
		HomeRecomSnapFragment fragment = new HomeRecomSnapFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("category", cat);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
		mActivity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCat = (Category) getArguments().getSerializable("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused across onCreateView calls, so it must be detached
		// from any old parent before it is returned to a new container.
		if (mRootView == null) {
			initView();
		}
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			// 把此mRootView从container中移除
			parentView.removeView(mRootView);
		}

		//首次打开
		if (getUserVisibleHint()) {
			// Setting the flag here stops setUserVisibleHint from starting a second full load for
			// the same display.
			new LoadDataTask(1).start();
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//滑动过程中可能会被调用多次,屏蔽第二次之后的重复调用
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			// isVisible() is false until the view is attached, so hints that arrive earlier are
			// left to onCreateView.
			new LoadDataTask(1).start();
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView() {
		mRootView = View.inflate(mActivity, R.layout.include_home_recommend_snap, null);

		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mListView = (PullToRefreshStaggeredGridView) mRootView.findViewById(R.id.v_stagger_grid_view);
		mHomeAdapter = new HomeAdapter(mActivity, getFragmentRefer(), this);
		mCreateSnapIv = (ImageView) mRootView.findViewById(R.id.iv_create_snap);
		mBannerView = new BannerView(mActivity, getFragmentRefer(), "");
		mListView.addHeaderView(mBannerView);
		mListView.setAdapter(mHomeAdapter);

		mListView.setOnRefreshListener(this);
		mStatusView.setLoadErrorListener(this);

		mCreateSnapIv.setOnClickListener(this);

		// The scroll callbacks that toggle the create button are only registered when this check
		// passes; otherwise the button is hidden and onMoveUp and onMoveDown are never triggered
		// by this grid.
		if (AppManagerUtil.isWaquApp()) {
			mListView.setOnTouchMoveListener(this);
		} else {
			mCreateSnapIv.setVisibility(View.GONE); //非自有应用隐藏相关入口
		}
	}

	/**
	 * Example: a category whose cid is 7 gives phome_7, and no category gives phome_snap; the
	 * value is used as the analytics refer and is passed to the adapter, banner, status view and
	 * login screen.
	 */
	public String getFragmentRefer() {
		return "phome_" + (mCat == null ? "snap" : mCat.cid);
	}

	/**
	 * Logs the page start with the switch type, info and sequence, then restarts the banner
	 * through the no-argument overload.
	 */
	public void onFragmentResume(String switchType, String info, long resq) {
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "info:" + info, "ptype:" + switchType, "rseq:" + resq);
		onFragmentResume();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (mBannerView != null) {
			mBannerView.startRoll();
		}
	}

	@Override
	public void onFragmentResume(long rseq) {
		super.onFragmentResume(rseq);
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "rseq:" + rseq);

		if (mBannerView != null) {
			mBannerView.startRoll();
		}
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if (mBannerView != null) {
			mBannerView.stopRoll();
		}
	}

	@Override
	public void refreshData() {
		// An empty list gets a direct full load; a list that already has items triggers the grid's
		// pull-down refresh instead.
		if (mRootView != null && mHomeAdapter != null) {
			if (mHomeAdapter.getCount() == 0) {
				new LoadDataTask(1).start(CardContent.class);
			} else {
				mListView.setPullDownRefresh();
			}
		}
	}

	@Override
	public void onError() {
		// A retry from the status view's error state is always a full reload.
		new LoadDataTask(1).start();
	}

	@Override
	public void onEmptyError() {
		new LoadDataTask(1).start();
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh replaces the list (type 1), while onMore appends from last_pos (type
		// 2).
		new LoadDataTask(1).start();
	}

	@Override
	public void onMore() {
		new LoadDataTask(2).start();
	}

	@Override
	public void onMoveUp() {
		// The animation is loaded from the activity, so nothing happens once it is gone or
		// finishing.
		if (null == mActivity || mActivity.isFinishing()) {
			return;
		}

		// The animation runs only when visibility actually changes, so repeated move events do not
		// restart it.
		if (mCreateSnapIv.getVisibility() == View.VISIBLE) {
			mCreateSnapIv.clearAnimation();
			mCreateSnapIv.setAnimation(AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_hide_switch_image));
			mCreateSnapIv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMoveDown() {
		if (null == mActivity || mActivity.isFinishing()) {
			return;
		}

		if (mCreateSnapIv.getVisibility() == View.GONE) {
			mCreateSnapIv.clearAnimation();
			mCreateSnapIv.setAnimation(AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_show_switch_image));
			mCreateSnapIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mCreateSnapIv) {
			startCreate();
		}
	}

	private void startCreate() {
		// Editing needs ICS or later; older devices only get a toast.
		if (!SdkLevelUtil.isICSOrLater()) {
			CommonUtil.showToast("您的设备暂不支持剪辑功能");
			return;
		}
		// A logged-out user goes to login when online and gets a no-network toast when offline; in
		// both cases material selection is not opened.
		if (!Session.getInstance().isLogined()) {
			if (NetworkUtil.isConnected(mActivity)) {
				LoginControllerActivity.invoke(mActivity, 0, getFragmentRefer(), mActivity.getString(R.string.login_tip_upload_video), "clive");
			} else {
				CommonUtil.showToast(mActivity, mActivity.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			}
			return;
		}

		ChooseMaterialActivity.invoke(mActivity, getFragmentRefer(), "");
	}

	/**
	 * 查询视频列表数据
	 */
	private class LoadDataTask extends GsonRequestWrapper<CardContent> {

		/**
		 * 1 means a full load that replaces the list; any other value appends from the saved
		 * cursor.
		 */
		private int mLoadType;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		public void start() {
			super.start(CardContent.class);
		}

		@Override
		protected void onPreExecute() {
			// The loading indicator appears only over an empty list, so refreshes and load-more
			// keep the current items on screen.
			if (mHomeAdapter != null && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer());
			}
		}

		@Override
		protected String generalUrl() {
			// Example: a load-more with last_pos 40 and a category at tab index 1 sends size=20,
			// start=40, topicSize=4, tpos=1, lastTime, refer and withOp=1; with no previous
			// response, start is omitted.
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			if (mContent != null && mLoadType != 1) {
				pb.append("start", mContent.last_pos);
			}
			pb.append("topicSize", 4);
			// The tab position is sent only when a category was passed.
			if (mCat != null) {
				pb.append("tpos", mCat.indexOfCategoryTab);
			}
			pb.append("lastTime", PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", ""));
			if (mCat != null) {
				pb.append("refer", mCat.cid);
				// childTip is requested only for cid "2": in the general profile when the launch
				// count is at most 3 and the switch count is below 2, and in general_child when
				// the show count is at most 3. Missing prefs default to 1, 0 and 0, so a fresh
				// install qualifies in both profiles.
				boolean needTip = false;
				if ("2".equals(mCat.cid)) {
					if (!PrefsUtil.getProfile().equals("general_child")) { // 常规模式
						if (PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) <= 3 &&
								PrefsUtil.getCommonIntPrefs("flag_switch_child_count", 0) < 2) {
							needTip = true;
						}
					} else { // 儿童模式
						if (PrefsUtil.getCommonIntPrefs("flag_switch_show_child_count", 0) <= 3) {
							needTip = true;
						}
					}
				}

				if (needTip) {
					pb.append("childTip", "true");
				}
			}

			pb.append("withOp", "1");

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// The pull indicator is ended whatever the outcome.
			mListView.onRefreshComplete();
			// The error status only replaces an empty list on a full load; a failed load-more or
			// refresh keeps existing items. STATUS_EMPTY is shown when connected, otherwise
			// STATUS_NET_ERROR.
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// Handled the same way as onAuthFailure.
			mListView.onRefreshComplete();
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent response) {
			// Stored first so that setFooter and the next load-more read this page's cursor; a
			// null response clears it, so the next load-more sends no start.
			mContent = response;
			mListView.onRefreshComplete();
			setFooter();
			// STATUS_COMPLETION is set on every successful full load, before the emptiness check
			// below may set STATUS_EMPTY.
			if (mLoadType == 1) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer());
			}

			if (response != null && !CommonUtil.isEmpty(response.topics)) {
				// Topics are saved only when the response contains some.
				Keeper.saveTopic(mContent.topics, true);
			}

			if (response != null && !CommonUtil.isEmpty(response.cards)) {
				if (mLoadType == 1) {
					// The banner changes only on a full load: with no op entries it is hidden,
					// otherwise it gets the new list and starts rolling again.
					if (mBannerView != null) {
						if (CommonUtil.isEmpty(mContent.op)) {
							mBannerView.hideBanner();
						} else {
							mBannerView.setBannerList(mContent.op);
							mBannerView.startRoll();
						}
					}
				}
				if (mLoadType == 1) {
					// Clearing the ad map first means a full load passes an ad count of 0 to the
					// ad helper, while load-more passes the current count.
					mBaiduAdMap.clear();
					mHomeAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true,
							mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(),
							mContent.flowPage));
				} else {
					mHomeAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false,
							mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(),
							mContent.flowPage));
				}
				mHomeAdapter.notifyDataSetChanged();
			} else {
				// An empty full load clears the list and shows STATUS_EMPTY; an empty load-more leaves
				// the current items untouched.
				if (mLoadType == 1) {
					mHomeAdapter.clean();
					mHomeAdapter.notifyDataSetChanged();

					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer());
				}
			}
		}

		private void setFooter() {
			// A last_pos of -1 selects setNoMoreLoad(false); any other value, or no response,
			// selects true.
			if (mContent != null && mContent.last_pos == -1) {
				mListView.setNoMoreLoad(false);
			} else {
				mListView.setNoMoreLoad(true);
			}
		}
	}
}
