/*
 * Shows the user's favorited video cards through the shared list fragment base and hands every
 * fetch to a MyFavPresenter. Before each fetch the fragment copies its current topic filter and
 * load type onto the presenter's public fields, so they must be set before getData is called. A
 * bulk delete takes the selected cards from mVideosCache, cancels their favorites through
 * VideoFavor, and then clears the list and refetches it. removeVideoItem drops one card by wid on
 * the device and refetches only when the list becomes empty or short.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.components.VideoFavor;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyFavPresenter;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyFavFragment extends BaseSOLVFragment<CardContent.Card> {

    public static MyFavFragment getInstance() {
        return new MyFavFragment();
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyFavPresenter();
    }

    @Override
    protected void onDataRefresh() {
        ((MyFavPresenter) mPresenter).mTopicId = mTopicId;
        ((MyFavPresenter) mPresenter).mLoadType = mLoadType;
        // Refresh and load-more share one body, and the presenter tells them apart by the
        // mLoadType copied just above.
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        ((MyFavPresenter) mPresenter).mTopicId = mTopicId;
        ((MyFavPresenter) mPresenter).mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected String getRefer() {
        return "pcollect";
    }

    @Override
    protected void changeTopicFilter() {

    }

    @Override
    protected void getFilterData() {
        ((MyFavPresenter) mPresenter).mTopicId = mTopicId;
        // Only the topic filter is pushed here, so the presenter keeps whatever mLoadType it was
        // given last.
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void showTitleAction() {
        super.showTitleAction();
        ((BaseViewPageActivity) mContext).showTitleAction();
    }

    @Override
    public void hideTitleAction() {
        super.hideTitleAction();
    }

    @Override
    public void onDelVideo() {
        super.onDelVideo();

        if (!CommonUtil.isEmpty(mVideosCache)) {
            // The selected cards are copied into a new list, so clearing mVideosCache in the
            // callback does not empty the list handed to VideoFavor.
            List<CardContent.Card> vs = new ArrayList<CardContent.Card>();
            for (CardContent.Card card : mVideosCache) {
                vs.add(card);
            }
            VideoFavor.cancelFavorVideoList(mContext, vs, mRefer, true, new VideoFavor.VideoFavorListener() {
                @Override
                public void favorSuccess() {

                }

                @Override
                public void cancelFavorSuccess() {
                    // When every card was selected, the topic filter is reset to null so the
                    // refetch runs without a topic.
                    if (isSelectAll()) {
                        //所有的卡片都被删除 重新拉取卡片
                        mTopicId = null;
                    }
                    // The adapter and cache are emptied before refetching, so the list is rebuilt
                    // from the response rather than patched.
                    mAdapter.clean();
                    mVideosCache.clear();
                    ((BaseViewPageActivity) mContext).updataSelectStatus();
                    mAdapter.notifyDataSetChanged();
                    ((MyFavPresenter) mPresenter).mLoadType = mLoadType;
                    ((MyFavPresenter) mPresenter).mTopicId = mTopicId;
                    mPresenter.getData(MyFavFragment.this, mRefer);
                }
            });
        }
    }

    /**
     * 删除视频
     */
    public void removeVideoItem(String wid) {
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return;
        }
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            // A null entry ends the whole method at once, which also skips the emptiness checks
            // and notifyDataSetChanged below.
            if (mAdapter.getList().get(i) == null) {
                return;
            }
            CardContent.Card card = (CardContent.Card) mAdapter.getList().get(i);
            if (card == null) {
                return;
            }
            Video video = card.video;
            if (video != null) {
                if (StringUtil.isNotNull(video.wid)) {
                    if (video.wid.equals(wid)) {
                        mAdapter.getList().remove(i);
                    }
                }
            }
        }
        // An emptied list clears the topic filter and refetches from the start. If fewer than 6
        // cards remain while the footer shows, a load-more runs, e.g. removing one of 6 leaves 5
        // and fetches more. Both paths return before notifyDataSetChanged.
        if (CommonUtil.isEmpty(mAdapter.getList())) {
            mTopicId = null;
            mAdapter.clean();
            onDataRefresh();
            return;
        } else if (mAdapter.getList().size() < 6 && mListView.isFooterShown()) {
            onDataMore();
            return;
        }
        mAdapter.notifyDataSetChanged();
    }
}
