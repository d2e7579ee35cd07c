/*
 * Singleton entry point for actions on dance-circle posts. Praise and delete each start a task,
 * and locally stored DynamicPic rows are turned into feed cards. The instance lives in a nested
 * holder class, so it is created on the first getInstance call, and class initialization rules
 * give a single instance across threads.
 */
package com.belvilor.android.vertical_streetdance.dynamic.controller;

import android.content.Context;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent.Card;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.dynamic.task.DoActionPraiseTask;
import com.belvilor.android.vertical_streetdance.dynamic.task.DynamicDeleteTask;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicActionController {

    private static class DynamicActionHolder {
        private static DynamicActionController instance = new DynamicActionController();
    }

    /**
     * The private constructor leaves getInstance as the only way to reach the controller.
     */
    private DynamicActionController() {
    }

    public static DynamicActionController getInstance() {
        return DynamicActionHolder.instance;
    }

    /**
     * 赞数据
     */
    public void didDynamicPraise(Context context, String sId, String type, boolean isUpvoted, String refer) {
        // isUpvoted selects the analytics event, "uvp" or "vp"; the task gets the same flag.
        if (isUpvoted) {
            Analytics.getInstance().event("uvp", "info:" + sId, "type:" + type);
        } else {
            Analytics.getInstance().event("vp", "info:" + sId, "type:" + type);
        }
        // The analytics event is recorded before the task starts, whatever the task's outcome.
        new DoActionPraiseTask(context, sId, type, isUpvoted, refer).start();
    }

    /**
     * 删除跳舞圈数据
     */
    public void didDeleteDynamicAction(Context context, DynamicInfo dynamicInfo, int pos, String refer, boolean showLoading, AbsCardAdapter adapter, DynamicActionListener actionListener) {
        // Passing ResultInfoContent to start names the reply type for the task. Adapter, position
        // and listener are handed to it unchanged.
        new DynamicDeleteTask(context, dynamicInfo, pos, refer, showLoading, adapter, actionListener).start(ResultInfoContent.class);
    }

    /**
     * Returns null both when no local rows exist and when any step throws, so callers must handle
     * null as well as a list.
     */
    public List<Card> getSendDynamicList() {
        try {
            List<DynamicPic> dataList = DaoManager.getDao(DynamicPicDao.class).getNativeDynamicList();
            if (CommonUtil.isEmpty(dataList)) {
                return null;
            } else {
                // One Anchor built from the session user is shared by every card, so every local
                // post shows the current user as author.
                Anchor anchor = new Anchor();
                // If the user info is null, the next line throws, and the catch turns that into a
                // null result.
                UserInfo userInfo = Session.getInstance().getUserInfo();
                anchor.uid = userInfo.uid;
                anchor.picAddress = userInfo.picAddress;
                anchor.nickName = userInfo.nickName;

                List<Card> cList = new ArrayList<>();
                for (DynamicPic dynamicPic : dataList) {
                    // Null rows are skipped, so the result can be shorter than dataList: three
                    // rows with one null give two cards.
                    if (dynamicPic != null) {
                        Card c = new Card();
                        // The card kind and trend type are fixed strings, while trId and
                        // createTime are copied from the stored row.
                        c.ct = "trend";
                        c.trend = new DynamicInfo();
                        c.trend.type = "trend_tuwen";
                        c.trend.trId = dynamicPic.did;
                        c.trend.createTime = dynamicPic.createTime;
                        // The stored DynamicPic object itself becomes the payload, and the next
                        // line overwrites the anchor field on that same object.
                        c.trend.tuwen = dynamicPic;
                        c.trend.tuwen.anchor = anchor;
                        cList.add(c);
                    }
                }
                return cList;
            }
        } catch (Exception e) {
            // Any exception is logged and falls through to the null return.
            LogUtil.e(e);
        }
        return null;
    }
}
