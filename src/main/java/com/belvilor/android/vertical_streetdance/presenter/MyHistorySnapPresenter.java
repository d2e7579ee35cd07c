/*
 * Loads pages of 20 cards from the SNAP_HISTORY endpoint and reports them to the listener
 * inherited from BasePresenter. getData starts a GetHisSnapTask. Its generalUrl builds the query
 * from the last response in mContent and from the optional mTopicId and mCurrentTag values. Its
 * onSuccess keeps the response for the next page and, when no topic filter is set, also reports
 * topic tabs. The two setters take effect only on the next getData call.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 播放历史
 */
public class MyHistorySnapPresenter extends BasePresenter {

    /**
     * Last successful response; its last_pos gives the offset of the next page.
     */
    private CardContent mContent;
    private String mTopicId;
    private String mCurrentTag;

    @Override
    protected void getData() {
        new GetHisSnapTask().start(CardContent.class);
    }

    public void setTopicId(String topicId) {
        this.mTopicId = topicId;
    }

    public void setCurrentTag(String currentTag) {
        this.mCurrentTag = currentTag;
    }

    private class GetHisSnapTask extends GsonRequestWrapper<CardContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Continues from the previous last_pos, except when there is no earlier response or
            // mLoadType is 1; in those cases the list starts again at 0.
            if (mContent != null
                    && mLoadType != 1) {
                pb.append("start", mContent.last_pos);
            } else {
                pb.append("start", 0);
            }
            // Each filter is added only when non-empty, so a null or blank topic or tag leaves
            // that parameter out.
            if(StringUtil.isNotNull(mTopicId)){
                pb.append("cid", mTopicId);
            }
            if(StringUtil.isNotNull(mCurrentTag)){
                pb.append("currentTag", mCurrentTag);
            }

            pb.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SNAP_HISTORY);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (mListener != null) {
                mListener.onEmpty();
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if (mListener != null) {
                mListener.onEmpty();
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            if (content != null) {
                Keeper.saveTopic(content.topics, true);
            }
            if (mListener != null) {
                if (content != null) {
                    mContent = content;
                    if (CommonUtil.isEmpty(mContent.cards)) {
                        mListener.onEmpty();
                    } else {
                        mListener.onProvideVideos(content.cards, content.last_pos == -1);
                    }
                    // Topic tabs are offered only when no topic filter is set and the topics list
                    // is non-empty; the ids in topicTabs, not topics, are resolved to stored Topic
                    // rows.
                    if (!StringUtil.isNotNull(mTopicId) && !CommonUtil.isEmpty(mContent.topics)) {
                        mListener.onProvideTopics(showTopics(Arrays.asList(mContent.topicTabs)));
                    }
                } else {
                    mListener.onEmpty();
                }
            }
        }
    }
    /**
     * Empty input returns an empty list without a query; otherwise it returns every stored Topic
     * whose cid is in the given list.
     */
    private List<Topic> showTopics(List<String> topicList) {
        List<Topic> topics = new ArrayList<Topic>();
        if (CommonUtil.isEmpty(topicList)) {
            return topics;
        }
        topics = DaoManager.getDao(TopicDao.class).getAllInValue(Topic.class, "cid",topicList);
        return topics;
    }
}
