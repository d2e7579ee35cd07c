/*
 * Persists topic lists through the TopicDao, skipping null or empty input. A copy of the list is
 * saved, so the DAO never holds the caller's list. The copy is cleared afterwards, and any
 * exception is logged and swallowed.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Keeper {

    /**
     * 保存话题列表
     */
    public static void saveTopic(final List<Topic> topicList, boolean synch) {
        if (CommonUtil.isEmpty(topicList)) {
            return;
        }
        try {
            List<Topic> copyTopicList = new ArrayList<Topic>(topicList.size());
            copyTopicList.addAll(topicList);

            DaoManager.getDao(TopicDao.class).save(copyTopicList, false);
            copyTopicList.clear();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
