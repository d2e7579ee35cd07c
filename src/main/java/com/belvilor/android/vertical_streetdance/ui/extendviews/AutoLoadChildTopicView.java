/*
 * Lists the child topics of a chosen topic and caches, per topic cid, both the fetched content and
 * the list's scroll position. loadData records the cid to show, then either redraws from the cache
 * or starts a TopicsTask. The task's onSuccess drops any response whose cid no longer matches
 * mShownCid, caches non-empty content, builds the rows and restores the saved scroll position.
 * Scroll positions are saved when scrolling stops, keyed by the activity's currently selected
 * topic. Retries from LoadStatusView reload that selected topic. The two-argument (Context,
 * String) constructor is the one that sets mActivity, and it requires a UserTopicActivity context.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TopicContent;
import com.belvilor.android.vertical_streetdance.ui.UserTopicActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.TopicGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AutoLoadChildTopicView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener {

    private ListView mListView;
    private LoadStatusView mStatusView;
    private TopicGridAdapter mAdapter;
    /**
     * Fetched content by cid. Only onSuccess fills it, and only with non-empty topics; cleanCache
     * empties it.
     */
    private ArrayMap<String, TopicContent> mTopicCache;
    /**
     * Scroll position by cid as "index#top". For example, "5#-40" means row 5 was the first
     * visible row and its top was 40 px above the list's top.
     */
    private ArrayMap<String, String> mTopicScrollCache;
    private String mRefer;
    private UserTopicActivity mActivity;
    /**
     * Cid of the topic whose content the list should currently show.
     */
    private String mShownCid;

    public AutoLoadChildTopicView(Context context, String refer) {
        super(context);
        init();
        mRefer = refer;
        // The cast throws ClassCastException unless the context is a UserTopicActivity.
        // mActivity.mCurSelTopic later supplies the keys used for scroll saving and for retries.
        mActivity = (UserTopicActivity) context;
    }

    public AutoLoadChildTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadChildTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_auto_load_child_topic_view, this);

        mListView = (ListView) findViewById(R.id.lv_child_topics);
        mAdapter = new TopicGridAdapter(getContext());
        mListView.setAdapter(mAdapter);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);

        mTopicCache = new ArrayMap<String, TopicContent>();
        mTopicScrollCache = new ArrayMap<String, String>();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves only when scrolling comes to rest. The key is the activity's selected
                // topic cid, or "" when none is selected.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int index = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    // getChildAt(0) is null when the list has no rows, so the offset falls back to
                    // 0.
                    int top = v == null ? 0 : v.getTop();
                    mTopicScrollCache.put(mActivity.mCurSelTopic == null ? "" : mActivity.mCurSelTopic.cid, index + "#" + top);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * After this, every later loadData call refetches from the network and each list starts again
     * at the top.
     */
    public void cleanCache() {
        mTopicCache.clear();
        mTopicScrollCache.clear();
        mAdapter.clean();
    }

    public void loadData(Topic topic) {
        // Set before either branch so that any task still running for another cid sees a mismatch
        // and discards its result.
        mShownCid = topic.cid;
        if (mTopicCache.containsKey(topic.cid)) {
            // STATUS_COMPLETION is the same status set on a successful load, here used for cached
            // data.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
            layoutView(mTopicCache.get(topic.cid));
            locationY(topic.cid);
        } else {
            // The TopicsTask constructor also sets mShownCid, which marks this request as the
            // current one.
            new TopicsTask(topic.cid).start(TopicContent.class);
        }
    }

    @Override
    public void onError() {
        // The retry uses the activity's selected topic rather than mShownCid, and "" when nothing
        // is selected.
        new TopicsTask(mActivity.mCurSelTopic == null ? "" : mActivity.mCurSelTopic.cid).start(TopicContent.class);
    }

    @Override
    public void onEmptyError() {
        new TopicsTask(mActivity.mCurSelTopic == null ? "" : mActivity.mCurSelTopic.cid).start(TopicContent.class);
    }

    private class TopicsTask extends GsonRequestWrapper<TopicContent> {

        private String cid;

        private TopicsTask(String cid) {
            this.cid = cid;
            // A newer task takes over the shown cid, so an older task's onSuccess returns early.
            mShownCid = cid;
        }

        @Override
        protected void onPreExecute() {
            if (mAdapter != null) {
                mAdapter.clean();
                mAdapter.notifyDataSetChanged();
            }
            mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // The server is asked for the children of this cid through the "parent" parameter.
            pb.append("parent", cid);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                    WaquAPI.getInstance().TOPIC_NAVIGATION);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
        }

        @Override
        protected void onError(int statusCode, VolleyError error) {
            // STATUS_DATA_ERROR when a network is present, else STATUS_NET_ERROR.
            mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
        }

        @Override
        protected void onSuccess(TopicContent content) {
            // Stale-response guard. If topic A is requested and then topic B before A returns, A's
            // result is ignored and B's is shown.
            if (!TextUtils.equals(cid, mShownCid)) {
                return;
            }
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
            // Null or empty results are not cached, so the next loadData for that cid fetches
            // again. The error status then replaces the completion status set just above.
            if (content != null && !CommonUtil.isEmpty(content.topics)) {
                mTopicCache.put(cid, content);
                layoutView(content);
                locationY(cid);
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
            }
        }
    }

    /**
     * Restores the saved position for cid. With no entry it scrolls to (0, 0). "5#-40" becomes
     * setSelectionFromTop(5, -40).
     */
    private void locationY(String cid) {
        int index = 0;
        int top = 0;
        String posValue = mTopicScrollCache.get(cid);
        if (posValue != null) {
            String[] array = posValue.split("#");
            // The string comes only from the scroll listener's index + "#" + top, so it always
            // splits into two integers.
            index = Integer.valueOf(array[0]);
            top = Integer.valueOf(array[1]);
        }
        mListView.setSelectionFromTop(index, top);
    }

    /**
     * The first row is a synthetic Topic that carries all second-level topics as its childrens.
     * Each third-level topic then gets its own row. For example, 4 topics and 3 childrenTopics
     * give 1 + 3 = 4 rows.
     */
    private void layoutView(TopicContent content) {
        List<Topic> allTopic = new ArrayList<Topic>();
        //二级分类显示名称
        Topic subParentTopic = new Topic();
        // content.topics must not be null. Both callers pass only content whose topics passed the
        // non-empty check in onSuccess.
        subParentTopic.childrens = content.topics;
        subParentTopic.childrenCount = content.topics.size();
        allTopic.add(subParentTopic);

        //三级分类
        if (!CommonUtil.isEmpty(content.childrenTopics)) {
            allTopic.addAll(content.childrenTopics);
        }
        mAdapter.setList(allTopic);
        mAdapter.notifyDataSetChanged();
    }
}
