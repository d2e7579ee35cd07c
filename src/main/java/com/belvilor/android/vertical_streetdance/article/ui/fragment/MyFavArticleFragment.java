/*
 * Lists the user's favourite articles as cards in a HomeAdapter, with all loading done through
 * MyFavArticlePresenter. Refresh and load-more both copy the current mLoadType into the presenter
 * before fetching, so the presenter knows which kind of load it is serving. Deleting favourites
 * sends the articles from the cached cards to ArticleTask. On success, onDelFavArticleSuc clears
 * the adapter and cache, asks the host activity to update its selection status, and reloads.
 * removeArticleItem removes given articles from the visible list and triggers a reload or a next
 * page when too few remain.
 */
package com.belvilor.android.vertical_streetdance.article.ui.fragment;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.article.task.ArticleTask;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyFavArticlePresenter;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseSOLVFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFavArticleFragment extends BaseSOLVFragment<CardContent.Card>
        implements ArticleTask.OnDelFavArticleListener {

    public static MyFavArticleFragment getInstance() {
        return new MyFavArticleFragment();
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, getRefer());
    }

    @Override
    public boolean isShowHeaderView() {
        return false;
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyFavArticlePresenter();
    }

    @Override
    protected String getRefer() {
        // This refer string tags analytics page starts and is also passed to the adapter and to
        // ArticleTask.
        return "pcollect_article";
    }

    @Override
    protected void onDataRefresh() {
        // mLoadType must be copied before getData, because the presenter reads it from its own
        // field.
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void showTitleAction() {
    }

    @Override
    public void hideTitleAction() {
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
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    public void onDelVideo() {
        super.onDelVideo();
        // Only cards that carry an article are sent, and when the cache is empty no request is
        // made. On success, the task calls back onDelFavArticleSuc.
        if (!CommonUtil.isEmpty(mVideosCache)) {
            List<Article> vs = new ArrayList<Article>();
            for (CardContent.Card v : mVideosCache) {
                if (v != null && v.article != null) {
                    vs.add(v.article);
                }
            }
            new ArticleTask().delFavorites(mContext, vs, getRefer(), this, false);
        }
    }

    @Override
    public void onDelFavArticleSuc() {
        mAdapter.clean();
        mVideosCache.clear();
        ((BaseViewPageActivity) mContext).updataSelectStatus();
        mAdapter.notifyDataSetChanged();
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    /**
     * For each article with an id, only the first card with a matching id is removed, then the
     * inner loop stops.
     */
    public void removeArticleItem(List<Article> articleList) {
        if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
            for (Article cv : articleList) {
                if (cv != null && StringUtil.isNotNull(cv.articleId)) {
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        CardContent.Card dv = (CardContent.Card) mAdapter.getList().get(i);
                        if (dv != null && dv.article != null && StringUtil.isNotNull(dv.article.articleId)
                                && dv.article.articleId.equals(cv.articleId)) {
                            mAdapter.getList().remove(i);
                            break;
                        }
                    }
                }
            }

            // An emptied list clears the topic filter and refreshes from the start. Fewer than 6
            // cards while the footer is showing fetches the next page; for example, removing 2 of
            // 7 leaves 5, so more are loaded. Otherwise the list is only redrawn.
            if (CommonUtil.isEmpty(mAdapter.getList())) {
                mTopicId = null;
                mAdapter.clean();
                onDataRefresh();
            } else if (mAdapter.getList().size() < 6 && mListView.isFooterShown()) {
                mAdapter.notifyDataSetChanged();
                onDataMore();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
