/*
 * Holds the log-in steps that other tests reuse, and tests the account path itself. logIn reaches
 * the log-in page from the user centre and calls phoneLogIn, which chooses the phone method and
 * calls submitPhoneLogIn; that method reads the code the host's server recorded for the number, so
 * no message has to arrive. The test checks that third-party log-in fails, that a wrong code
 * leaves the session logged out, that the right code creates an account and opens its profile
 * editor, and that a changed nickname reaches the session, the user centre and the server's store.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.PersonalInfoEditActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.MobilePhoneLoginActivity;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Log-in and account: third-party log-in refused, a wrong code, a phone log-in that makes an account, its nickname. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Logs in as a user would, from the running app (started at its launch): the user centre tab, its
     * "点击登录", then {@link #phoneLogIn}.
     */
    public static UserInfo logIn(AppHost host, String phone) {
        // Expects the app at its launch state so that the user-centre tab can be reached; as a
        // guest, my_header_view opens the log-in page.
        host.click("rb_user_center_bar", 3000);
        host.click("my_header_view", 3000);
        phoneLogIn(host, phone);
        return Session.getInstance().getCurUserInfo();
    }

    /**
     * On the log-in page on top: "手机号登录", the phone number, the code the server sent, "登录"; a new
     * account's "完善资料" screen is skipped.
     */
    public static void phoneLogIn(AppHost host, String phone) {
        // The log-in page is kept before moving on to the phone screen, because a good log-in is
        // confirmed by that page finishing.
        Activity login = host.top();
        host.click("ll_login_phone", 3000);
        submitPhoneLogIn(host, login, phone, true);
        // A new account lands in the profile editor first; btn_action3 leaves it so that callers
        // continue from where they were.
        if (host.top() instanceof PersonalInfoEditActivity) {
            host.click("btn_action3", 3000);
        }
    }

    /** On the phone log-in screen: asks for a code, types it (or a wrong one) and waits for the log-in. */
    static void submitPhoneLogIn(AppHost host, Activity login, String phone, boolean rightCode) {
        Activity screen = host.top();
        ((EditText) screen.findViewById(R.id.tv_phone_number)).setText(phone);
        // Counts the earlier sending toasts so that the wait below needs a new one; this still
        // works when one test submits more than once.
        int sent = Collections.frequency(host.toasts, "验证码发送中");
        host.click("tv_get_num", 3000);
        host.until(() -> Collections.frequency(host.toasts, "验证码发送中") > sent);   // the server sent the code
        // smsCode returns the code the server made for this phone number.
        String code = host.server.smsCode(phone);
        ((EditText) screen.findViewById(R.id.tv_auth_code)).setText(rightCode ? code : "x" + code);
        host.click("tv_submit", 3000);
        // Only a right code waits for the log-in page to finish; after a wrong code the caller
        // waits for the error toast instead.
        if (rightCode) {
            host.until(login::isFinishing);
            host.settle(1500);
        }
    }

    @Test
    public void thirdPartyLogInIsRefusedAWrongCodeToldThenThePhoneMakesAnAccountWhoseNicknameIsEdited() {
        AppHost host = new AppHost();
        Activity main = host.launch(6000);
        host.click("rb_user_center_bar", 3000);
        assertTrue(screen(host.top()).contains("#tv_user_name \"点击登录\""));
        host.until(() -> GuestInfoManager.getInstance().getGuestInfo() != null);   // the guest identity comes from the server

        host.click("my_header_view", 3000);
        Activity login = host.top();
        assertTrue(login instanceof LoginControllerActivity);
        host.click("iv_login_weixin", 3000);
        host.click("iv_login_weibo", 3000);
        // Both third-party icons fail; only the last toast is checked.
        assertEquals("认证失败，请重新登录", host.toasts.get(host.toasts.size() - 1));

        host.click("ll_login_phone", 3000);
        assertTrue(host.top() instanceof MobilePhoneLoginActivity);
        submitPhoneLogIn(host, login, "13800001234", false);
        host.until(() -> "wrong verification code".equals(host.toasts.get(host.toasts.size() - 1)));
        assertFalse(Session.getInstance().isLogined());
        // The same log-in page object is passed in again, so this call waits for that page to
        // finish.
        submitPhoneLogIn(host, login, "13800001234", true);

        assertTrue(host.toasts.contains("登录成功"));
        assertTrue(Session.getInstance().isLogined());
        Activity edit = host.top();
        assertTrue(edit instanceof PersonalInfoEditActivity);
        // A new account's default nickname is built from the phone number's last four digits, as
        // the server's data gives it.
        host.until(() -> screen(edit).contains("#tv_anchor_nickname \"Dancer 1234\""));
        host.until(() -> screen(main).contains("#tv_user_name \"Dancer 1234\""));   // the user centre shows the account

        host.click("rlayout_anchor_nickname", 3000);
        Activity input = host.top();
        EditText name = input.findViewById(R.id.edit_user_desc);
        name.setText("Popper Zed");
        host.click("btn_action3", 3000);
        host.until(() -> input.isFinishing() && screen(edit).contains("#tv_anchor_nickname \"Popper Zed\""));
        // The new nickname is checked in the session and in the server store's user record with
        // the same uid.
        assertEquals("Popper Zed", Session.getInstance().getCurUserInfo().nickName);
        String uid = Session.getInstance().getCurUserInfo().uid;
        assertTrue(host.server.store().users().stream().anyMatch(
                u -> uid.equals(u.get("uid").getAsString()) && "Popper Zed".equals(u.get("nickName").getAsString())));

        host.click("rlayout_anchor_gender", 2000);   // Back over the gender dialog closes it and keeps the editor
        host.back(2000);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && host.top() == edit);
        host.back(3000);
        // Backing out of the editor returns to the main tabs, where the user centre must show the
        // new name.
        assertTrue(host.top() instanceof MainTabActivity);
        host.until(() -> screen(main).contains("#tv_user_name \"Popper Zed\""));
        host.stop();
    }
}
