/*
 * Provides the shared behaviour of search-result fragments hosted by SearchResultActivity;
 * subclasses supply initView, requestData and getSearchRefer. The root view is built once, its
 * listeners are wired and a refresh request is sent; pull-to-refresh, load-more, error-retry and
 * suggested-key callbacks all come back to requestData or to the host activity. The analytics
 * events read the keyword, refer sequence, source type and kwPos from the host activity.
 * feedBackTopic stores the searched keyword in preferences per tab, then saves a Feedback record
 * and runs the shared FeedbackTask, using isFeedBackSending to block a second submission while one
 * is running.
 */
package com.belvilor.android.vertical_streetdance.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.feedback.FeedbackTask;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SearchRecommonKeyView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseAdFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

import java.util.List;

public abstract class SearchBaseFragment extends BaseAdFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, SearchRecommonKeyView.OnRecommonKeyClickListener, AppAdGetListener {
    protected SearchResultActivity mActivity;
    protected HomeAdapter mAdapter;
    protected QuickReturnListView mListView;
    protected LoadStatusView mLoadStatusView;
    protected CardContent mSearchContent;
    /**
     * 请求数据的类型 1:刷新 2:加载更多
     */
    protected int mRequestType = 2;//设置为加载更多
    /**
     * Selects the analytics type string, the preference key and type code used by feedBackTopic,
     * and whether an empty result retries or submits feedback.
     */
    public int mSearchTab = 5;

    /**
     * 是否是新搜索
     */
    public boolean isNewSearch;
    protected SearchRecommonKeyView mSearchKeyView;
    /**
     * Set just before the feedback task runs and cleared by its completion callback.
     */
    public boolean isFeedBackSending; // 是否正在反馈

