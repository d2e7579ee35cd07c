/*
 * Lists local draft cards through the shared list fragment base and loads them in a single
 * MyLocalDraftPresenter fetch on refresh; load-more and topic filtering do nothing.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyLocalDraftPresenter;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;

/**
 * 本地草稿
 */
public class MyLocalDraftFragment extends BaseSOLVFragment {

    public static MyLocalDraftFragment getInstance() {
        return new MyLocalDraftFragment();
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyLocalDraftPresenter();
    }

    @Override
    protected void onDataRefresh() {
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
    }

    @Override
    protected String getRefer() {
        return "studio_draft";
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
        // Resume and start both report a page-start event to Analytics. Resume uses this
        // fragment's own refer, while start uses the refer passed in.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    public void onFragmentStart(String refer, long rseq) {
        super.onFragmentStart(refer, rseq);
        Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
    }
}
