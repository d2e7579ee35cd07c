/*
 * Gives one shared entry point for account requests. Each call builds a fresh login, logout or
 * profile-binding action with the caller's listener and starts it at once, so results arrive
 * through that listener rather than as a return value.
 */
package com.belvilor.android.vertical_streetdance.account;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.account.action.BindProfileAction;
import com.belvilor.android.vertical_streetdance.account.action.LoginAction;
import com.belvilor.android.vertical_streetdance.account.action.LogoutAction;
import com.belvilor.android.vertical_streetdance.account.auth.AuthUserInfo;

/**
 * 账户行为
 *
 */
public class AccountAction {

    private AccountAction() {
        LogUtil.d("--------create AccountAction--------");
    }

    public static AccountAction getInstance() {
        return AccountActionHolder.instance;
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and class
     * initialization ensures that creation happens only once.
     */
    private static class AccountActionHolder {
        private static AccountAction instance = new AccountAction();
    }


    public void didLogin(AuthUserInfo userInfo, LoginAction.OnLoginListener listener) {
        new LoginAction(userInfo, listener).doAction();
    }

    public void didLogout(LogoutAction.OnLogoutListener listener) {
        new LogoutAction(listener).doAction();
    }

    public void didProfile(String profile, BindProfileAction.OnBindProfileListener listener) {
        new BindProfileAction(profile, listener).doAction();
    }
}