    public void setNewSearchTag(boolean flag) {
        isNewSearch = flag;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach; a host that is not a SearchResultActivity throws
        // ClassCastException here.
        mActivity = (SearchResultActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView survives view destruction, so setup and the first refresh request happen only
        // on the first onCreateView.
        if (mRootView == null) {
            initView(inflater);
            setListeners();
            requestData(1);
        }

        // A view can have only one parent; a reused root still attached to the old container would
        // make adding it to the new one throw IllegalStateException.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void setListeners() {
        mListView.setOnPullDownListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        if (mSearchKeyView != null) {
            mSearchKeyView.setOnRecommonKeyClickListener(this);
        }
    }

    @Override
    public void refreshData() {
        // Only a flagged new search reloads; the adapter is emptied first so old results do not
        // stay visible while the new request runs.
        if (mRootView != null && isNewSearch) {
            if (mAdapter != null) {
                mAdapter.clean();
                mAdapter.notifyDataSetChanged();
            }
            requestData(1);
        }
    }

    @Override
    public void onRefresh() {
        if (mActivity != null) {
            // The source type is set before requesting so the search event reports this refresh as
            // its pos value.
            mActivity.setSourceType(SearchActivity.SEARCH_TYPE_REFRESH);
        }
        requestData(1);
    }

    @Override
    public void onMore() {
        // Paging needs existing rows and a loaded result whose last_pos is not -1; otherwise the
        // footer stays hidden and nothing is requested.
        if (mAdapter != null && mAdapter.getCount() > 0 && mSearchContent != null && mSearchContent.last_pos != -1) {
            mListView.setShowFooter();//设置footer可见
            requestData(2);
        }
    }

    @Override
    public void onError() {
        requestData(mRequestType);
    }

    @Override
    public void onEmptyError() {
        // Tab 4 retries the last request; every other tab treats the empty result as a prompt to
        // send feedback.
        if (mSearchTab == 4) {
            //歌单结果，直接刷新列表
            requestData(mRequestType);
        } else {
            //反馈
            feedBackTopic();
        }
    }

    @Override
    public void onKeyClick(String key) {
        if (mActivity != null
                && !mActivity.isFinishing()) {
            mActivity.handlerSearch(key, SearchActivity.SEARCH_TYPE_REFRESH_CORRECT_KEY);
        }
    }

    /**
     * 发送搜索事件
     */
    public void sendSearchEvent() {
        if (mActivity != null) {
            // kwpos is reset right after sending, so a later search event does not report a stale
            // position.
            Analytics.getInstance().event("search", "kw:" + mActivity.getKeyWord(),
                    "rseq:" + mActivity.getReferSeq(),
                    "refer:" + getSearchRefer(),
                    "pos:" + mActivity.getSourceType(),
                    "type:" + getSearchEventType(),
                    "kwpos:" + mActivity.getKwPos());
            //埋完点后初始化kw_pos
            mActivity.initKwPos();
        }
    }

    /**
     * 发送搜索结果事件
     */
    public void sendSearchResultEvent() {
        if (mActivity != null) {
            // Only the cards list is null-checked, so mSearchContent must already be set when this
            // is called; r is the card count, or 0 when cards is null.
            Analytics.getInstance().event("sr", "k:" + mActivity.getKeyWord(),
                    "rseq:" + mActivity.getReferSeq(),
                    "refer:" + getSearchRefer(),
                    "r:" + (mSearchContent.cards != null ? mSearchContent.cards.size() : 0),
                    "type:" + getSearchEventType());
        }
    }

    private String getSearchEventType() {
        // 1 gives v, 5 qudian, 4 p, 6 material, 2 pl; 0 and any other value give all.
        return mSearchTab == 1 ? "v" : mSearchTab == 5 ? "qudian" : mSearchTab == 4 ? "p" : mSearchTab == 6 ? "material" : mSearchTab == 0 ? "all" : mSearchTab == 2 ? "pl" : "all";
    }

    /**
     * 反馈主题
     */
    public void feedBackTopic() {
        // Nothing is sent or shown without a host activity and a non-empty keyword.
        if (mActivity == null || StringUtil.isNull(mActivity.getKeyWord())) {
            return;
        }
        // Tabs 1 and 5 and all other tabs each keep their own last-submitted keyword: if it equals
        // the current keyword, an already-submitted toast is shown; if a send is running, a wait
        // toast is shown; otherwise the keyword is stored and submission continues. E.g. key_video
        // holding abc and a new search for abc on tab 1 sends nothing.
        if (mSearchTab == 1) {
            //保存反馈的值
            String key_video = PrefsUtil.getCommonStringPrefs("key_video", "");
            if (StringUtil.isNull(key_video) || !key_video.equals(mActivity.getKeyWord())) {
                if (!isFeedBackSending) {
                    PrefsUtil.saveCommonStringPrefs("key_video", mActivity.getKeyWord());
                } else {
                    CommonUtil.showToast(mActivity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                CommonUtil.showToast(mActivity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
                return;
            }
        } else if (mSearchTab == 5) {
            //保存反馈的值
            String key_qudian = PrefsUtil.getCommonStringPrefs("key_qudian", "");
            if (StringUtil.isNull(key_qudian) || !key_qudian.equals(mActivity.getKeyWord())) {
                if (!isFeedBackSending) {
                    PrefsUtil.saveCommonStringPrefs("key_qudian", mActivity.getKeyWord());
                } else {
                    CommonUtil.showToast(mActivity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                CommonUtil.showToast(mActivity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
                return;
            }
        } else {
            //保存反馈的值
            String key_playlist = PrefsUtil.getCommonStringPrefs("key_playlist", "");
            if (StringUtil.isNull(key_playlist) || !key_playlist.equals(mActivity.getKeyWord())) {
                if (!isFeedBackSending) {
                    PrefsUtil.saveCommonStringPrefs("key_playlist", mActivity.getKeyWord());
                } else {
                    CommonUtil.showToast(mActivity, "正在提交反馈，请稍后!", Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                CommonUtil.showToast(mActivity, "已经为您提交反馈!", Toast.LENGTH_SHORT);
                return;
            }
        }
        // Set before the task starts so a tap during the send hits the wait branch above.
        isFeedBackSending = true;
        //反馈
        Feedback feedback = new Feedback();
        feedback.info = mActivity.getKeyWord();
        // Tab 5 gives feedback type 5; all other tabs give 3.
        feedback.feedbackType = mSearchTab == 5 ? 5 : 3;
        feedback.pageSource = getSearchRefer();
        // The record is saved before the task runs; the task is a shared instance whose completion
        // listener is replaced on each call.
        DaoManager.getDao(FeedbackDao.class).save(feedback);
        FeedbackTask feedbackTask = FeedbackTask.getInstance();
        feedbackTask.setOnFeedBackListener(new FeedbackTask.OnFeedBackListener() {
            @Override
            public void feedBackCompletion() {
                isFeedBackSending = false;
            }
        });
        feedbackTask.execute();
        CommonUtil.showToast(mActivity, "多谢您的反馈!", Toast.LENGTH_SHORT);
    }

    /**
     * 加载搜索关键词
     */
    protected void loadRecommonKey(List<String> recommonList) {
        if (mSearchKeyView != null) {
            mSearchKeyView.loadSearchKeyData(recommonList);
        }
    }

    /**
     * Must set mRootView, mListView and mLoadStatusView, which setListeners uses without null
     * checks; mSearchKeyView may stay null.
     */
    protected abstract void initView(LayoutInflater inflater);

    /**
     * Called with 1 for a refresh and 2 for load-more, or with mRequestType on retry.
     */
    public abstract void requestData(int requestType);

    /**
     * Sent as the refer value in both analytics events and stored as the feedback's pageSource.
     */
    public abstract String getSearchRefer();
}
