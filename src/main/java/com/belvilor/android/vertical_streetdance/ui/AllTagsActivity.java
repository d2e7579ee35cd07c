/*
 * Shows a pull-to-refresh list of tag cards loaded from the GET_ALL_TAGS endpoint, 30 per request.
 * onCreate builds the views and calls onRefresh at once; pull-down and the error-view retry start
 * a type-1 (refresh) task, and pull-up starts a type-2 (load more) task only when the last
 * response allows another page. Each LoadDataTask reads the shared mContent to pick its start
 * offset, then replaces it with the response, or clears it on error, so the next page continues
 * from the latest last_pos. Loading, empty, network-error and completion states are all shown
 * through the single LoadStatusView.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class AllTagsActivity extends BaseActivity implements ScrollOverListView.OnPullDownListener,
        LoadStatusView.OnLoadErrorListener {

    private ScrollOverListView mListView;
    private LoadStatusView mLoadStatusView;
    private HomeAdapter mAdapter;
    private CardContent mContent;

    @Override
    public String getRefer() {
        return "ptag_list";
    }

    /**
     * Stores the caller's refer under "source_refer" before starting the screen.
     */
    public static void invoke(Context context, String refer) {
        Intent intent = new Intent(context, AllTagsActivity.class);
        intent.putExtra("source_refer", refer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tag);

        initView();
        // The adapter is still empty here, so the first task's onPreExecute shows the loading
        // status.
        onRefresh();
    }

    private void initView() {
        mTitleBar.mTitleContent.setText(getString(R.string.all_tag));
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mLoadStatusView.setLoadErrorListener(this);
        mListView = (ScrollOverListView) findViewById(R.id.v_tag_list);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mAdapter = new HomeAdapter(this, getRefer());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onMore() {
        // A last_pos of -1 means no more pages. A null mContent, before the first success or after
        // any error, also blocks load-more, so after a failure only a refresh can resume paging.
        if (mContent != null && mContent.last_pos != -1) {
            new LoadDataTask(2).start();
        }
    }

    @Override
    public void onError() {
        // Retrying from the error view always reloads from offset 0, like a pull-down.
        new LoadDataTask(1).start();
    }

    @Override
    public void onEmptyError() {
    }

    /**
     * 异步请求数据
     */
    private final class LoadDataTask extends GsonRequestWrapper<CardContent> {
        // 1 = refresh, 2 = load more
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        public void start() {
            super.start(CardContent.class);
        }

        /**
         * Refresh always sends start=0; load-more sends the previous last_pos, e.g. a response
         * with last_pos 30 makes the next page request start=30.
         */
        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 30);
            if (mContent == null || mLoadType != 2) {
                pb.append("start", 0);
            } else {
                pb.append("start", mContent.last_pos);
            }
            // The stored value is sent as lastWatchTime, or an empty string when nothing has been
            // stored under that key.
            String lastWatchRequestTime = PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", "");
            pb.append("lastWatchTime", lastWatchRequestTime);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_ALL_TAGS);
        }

        @Override
        protected void onAuthFailure(int reasonCode) {

        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            // Clearing mContent disables onMore until a later refresh succeeds.
            mContent = null;
            mListView.setHideFooter();
            mListView.loadMoreComplete();
            // A failed load-more keeps the rows already shown; a failed refresh empties the list
            // and picks the empty or the network-error status by current connectivity.
            if (mLoadType == 1) {
                mAdapter.clean();
                mListView.refreshComplete();
                mAdapter.notifyDataSetChanged();
                mLoadStatusView.setStatus(NetworkUtil.isConnected(AllTagsActivity.this) ? LoadStatusView.Status.STATUS_EMPTY
                        : LoadStatusView.Status.STATUS_NET_ERROR, mSourceRefer);
            }
        }

        @Override
        protected void onSuccess(CardContent response) {
            mContent = response;

            if (mLoadType == 1) {
                mListView.refreshComplete();
                // Completion status is set before the content check, so an empty refresh below
                // replaces it with the empty or network-error status.
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }
            mListView.loadMoreComplete();

            if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.cards);
                } else {
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();

                // The footer is hidden when the server signals the end or fewer than 20 rows are
                // shown in total; e.g. a refresh returning 15 cards with last_pos 15 still hides
                // it.
                if (mContent.last_pos == -1 || mAdapter.getCount() < 20) {
                    mListView.setHideFooter();
                } else {
                    mListView.setShowFooter();
                }
            } else {
                // An empty result on refresh clears the list and shows the empty status when online
                // or the network-error status when offline; an empty load-more only hides the footer and keeps the existing
                // rows.
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    mLoadStatusView.setStatus(NetworkUtil.isConnected(AllTagsActivity.this) ? LoadStatusView.Status.STATUS_EMPTY
                            : LoadStatusView.Status.STATUS_NET_ERROR, mSourceRefer);
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onPreExecute() {
            // Loading status appears only on an empty list, so a pull-down refresh over existing
            // rows keeps them visible.
            if (mAdapter != null && mAdapter.getCount() == 0) {
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
            }
        }
    }
}
