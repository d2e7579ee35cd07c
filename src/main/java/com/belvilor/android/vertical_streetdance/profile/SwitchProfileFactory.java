/*
 * Entry points for user switching; each call builds a fresh UserProfileAdultImpl, whatever the
 * target user.
 */
package com.belvilor.android.vertical_streetdance.profile;

import android.app.Activity;

import com.belvilor.android.framework.store.model.UserInfo;

public abstract class SwitchProfileFactory {

    public interface SwitchProfileListener {
        void switchSuccess(UserInfo oldUser, UserInfo newUser);
        void switchFail();
    }
    /**
     * synchronized covers only setup and starting the task; the switch finishes later, and overlap
     * is then blocked by isChangeUser.
     */
    public static synchronized void switchUser(Activity activity, UserInfo oldUser, UserInfo newUser, SwitchProfileListener listener) {
         AbstractUserProfile userProfile = getUserProfileImpl(newUser);
         userProfile.setSwitchProfileListener(listener);
         userProfile.switchProfile(activity, oldUser, newUser);
    }

    /**
     * Calls switchDb, which the base class leaves empty and UserProfileAdultImpl does not
     * override.
     */
    public static void switchUser(UserInfo userInfo) {
        AbstractUserProfile userProfile = getUserProfileImpl(userInfo);
        userProfile.switchDb(userInfo);
    }

    private static AbstractUserProfile getUserProfileImpl(UserInfo targetUser) {
            return new UserProfileAdultImpl();
    }
}
