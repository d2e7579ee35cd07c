package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.UserBillActivity;
import com.belvilor.android.vertical_streetdance.ui.UserWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the wallet of a user logged in by phone: balances, recharge that stays unpaid, bills, cash-out, bank card. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    /** Logs in on the phone log-in page that the log-in page on top leads to, with the code the server sent. */
    static void phoneLogIn(AppHost host, String phone) {
        host.click("ll_login_phone", 2000);
        ((TextView) host.view("tv_phone_number")).setText(phone);
        host.click("tv_get_num", 2000);
        ((TextView) host.view("tv_auth_code")).setText(host.server.smsCode(phone));
        host.click("tv_submit", 4000);
        for (int i = 0; i < 3 && !(host.top() instanceof MainTabActivity); i++) {
            host.top().onBackPressed();   // a new user is asked for a profile: not now
            host.settle(2000);
        }
    }

    @Test
    public void theWalletShowsNoMoneyAndARechargeStaysUnpaid() {
        AppHost host = LiveWatchJobTest.host();
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(host.app, LaunchActivity.class.getName()), 8000);
        host.click("rb_user_center_bar", 4000);
        host.click("tv_my_wallet", 3000);          // a guest is asked to log in first
        phoneLogIn(host, "13800000001");
        host.click("tv_my_wallet", 4000);

        assertTrue(host.top() instanceof UserWalletActivity);
        String wallet = host.screen();
        assertTrue(wallet, wallet.contains("#tv_user_has_diamond \"0\"") && wallet.contains("#tv_has_wacoin \"0\""));

        host.click("ll_diamond_recharge", 4000);
        String pay = host.screen();
        assertTrue(pay, pay.contains("#tv_wacoin_count \"60 coins\"") && pay.contains("#tv_price \"￥6.0\""));
        ((ViewGroup) host.view("llv_wacoins")).getChildAt(0).performClick();
        host.settle(3000);
        assertEquals("payment is not available", host.toasts.get(host.toasts.size() - 1));
        host.top().onBackPressed();
        host.settle(3000);
        assertTrue(host.screen().contains("#tv_user_has_diamond \"0\""));

        host.click("tv_diamond_cash", 3000);        // no bank account under a real name: no cash-out
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        host.click("btn_action", 3000);
        assertTrue(host.top() instanceof UserBillActivity);
        assertTrue(host.screen().contains("#tv_load_status_des \"暂无内容\""));
        host.stop();
    }
}
