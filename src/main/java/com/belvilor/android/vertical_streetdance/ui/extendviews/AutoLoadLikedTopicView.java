/*
 * Shows two topic grids: liked topics read from the local TopicDao, and recommended topics fetched
 * from the server by LoadRecommTask. loadData always rereads the liked topics and fetches
 * recommendations only when that grid is empty. When there are no local liked topics and the
 * caller asks for it, loadData also starts a background sync of liked topics. forceRefreshLoad
 * always refetches. The LoadStatusView reports only the recommendation request, and its retry
 * callbacks rerun that request. Taps open topic details, and the edit button opens the topic
 * editor, with mActivity as the launching context.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicsEditActivity;
import com.belvilor.android.vertical_streetdance.ui.UserTopicActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.TopicNaviAdapter;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;

import java.util.List;

public class AutoLoadLikedTopicView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView mLikedCountTv;
    private TextView mLikedEditBtn;
    private TextView mEmptyTip;
    private GridViewForScrollView mLikedGv;
    private TopicNaviAdapter mLikedAdapter;

    private TextView mRecommCountTv;
    private LoadStatusView mStatusView;
    private GridViewForScrollView mRecommGv;
    private TopicNaviAdapter mRecommAdapter;

    private String mRefer;
    /**
     * Set only by the (Context, String) constructor. It is used as the launching context for
     * clicks and requires a UserTopicActivity.
     */
    private UserTopicActivity mActivity;

    public AutoLoadLikedTopicView(Context context, String refer) {
        super(context);
        init();
        mRefer = refer;
        mActivity = (UserTopicActivity) context;
    }

    public AutoLoadLikedTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadLikedTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_auto_load_liked_topic_view, this);

        mLikedCountTv = (TextView) findViewById(R.id.tv_liked_count);
        mLikedEditBtn = (TextView) findViewById(R.id.tv_liked_edit);

        mEmptyTip = (TextView) findViewById(R.id.tv_empty_topics_tip);
        mLikedGv = (GridViewForScrollView) findViewById(R.id.gv_liked_topic_view);
        mLikedAdapter = new TopicNaviAdapter(getContext());
        mLikedGv.setAdapter(mLikedAdapter);

        mRecommCountTv = (TextView) findViewById(R.id.tv_topic_lab);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mRecommGv = (GridViewForScrollView) findViewById(R.id.gv_topic_view);
        mRecommAdapter = new TopicNaviAdapter(getContext());
        mRecommGv.setAdapter(mRecommAdapter);

        mLikedEditBtn.setOnClickListener(this);
        mLikedGv.setOnItemClickListener(this);
        mRecommGv.setOnItemClickListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    public void loadData(boolean needSyncLiked) {
        // Exceptions from the database read or from starting tasks are logged and swallowed, so
        // the view keeps whatever it showed before.
        try {
            refreshLikeData();

            // mRecommAdapter is always set in init, so in practice this fetches only when the
            // recommended list is empty.
            if (mRecommAdapter == null || CommonUtil.isEmpty(mRecommAdapter.getList())) {
                new LoadRecommTask().start(CardContent.class);
            }

            //首次进入 从服务端获取一次喜欢标签
            if (CommonUtil.isEmpty(mLikedAdapter.getList())) {
                if (needSyncLiked) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TopicKeeper.syncLikeTopics(false);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Unlike loadData, this always refetches recommendations and never starts a liked-topic sync.
     */
    public void forceRefreshLoad() {
        refreshLikeData();
        new LoadRecommTask().start(CardContent.class);
    }

    /**
     * Empties both grids. The next loadData then refetches recommendations because their list is
     * empty.
     */
    public void cleanCache() {
        if (mLikedAdapter != null) {
            mLikedAdapter.clean();
            mLikedAdapter.notifyDataSetChanged();
        }
        if (mRecommAdapter != null) {
            mRecommAdapter.clean();
            mRecommAdapter.notifyDataSetChanged();
        }
    }

    private class LoadRecommTask extends GsonRequestWrapper<CardContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Fixed request: group 1, 12 topics, cid 2. The refer parameter is added only when
            // StringUtil.isNotNull accepts mRefer.
            pb.append("group", "1");
            pb.append("topicSize", 12);
            pb.append("cid", "2");
            if (StringUtil.isNotNull(mRefer)) {
                pb.append("refer", mRefer);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                    WaquAPI.getInstance().PROFILE_SWITCH_TOPIC);
        }

        @Override
        protected void onPreExecute() {
            // The loading status appears only when the grid is empty, so a refresh keeps existing
            // items visible while the request runs.
            if (mRecommAdapter != null && mRecommAdapter.getCount() == 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
        }

        @Override
        protected void onError(int statusCode, VolleyError error) {
            // On failure the grid is cleared. The status is STATUS_DATA_ERROR when connected and
            // STATUS_NET_ERROR otherwise.
            if (mRecommAdapter != null) {
                mRecommAdapter.clean();
                mRecommAdapter.notifyDataSetChanged();
            }
            mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
        }

        @Override
        protected void onSuccess(CardContent cardContent) {
            // Completion is set first and replaced by STATUS_DATA_ERROR below when no card
            // arrives.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
            if (mRecommAdapter != null) {
                mRecommAdapter.clean();
                mRecommAdapter.notifyDataSetChanged();
            }
            if (cardContent != null && !CommonUtil.isEmpty(cardContent.cards)) {
                // Only the first card is used. Its topics are resolved against the response's
                // topic list through setCardTopics and getCardTopicsByTc.
                CardContent.Card card = cardContent.cards.get(0);
                card.setCardTopics(cardContent.topics);
                List<Topic> topicList = card.getCardTopicsByTc(card.topics);
                mRecommAdapter.setList(topicList);
                mRecommAdapter.notifyDataSetChanged();
                // The label is the card title, three spaces and the count, for example "T   12"
                // for a card titled T with 12 topics.
                mRecommCountTv.setText(card.title + "   " + topicList.size());
            } else {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mRefer);
            }
        }
    }

    /**
     * Hides the empty tip, the edit button and the grid, then shows either the empty tip with a
     * count of 0, or the edit button and grid with the real count.
     */
    private void refreshLikeData() {//刷新喜欢的标签
        List<Topic> likedTopics = DaoManager.getDao(TopicDao.class).getLikedTopics();
        mEmptyTip.setVisibility(View.GONE);
        mLikedEditBtn.setVisibility(View.GONE);
        mLikedGv.setVisibility(View.GONE);
        if (CommonUtil.isEmpty(likedTopics)) {
            mEmptyTip.setVisibility(View.VISIBLE);
            mLikedCountTv.setText("关注   0");
            mLikedAdapter.clean();
        } else {
            mLikedEditBtn.setVisibility(View.VISIBLE);
            mLikedGv.setVisibility(View.VISIBLE);
            mLikedCountTv.setText("关注   " + likedTopics.size());
            mLikedAdapter.setList(likedTopics);
        }
        mLikedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        new LoadRecommTask().start(CardContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadRecommTask().start(CardContent.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent == mLikedGv) {
                Topic topic = mLikedAdapter.getList().get(position);
                if (topic != null) {
                    TopicDetailActivity.invoke(mActivity, topic, mRefer, "1", position);
                }
            } else if (parent == mRecommGv) {
                Topic topic = mRecommAdapter.getList().get(position);
                if (topic != null) {
                    TopicDetailActivity.invoke(mActivity, topic, mRefer, "2", position);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the edit button is registered with this listener, and it opens TopicsEditActivity.
        if (v == mLikedEditBtn) {
            TopicsEditActivity.invoke(mActivity, mRefer);
        }
    }
}
