/*
 * Shows the user's snap works as a card list with an UploadControlHeaderView on top. The setup
 * follows the same order as the upload list: list and headers, then adapter, then presenter, then
 * an immediate first load as a refresh. onProvideVideos fills the header from
 * MyWorkSnapPresenter's header content before the base class updates the list. Taps are not
 * handled here.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.view.UploadControlHeaderView;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyWorkSnapPresenter;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.DownLoadVideoHeaderView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;

import java.util.List;

public class MyWorkSnapFragment extends BaseSOLVFragment {

    private UploadControlHeaderView mMySnapHeaderView;

    public static MyWorkSnapFragment getInstance() {
        return new MyWorkSnapFragment();
    }

    @Override
    protected void initView(View rootView) {
        // mRefer is set first because setAdapter builds HomeAdapter with it.
        mRefer = getRefer();
        mListView = (QuickReturnListView) rootView.findViewById(R.id.lv_my_kept);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        if ("pmym_f".equals(getRefer())) {
            mDownLoadVideoHeaderView = new DownLoadVideoHeaderView(mContext);
            mListView.addHeaderView(mDownLoadVideoHeaderView);
        }
        // The header is added before setAdapter, which older ListView versions require.
        mMySnapHeaderView = new UploadControlHeaderView(mContext, getRefer());
        mListView.addHeaderView(mMySnapHeaderView);
        mAdapter = setAdapter();
        mListView.setAdapter(mAdapter);
        mPresenter = getPresenter();
        // The first request counts as a refresh, so onProvideVideos updates the header.
        mLoadType = 1;
        // Loading status is shown until the first data or error arrives.
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mContext.getRefer());
        mPresenter.getData(this, getRefer());
    }

    @Override
    public void onProvideVideos(List list, boolean isHideFooter) {
        if (mLoadType == 1) {
            // Without header content from a refresh the header is hidden; appended pages leave it
            // untouched.
            if (((MyWorkSnapPresenter) mPresenter).getHeaderContent() != null) {
                mMySnapHeaderView.setVisibility(View.VISIBLE);
                mMySnapHeaderView.setData(((MyWorkSnapPresenter) mPresenter).getHeaderContent());
                mMySnapHeaderView.showHeader();
            } else {
                mMySnapHeaderView.setVisibility(View.GONE);
            }
        }
        super.onProvideVideos(list, isHideFooter);
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyWorkSnapPresenter();
    }

    @Override
    protected void onDataRefresh() {
        // Both refresh and load-more copy mLoadType into the presenter, which uses it to replace
        // or append.
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected String getRefer() {
        return "studio_snap";
    }

    @Override
    protected void changeTopicFilter() {

    }

    @Override
    protected void getFilterData() {

    }

    @Override
    public void onFragmentResume(long rseq) {
        super.onFragmentResume(rseq);
        // Logs the page start after the base class handles the resume.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    public void onFragmentStart(String refer, long rseq) {
        super.onFragmentStart(refer, rseq);
        // Uses the refer passed in as the page name rather than getRefer().
        Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
    }
}
