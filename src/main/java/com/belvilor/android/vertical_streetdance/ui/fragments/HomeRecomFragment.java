/*
 * Shows a paged feed of recommended cards for one category, with a rolling banner as the list
 * header and a status overlay for loading, empty and offline states. The fragment takes its
 * sequence number and category from arguments, inflates its view once and keeps it, and starts the
 * first load when the page first becomes visible. LoadDataTask builds the request from the
 * category, preferences and the last response. On success it stores that response in mContent,
 * whose last_pos drives paging. First loads (type 1) replace the list and banner, and later loads
 * (type 2) append cards. isLoading and isPullRefresh are shared between the task callbacks and the
 * refresh handlers.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;

public class HomeRecomFragment extends BaseAdFragment  implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener, View.OnClickListener {

    /**
     * Set from arguments in onCreate, then overwritten by onFragmentResume(String, String, long),
     * which also logs it on page start.
     */
    public long mRseq;

    /**
     * May be null, so callers fall back to "" for the cid, "2" for referCid and "phome" for the
     * refer string.
     */
    public Category mCat;
    /**
     * 参考渠道
     */
    public String info;
    /**
     * Set true in onPreExecute and false in every completion callback; refreshData does nothing
     * while it is true.
     */
    public boolean isLoading;
    /**
     * refreshData clears this so the next onRefresh skips the pull-refresh (ntype 0) event;
     * onRefresh always sets it back to true.
     */
    public boolean isPullRefresh = true;
    /**
     * Last successful response; its last_pos of -1 means there are no more pages, and onMore reads
     * it to decide whether to page.
     */
    private CardContent mContent;
    private BannerView mBannerView;
    private UserRecommendActivity mActivity;

    private QuickReturnListView mListView;
    private HomeAdapter mAdapter;
    private LoadStatusView mStatusView;
    /**
     * Only this factory fills the arguments that onCreate reads, so creating the fragment another
     * way leaves getArguments() null.
     */
    public static HomeRecomFragment getInstance(long rseq, Category category) {
        HomeRecomFragment fragment = new HomeRecomFragment();
        Bundle arguments = new Bundle(2);
        arguments.putLong("rseq", rseq);
        arguments.putSerializable("category", category);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a UserRecommendActivity, or the cast throws; later code calls
        // initSearchSuggest on it.
        mActivity = (UserRecommendActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
        mCat = (Category) getArguments().getSerializable("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view survives view recreation, so initView and its listener wiring run once per
        // fragment instance.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.layer_home, null);
            initView();
        }

        // A reused view may still be attached to its old container, and Android refuses to add a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // Loads at once only if already visible; otherwise setUserVisibleHint starts the load, and
        // isSetVisibleHintLoaded keeps it to one first load.
        if (getUserVisibleHint()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }

        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so a hint that arrives earlier is left
        // for onCreateView to handle.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onFragmentResume(String switchType, String info, long rseq) {
        this.mRseq = rseq;
        // Stored before logging because getFragmentRefer falls back to info when there is no
        // category.
        this.info = info;

        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(true), "info:" + info, "ptype:" + switchType, "rseq:" + rseq);
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        // The banner exists only after initView, so both the root-view check and the null check
        // guard calls made before the view is created.
        if (isExist()) {
            if (mBannerView != null) {
                mBannerView.startRoll();
            }
        }
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        if (isExist()) {
            if (mBannerView != null) {
                mBannerView.stopRoll();
            }
        }

        super.onFragmentPause();
    }

    private void initView() {
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (QuickReturnListView) mRootView.findViewById(R.id.home_list);
        // The banner takes the show-variant refer and the category id ("" without a category),
        // then becomes the list header.
        mBannerView = new BannerView(mActivity, getFragmentRefer(true), mCat == null ? "" : mCat.cid);
        mListView.addHeaderView(mBannerView);

        // Rolling follows the header's on-screen visibility, so the banner stops when scrolled
        // away and resumes when it returns.
        mListView.setViewVisibleChangeListener(mBannerView, new QuickReturnListView.OnViewVisibleChangeListener() {
            @Override
            public void onViewVisibleChange(boolean visible) {
                if (visible) {
                    mBannerView.startRoll();
                } else {
                    mBannerView.stopRoll();
                }
            }
        });

        /**
         * 初始化列表
         */
        mAdapter = new HomeAdapter(mActivity, getFragmentRefer(true), this);
        mAdapter.setAbsView(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();

        /**
         * 设置事件监听
         */
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);

        // Only category "3" gets 10dp gaps between items, converted from dip to pixels for the
        // device.
        if (mCat != null && "3".equals(mCat.cid)) {
            mListView.setDividerHeight(ScreenUtil.dip2px(mActivity, 10));
        }
    }

    /**
     * Type 1 is a first load or refresh, type 2 loads more; each call sends a new request and does
     * not check isLoading itself.
     */
    public void requestLoadData(int type) {
        new LoadDataTask(type).start(CardContent.class);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        // With an empty list this runs a full first load with the loading overlay; otherwise it
        // only asks the list to show its refresh state and logs ntype 2.
        if (mRootView != null && !isLoading) {
            isPullRefresh = false;
            Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(true), "ntype:" + 2);
            if (mAdapter != null) {
                if (mAdapter.getCount() == 0) {
                    requestLoadData(1);
                } else {
                    mListView.update2RefreshStatus();
                }
            }
        }
    }

    public boolean isExist() {
        return mRootView != null;
    }

    @Override
    public void onError() {
        // Retrying after an error overlay always restarts from the first page.
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    /**
     * 刷新操作
     */
    @Override
    public void onRefresh() {
        // The request starts before the event is logged, and the event carries referCid "2" when
        // there is no category.
        requestLoadData(1);
        if (isPullRefresh) {
            Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(true), "ntype:" + 0,
                    "referCid:" + (mCat == null ? "2" : mCat.cid));
        }
        isPullRefresh = true;
    }

    /**
     * 加载更多
     */

    @Override
    public void onMore() {
        // Paging needs a non-empty list and a last response that did not end with last_pos -1; the
        // footer is shown before the request goes out.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mContent != null && mContent.last_pos != -1) {
                mListView.setShowFooter();
                requestLoadData(2);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    private class LoadDataTask extends GsonRequestWrapper<CardContent> {
        // 1: 首次加载, 2: 加载更多
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            super();
            this.mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Each page asks for 20 cards and 4 topics.
            pb.append("size", 20);
            pb.append("topicSize", 4);
            if (mCat != null) {
                pb.append("tpos", mCat.indexOfCategoryTab);
            }

            // A first load leaves out start so the server returns the first page, while a more
            // load continues from the previous last_pos.
            if (mContent != null && mLoadType != 1) {
                pb.append("start", mContent.last_pos);
            }

            // If getUserInfo throws IllegalUserException, lastTime is left out and the error is
            // logged, and the request still goes out.
            try {
                Session.getInstance().getUserInfo();
                pb.append("lastTime", PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", ""));
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }

            if (mCat != null) {
                pb.append("refer", mCat.cid);

                // Only category "2" can add childTip. For example, with a profile other than
                // general_child, a launch count of 2 and a switch count of 1, 2 <= 3 and 1 < 2
                // make it true; under general_child a show count of 4 makes it false.
                boolean showChildTip = false;
                if ("2".equals(mCat.cid)) {
                    if (!PrefsUtil.getProfile().equals("general_child")) {
                        showChildTip = PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) <= 3 && PrefsUtil.getCommonIntPrefs("flag_switch_child_count", 0) < 2;
                    } else {
                        showChildTip = PrefsUtil.getCommonIntPrefs("flag_switch_show_child_count", 0) <= 3;
                    }
                }

                if (showChildTip) {
                    pb.append("childTip", "true");
                }
            }
            pb.append("withOp","1");
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
        }

        @Override
        protected void onPreExecute() {
            // On a first load the banner is hidden and the loading overlay is shown only when the
            // list is still empty, so a refresh keeps the old items visible.
            isLoading = true;
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    if (mBannerView != null) {
                        mBannerView.hideBanner();
                    }
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer(false));
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            // Both the refresh and the load-more indicators are stopped, whichever one was active.
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            // STATUS_COMPLETION clears the overlay first. The failure status (STATUS_EMPTY if
            // connected, STATUS_NET_ERROR if offline) is shown only when a first load left the
            // list empty.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer(false));
            isLoading = false;
            mListView.setHideFooter();

            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(
                            NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer(false));
                }
            }
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            // Handles errors the same way as onAuthFailure: a failed more load keeps the current
            // items and shows no message.
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer(false));
            isLoading = false;
            mListView.setHideFooter();

            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(
                            NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer(false));
                }
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            // Stored before the empty check, so a null response sets mContent to null and onMore
            // stops paging until a later load succeeds.
            HomeRecomFragment.this.mContent = content;
            isLoading = false;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Only first loads clear the overlay, because more loads never set it.
            if (mLoadType == 1)
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer(false));
            // The response counts as empty only when both cards and op are empty; cards alone
            // being empty still shows banner items from op.
            if ((mContent == null || CommonUtil.isEmpty(mContent.cards)) && (mContent == null || CommonUtil.isEmpty(mContent.op))) {
                setEmptyView();
            } else {
                // The banner is replaced only on first loads, and an empty op list hides it.
                if (mLoadType == 1 && mBannerView != null) {
                    if (CommonUtil.isEmpty(mContent.op)) {
                        mBannerView.hideBanner();
                    } else {
                        mBannerView.setBannerList(mContent.op);
                    }
                }

                if (!CommonUtil.isEmpty(mContent.topics))
                    Keeper.saveTopic(mContent.topics, true);

                mAdapter.setReferCid(mCat == null ? "" : mCat.cid);

                if (mLoadType == 1) {
                    // The ad map is cleared before the count is read, so a first load passes 0 and
                    // a more load passes the map's current size.
                    mBaiduAdMap.clear();
                    mActivity.initSearchSuggest(mContent.suggestQuery);
                    // The true flag on first loads and false on more loads tells AppAdUtil which
                    // case it is mixing cards for.
                    mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
                } else {
                    mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
                }

                mAdapter.notifyDataSetChanged();
                // The footer follows the new last_pos, so it stays visible while more pages
                // remain.
                setFooter();
            }
        }

        /**
         * 显示空数据状态
         */
        private void setEmptyView() {
            // An empty more load only hides the footer, and the overlay changes only when a first
            // load leaves the list empty.
            mListView.setHideFooter();
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer(false));
                }
            }
        }

        /**
         * 设置到达底部
         */
        private void setFooter() {
            // For example, last_pos -1 hides the footer, and any other value such as 40 shows it.
            if (mContent.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

    /**
     * 获取页面参考渠道
     */
    private String getFragmentRefer(boolean show) {
        // For example: no category and empty info gives "phome", no category with info "x" gives
        // "phome_x", and category cid "5" gives "phome_5".
        if (mCat == null) {
            if (StringUtil.isNull(info)) {
                return "phome";
            } else {
                return getReferByCid(show, info);
            }
        } else {
            return getReferByCid(show, mCat.cid);
        }
    }

    private String getReferByCid(boolean show, String cid) {
        // Only with show true, launch page "1" and cid "2" is "phome_2" passed through
        // LaunchLandUtil; every other case returns the plain "phome_" + cid.
        if (show) {
            String launch_page = LaunchLandUtil.getLaunchPage();
            if ("1".equals(launch_page) && "2".equals(cid)) {
                return LaunchLandUtil.getLaunchLandRefer("phome" + "_" + cid);
            }
        }
        return "phome" + "_" + cid;
    }
}
