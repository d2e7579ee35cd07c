/*
 * Loads the top navigation topic tabs and hands them to a listener, with the follow and
 * recommended tabs always placed first. Success, error and auth failure all go through
 * sendTopicData, so the listener is called on every outcome. On failure it receives only those two
 * fixed tabs.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.SnapNaviTopicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 加载顶部导航主题
 */
public class LoadNaviTopicTask {

    public interface OnNaviTopicLoadListener{
        void onNaviTopicLoadSuccess(List<Topic> list);
    }

    public void start(final OnNaviTopicLoadListener loadListener) {
        new GsonRequestWrapper<SnapNaviTopicContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // isfirst is "true" when flag_app_launch_count is 1 or unset (its default is 1),
                // and "false" otherwise.
                pb.append("isfirst", String.valueOf(
                        PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) == 1));
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().MAIN_NAVI_TOPIC_URL);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                sendTopicData(null,loadListener);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                sendTopicData(null,loadListener);
            }

            @Override
            protected void onSuccess(SnapNaviTopicContent response) {
                sendTopicData(response,loadListener);
            }
        }.start(SnapNaviTopicContent.class);
    }

    private void sendTopicData(SnapNaviTopicContent snapNaviTopicContent, OnNaviTopicLoadListener loadListener) {

        List<Topic> naviTopicList = new ArrayList<Topic>();
        // A null response or an empty topicTabs list leaves the fresh empty list. Otherwise the
        // server's own list is used and changed in place.
        if(snapNaviTopicContent != null && !CommonUtil.isEmpty(snapNaviTopicContent.topicTabs)){
            naviTopicList = snapNaviTopicContent.topicTabs;
        }
        //添加推荐频道
        naviTopicList.add(0, SnapNaviTopicContent.getRecommTopic());
        //添加关注频道
        naviTopicList.add(0, SnapNaviTopicContent.getFollowTopic());
        // With a null listener the list is still built but then dropped.
        if(loadListener != null){
            loadListener.onNaviTopicLoadSuccess(naviTopicList);
        }
    }
}
