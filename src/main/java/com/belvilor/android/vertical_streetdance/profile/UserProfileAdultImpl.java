/*
 * Performs the switch on the background thread: it prepares data through switchBefore, logs the
 * new user into Session, reinitializes FileHelper, cancels notifications and reports success every
 * time.
 */
package com.belvilor.android.vertical_streetdance.profile;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;

public class UserProfileAdultImpl extends SimpleUserProfileImpl {
    @Override
    protected boolean doSwitch(UserInfo oldUser, UserInfo newUser) {
        // Must run first, since it can rewrite newUser.profile before the login stores the user.
        switchBefore(oldUser, newUser);
        //新用户信息入库
        Session.getInstance().login(newUser);
        //初始化fileHelper
        FileHelper.init();
        //清除所有通知栏
        cancelAllNotification();
        return true;
    }
}
