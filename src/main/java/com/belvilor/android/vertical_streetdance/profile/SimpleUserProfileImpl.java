/*
 * Base for profile implementations, giving doSwitch two helpers. switchBefore empties locally
 * stored user data when switching from a non-sid user to a sid user, and replaces newUser.profile
 * with "general_and" when LoginAction rejects it. cancelAllNotification removes the app's shown
 * notifications.
 */
package com.belvilor.android.vertical_streetdance.profile;

import android.app.NotificationManager;
import android.content.Context;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.account.action.LoginAction;

public abstract class SimpleUserProfileImpl extends AbstractUserProfile {

    protected void switchBefore(UserInfo oldUser, UserInfo newUser) {
        // Only this direction clears data; switches between two sid users, or to a non-sid user,
        // keep the local tables.
        if (!oldUser.isSidUser() && newUser.isSidUser()) {
            // Resets the stored "sp_total_wacoin" value to 0 alongside the table wipes.
            PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", 0);
            //本地已看列表
            DaoManager.getDao(HisVideoDao.class).deleteAll();
            //话题关注
            DaoManager.getDao(TopicDao.class).deleteAll();
            //搜索历史
            DaoManager.getDao(SearchHistoryDao.class).deleteAll();
            // The category table and all the event tables below are emptied as well.
            DaoManager.getDao(CategoryDao.class).deleteAll();
            DaoManager.getDao(LdwEventDao.class).deleteAll();
            DaoManager.getDao(LpwEventDao.class).deleteAll();
            DaoManager.getDao(LadEventDao.class).deleteAll();
            DaoManager.getDao(LcwEventDao.class).deleteAll();
            DaoManager.getDao(LPlwEventDao.class).deleteAll();
            DaoManager.getDao(LBanEventDao.class).deleteAll();
            DaoManager.getDao(LpLiveEventDao.class).deleteAll();
            DaoManager.getDao(EventDao.class).deleteAll();
            DaoManager.getDao(LddEventDao.class).deleteAll();
        }
        // Runs on every switch, whatever the sid state of either user.
        if (!LoginAction.isLegalProfile(newUser.profile)) {
            // The stored profile is written only when none is saved yet, but newUser.profile is
            // overwritten in every illegal case; switchFinish later saves this rewritten value.
            if (StringUtil.isNull(PrefsUtil.getProfile())) {
                PrefsUtil.saveProfile("general_and");
            }
            newUser.profile = "general_and";
        }
    }

    protected void cancelAllNotification() {
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification previously shown by this application.
        manager.cancelAll();
    }
}
