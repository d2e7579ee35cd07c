/*
 * Shows one user's complete-video list as a card list with pull-to-refresh and load-more. onCreate
 * reads the launch extras, builds the list and the status view, then requests the first page.
 * Refresh, error retry and empty retry all request page one again. Load-more asks for the next
 * page only when the last response left a cursor. Each GetCompleteVideosTask builds its URL from
 * the shared mContent cursor and mUid. When it finishes, it stops both list spinners and then
 * replaces or appends cards, or falls back to setError.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 完整版视频列表
 */
public class CompleteVideoActivity extends BaseActivity implements ScrollOverListView.OnPullDownListener,LoadStatusView.OnLoadErrorListener{

    private ScrollOverListView mListView;
    //适配器
    private HomeAdapter mAdapter;
    //视频内容
    private CardContent mContent;
    //请求的数据状态
    private LoadStatusView mStatusView;
    //来源
    private String mSourceRefer;
    //uid
    private String mUid;
    //视频个数
    private int mVideoCount;

    /**
     * Starts this screen. The three extra keys must match the ones getExtra reads, and a
     * videoCount of 0 leaves the count out of the title.
     */
    public static void invoke(Context context, String uid, int videoCount, String sourceRefer) {
        Intent intent = new Intent(context, CompleteVideoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("video_count", videoCount);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_complete_video_view);
        // getExtra must run before initView, because the title text is built from mVideoCount.
        getExtra();
        initView();
        // The first load is type 1, so it starts from position 0 and replaces whatever the adapter
        // holds.
        getData(1);
    }

    private void getExtra() {
        mSourceRefer = getIntent().getStringExtra("source_refer");
        mUid = getIntent().getStringExtra("uid");
        // A missing count defaults to 0, which initView treats as no count to show.
        mVideoCount = getIntent().getIntExtra("video_count",0);
    }

    private void initView(){
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        // For example, a count of 12 gives "完整视频(12)", while 0 gives just "完整视频".
        mTitleBar.mTitleContent.setText("完整视频"+(mVideoCount == 0? "" : "("+mVideoCount+")"));
        mListView = (ScrollOverListView) this.findViewById(R.id.complete_list_view);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mAdapter = new HomeAdapter(mContext,getRefer());
        mListView.setAdapter(mAdapter);
        mStatusView = (LoadStatusView) this.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
        //显示loading
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
    }

    /**
     * Type 1 reloads from the start and replaces the list; type 2 fetches from mContent.last_pos
     * and appends. Every call makes a new task, so each request keeps its own loadType.
     */
    private void getData(int type){
        new GetCompleteVideosTask(type).start(CardContent.class);
    }

    @Override
    public String getRefer() {
        return "complete_video";
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onMore() {
        // A last_pos of -1 marks the final page. Load-more is ignored then, and also before any
        // successful response has set mContent.
        if(mContent != null && mContent.last_pos != -1){
            getData(2);
        }
    }

    @Override
    public void onError() {
        getData(1);
    }

    @Override
    public void onEmptyError() {
        getData(1);
    }

    /**
     * The footer follows the same cursor rule as onMore, so the load-more footer shows only while
     * another page can be requested.
     */
    private void setShowFooter(){
        if(mContent != null && mContent.last_pos != -1){
            mListView.setShowFooter();
        }else{
            mListView.setHideFooter();
        }
    }

    /**
     * Picks the failure state. No network takes priority; otherwise a missing or empty list shows
     * the reload page, and cards that are already loaded stay visible with only the loading
     * overlay cleared.
     */
    private void setError(){
        if(!NetworkUtil.isConnected(mContext)){
            mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
        }else{
            if(mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())){
                //显示重新加载页面
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            }else{
                //显示已加载成功，不显示loading
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }
        }
    }

    private class GetCompleteVideosTask extends GsonRequestWrapper<CardContent> {
        private int loadType;

        private GetCompleteVideosTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // Page one is sent on refresh, and also when there is no cursor yet or the cursor is
            // -1. For example, loadType 2 with last_pos 20 sends start=20 and size=20.
            if(loadType == 1 || mContent == null || mContent.last_pos == -1){
                builder.append("start", 0);
            }else{
                builder.append("start", mContent.last_pos);
            }
            builder.append("size",20);
            // showUid is added only when a uid was passed in; otherwise the request carries only
            // the paging parameters.
            if(StringUtil.isNotNull(mUid)){
                builder.append("showUid",mUid);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().COMPLETE_VIDEO_LIST);
        }

        @Override
        protected void onAuthFailure(int code) {
            // Both spinners are stopped on every outcome, since either a refresh or a load-more
            // may be the one pending.
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            setError();
        }

        @Override
        protected void onError(int code, VolleyError error) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            setError();
        }

        @Override
        protected void onSuccess(CardContent result) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            if(result != null){
                // mContent is replaced even when the cards are empty, so a final response with
                // last_pos -1 still hides the footer and blocks onMore.
                mContent = result;
                if(!CommonUtil.isEmpty(mContent.cards)){
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                    // Type 1 replaces the list so that a refresh does not duplicate cards; type 2
                    // appends the next page to the loaded ones.
                    if(loadType == 1){
                        mAdapter.setList(mContent.cards);
                    }else {
                        mAdapter.addAll(mContent.cards);
                    }
                }else {
                    // An empty page goes through setError, which keeps earlier cards on screen
                    // when there are any.
                    setError();
                }
                setShowFooter();
            }else{
                setError();
            }
        }
    }
}
