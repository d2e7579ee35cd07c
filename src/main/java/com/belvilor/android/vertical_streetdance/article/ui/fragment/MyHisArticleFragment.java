/*
 * Shows the user's article history as a card list and lets them clear it. HomeAdapter renders the
 * cards and MyHisArticlePresenter fetches them; refresh and load-more run the same request and
 * differ only in what mLoadType holds when they are called. Clearing starts at onDelVideo, which
 * calls ArticleTask with this fragment as listener. Success empties the adapter and reloads, and
 * failure closes the progress dialog. When hosted by MyHistoryActivity, the title action also
 * shows or hides that activity's delete action.
 */
package com.belvilor.android.vertical_streetdance.article.ui.fragment;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.article.task.ArticleTask;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyHisArticlePresenter;
import com.belvilor.android.vertical_streetdance.ui.MyHistoryActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseSOLVFragment;

public class MyHisArticleFragment extends BaseSOLVFragment<CardContent.Card> implements ArticleTask.OnDelHisArticleListener {

    public static MyHisArticleFragment getInstance() {
        return new MyHisArticleFragment();
    }

    /**
     * True when no adapter has been created yet or its list holds no cards.
     */
    public boolean isEmpty() {
        return mAdapter == null || CommonUtil.isEmpty(mAdapter.getList());
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, getRefer());
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyHisArticlePresenter();
    }

    @Override
    protected void onDataRefresh() {
        // The load type is copied onto the presenter before every request, here, in onDataMore and
        // after a delete.
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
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
        // The page start is tagged with this fragment's refer and the resume sequence, e.g.
        // "refer:phis_article" and "rseq:3".
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    protected String getRefer() {
        return "phis_article";
    }

    @Override
    public boolean isShowHeaderView() {
        return false;
    }

    @Override
    public void showTitleAction() {
        super.showTitleAction();
        // Only a MyHistoryActivity host gets the delete action; any other host gets just the base
        // behaviour.
        if (mContext instanceof MyHistoryActivity) {
            ((MyHistoryActivity) mContext).showDeleteAction();
        }
    }

    @Override
    public void hideTitleAction() {
        super.hideTitleAction();
        if (mContext instanceof MyHistoryActivity) {
            ((MyHistoryActivity) mContext).hideDeleteAction();
        }
    }

    @Override
    public void onDelVideo() {
        // The delete request is sent only when the list shows at least one card, so tapping delete
        // on an empty list does nothing.
        if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
            // Load type 1 is set here so the reload in onDelHisArticleSuc passes 1 to the
            // presenter.
            mLoadType = 1;
            new ArticleTask().delAllWatchHistory(mContext, getRefer(), this);
        }
    }

    @Override
    public void onDelHisArticleSuc() {
        // Clearing and notifying before the reload removes the deleted cards from view at once
        // instead of after the new request returns.
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void onDelHisArticleFail() {
        // The dialog is dismissed only while it is showing and its activity is still alive, since
        // dismissing on a finishing activity's window can throw.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mContext != null && !mContext.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
}
