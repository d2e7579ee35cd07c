/*
 * Shows a paged list of material cards with a banner header, two header entries for recording a
 * linked video or uploading a local one, and a search entry. Data comes from GetMaterialTask, a
 * Gson request to GET_GUESS_VIDEO. With loadType 1 (first load or pull-to-refresh) it starts at 0
 * and replaces the list and banner. With loadType 2 (load more) it starts at the previous
 * response's last_pos and appends. The latest response is kept in mContent, where a last_pos of -1
 * marks the end: it hides the footer and blocks onMore. Banner rolling follows both the activity
 * lifecycle and whether the banner is scrolled into view.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.LoadSiteVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 选择拍摄素材界面
 */
public class ChooseMaterialActivity extends BaseActivity implements View.OnClickListener, ScrollOverListView.OnPullDownListener {

    private HomeAdapter mAdapter;
    private QuickReturnListView mListView;
    private LoadStatusView mStatusView;
    private TextView mSearchTv;
    private TextView mOutConnectionTv;//录外链
    private TextView mLocalVideoTv;//传本地视频
    private BannerView mBannerView;

    /**
     * Optional id from the "cid" extra; it is sent as the cid parameter only when non-empty.
     */
    private String mCid;
    /**
     * Latest non-null response, replaced on load-more pages too, so last_pos always refers to the
     * most recent page.
     */
    private CardContent mContent;

    public static void invoke(Context context, String sourceRefer, String cid) {
        Intent intent = new Intent(context, ChooseMaterialActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        intent.putExtra("cid", cid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_choose_material_view);
        getExtra();
        initView();
        // Called after initView because every task callback uses mListView, mStatusView and
        // mAdapter, which initView assigns.
        getData(1);
    }

    private void getExtra() {
        mCid = getIntent().getStringExtra("cid");
    }

    /**
     * loadType 1 reloads from the start and replaces content; any other value continues from
     * last_pos and appends.
     */
    private void getData(int loadType) {
        new GetMaterialTask(loadType).start(CardContent.class);
    }

    private class GetMaterialTask extends GsonRequestWrapper<CardContent> {
        private int loadType;

        private GetMaterialTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // Example: loadType 2 with last_pos 40 requests start=40&size=20; loadType 1, no
            // response yet, or last_pos -1 all request start=0.
            if (1 == loadType || mContent == null || mContent.last_pos == -1) {
                builder.append("start", 0);
            } else {
                builder.append("start", mContent.last_pos);
            }

            if (StringUtil.isNotNull(mCid)) {
                builder.append("cid", mCid);
            }
            builder.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_GUESS_VIDEO);
        }

        @Override
        protected void onAuthFailure(int status) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Completion is set in every outcome, whether the request failed or succeeded.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        }

        @Override
        protected void onError(int status, VolleyError error) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        }

        @Override
        protected void onSuccess(CardContent response) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());

            if (response != null) {
                mContent = response;
                // An empty card list leaves the adapter and search entry untouched, though
                // mContent has already been replaced.
                if (!CommonUtil.isEmpty(mContent.cards)) {
                    // The search entry is made visible only once at least one card has arrived.
                    mSearchTv.setVisibility(View.VISIBLE);
                    if (loadType == 1) {
                        mAdapter.setList(mContent.cards);
                    } else {
                        mAdapter.addAll(mContent.cards);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // The banner is refreshed only on a first-page load; op data in load-more
                // responses is ignored.
                if (loadType == 1 && mBannerView != null) {
                    if (CommonUtil.isEmpty(mContent.op)) {
                        mBannerView.hideBanner();
                    } else {
                        mBannerView.setBannerList(mContent.op);
                        mBannerView.startRoll();
                    }
                }
            }
            // Runs even when the response is null, so the footer then reflects the previous
            // mContent.
            setFooter();
        }
    }

    private void initView() {
        mTitleBar.mTitleContent.setText("选择素材");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mListView = (QuickReturnListView) findViewById(R.id.material_listview);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        // The loading status is shown until the first request returns.
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
        mSearchTv = (TextView) findViewById(R.id.tv_search);

        // The banner is added before the inflated header, so it sits above the two import entries.
        mBannerView = new BannerView(mContext, getRefer(), "");
        mListView.addHeaderView(mBannerView);
        //头部
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.include_choose_material_header_view, null);
        mOutConnectionTv = (TextView) headerView.findViewById(R.id.tv_out_connection);
        mLocalVideoTv = (TextView) headerView.findViewById(R.id.tv_local_video);
        mListView.addHeaderView(headerView);

        // Rolling stops while the banner is scrolled out of view and resumes when it returns.
        mListView.setViewVisibleChangeListener(mBannerView, new QuickReturnListView.OnViewVisibleChangeListener() {
            @Override
            public void onViewVisibleChange(boolean isViewVisible) {
                if (isViewVisible) {
                    mBannerView.startRoll();
                } else {
                    mBannerView.stopRoll();
                }
            }
        });

        mAdapter = new HomeAdapter(mContext, getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();

        mSearchTv.setOnClickListener(this);
        mListView.setOnPullDownListener(this);

        mOutConnectionTv.setOnClickListener(this);
        mLocalVideoTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        if (mBannerView != null) {
            mBannerView.startRoll();
        }
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mBannerView != null) {
            mBannerView.stopRoll();
        }
        super.onPause();
    }

    @Override
    public String getRefer() {
        // Refer tag passed to the status view, banner, adapter, search screen and page analytics.
        return "pcm";
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchTv) {
            SearchActivity.invoke(mContext, getRefer());
        } else if (v == mLocalVideoTv) {
            ChooseVideoActivity.invoke(mContext, ChooseVideoActivity.CREATE_SNAP, 126);
        } else if (v == mOutConnectionTv) {
            LoadSiteVideoActivity.invoke(mContext, getRefer());
        }
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onMore() {
        // Load-more is ignored before the first response arrives and after the last page, where
        // last_pos is -1.
        if (mContent != null && mContent.last_pos != -1) {
            getData(2);
        }
    }

    /**
     * The footer is shown only while more pages remain, which matches the condition onMore checks.
     */
    private void setFooter() {
        if (mContent != null && mContent.last_pos != -1) {
            mListView.setShowFooter();
        } else {
            mListView.setHideFooter();
        }
    }
}
