/*
 * Lists either system notifications or push messages, chosen by the "type" argument, reusing the
 * list and paging behaviour of BaseSOLVFragment and supplying the adapter, presenter and refer for
 * that type. Refresh and load-more both copy mLoadType into the presenter before calling getData.
 * For push messages paging follows a tag: a refresh resets it to empty, and onProvideVideos
 * records the title of the last "show_title" card delivered, which the next onDataMore hands to
 * MyPushMsgPresenter.currentTag.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyPushMsgPresenter;
import com.belvilor.android.vertical_streetdance.presenter.MySysMsgPresenter;
import com.belvilor.android.vertical_streetdance.ui.MySysMsgActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.UserMsgAdapter;

import java.util.List;

public class MySysMsgFragment extends BaseSOLVFragment {

    private int mType;
    private String mCurrentTag;

    /**
     * The fragment must be built here so that getExtras finds its arguments; without them
     * getArguments() returns null and getExtras throws.
     */
    public static MySysMsgFragment getInstance(int type) {
        MySysMsgFragment fragment = new MySysMsgFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getExtras() {
        mType = getArguments().getInt("type");
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        // SYS_MSG selects UserMsgAdapter; any other type value selects HomeAdapter.
        return MySysMsgActivity.SYS_MSG == mType ? new UserMsgAdapter(mContext, mRefer)
                : new HomeAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return MySysMsgActivity.SYS_MSG == mType ? new MySysMsgPresenter() : new MyPushMsgPresenter();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (mContext != null) {
            Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + mContext.getReferSeq());
        }
    }

    @Override
    public void onFragmentResume(long rseq) {
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    protected void onDataRefresh() {
        // An empty tag makes the push presenter start from the first page.
        mCurrentTag = "";
        if (mPresenter instanceof MyPushMsgPresenter) {
            ((MyPushMsgPresenter) mPresenter).currentTag = mCurrentTag;
        }
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        // The tag kept from the previous delivery tells the push presenter where to continue.
        if (mPresenter instanceof MyPushMsgPresenter) {
            ((MyPushMsgPresenter) mPresenter).currentTag = mCurrentTag;
        }
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void onProvideVideos(List list, boolean isHideFooter) {
        super.onProvideVideos(list, isHideFooter);
        if (CommonUtil.isEmpty(list)) {
            return;
        }
        // Only the first element's type is checked. The loop keeps the last match, e.g. show_title
        // cards titled A then B leave mCurrentTag = B. In system-message mode the tag is recorded
        // but never passed on.
        if (list.get(0) instanceof CardContent.Card) {
            for (CardContent.Card card : (List<CardContent.Card>) list) {
                if (card == null) {
                    continue;
                }
                if (StringUtil.isNotNull(card.ct) && "show_title".equals(card.ct)) {
                    mCurrentTag = card.title;
                }
            }
        }
    }

    @Override
    protected String getRefer() {
        // The refer also names the analytics page in both resume methods.
        return MySysMsgActivity.SYS_MSG == mType ? "sys_noti" : "push_msg";
    }

    @Override
    protected void changeTopicFilter() {

    }

    @Override
    protected void getFilterData() {

    }
}
