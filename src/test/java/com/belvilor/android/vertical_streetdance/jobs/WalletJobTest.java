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
import com.belvilor.android.vertical_streetdance.ui.UserCashResultActivity;
import com.belvilor.android.vertical_streetdance.ui.UserWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the wallet of an anchor logged in by phone: balances, recharge that stays unpaid, exchange, cash-out, bills. */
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
    public void theAnchorExchangesAndCashesOutPartOfTheIncomeAndARechargeStaysUnpaid() {
        AppHost host = LiveWatchJobTest.host();
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(host.app, LaunchActivity.class.getName()), 8000);
        host.click("rb_user_center_bar", 4000);
        host.click("tv_my_wallet", 3000);          // a guest is asked to log in first
        phoneLogIn(host, "13900000002");           // the seeded anchor
        host.click("tv_my_wallet", 4000);

        assertTrue(host.top() instanceof UserWalletActivity);
        String wallet = host.screen();
        assertTrue(wallet, wallet.contains("#tv_user_has_diamond \"0\"") && wallet.contains("#tv_income_wadiamond \"3000\""));

        host.click("ll_diamond_recharge", 4000);
        String pay = host.screen();
        assertTrue(pay, pay.contains("#tv_wacoin_count \"60 coins\"") && pay.contains("#tv_price \"￥6.0\""));
        ((ViewGroup) host.view("llv_wacoins")).getChildAt(0).performClick();
        host.settle(3000);
        assertEquals("payment is not available", host.toasts.get(host.toasts.size() - 1));
        host.top().onBackPressed();
        host.settle(3000);
        assertTrue(host.screen().contains("#tv_user_has_diamond \"0\""));

        host.click("tv_diamond_recharge", 4000);    // exchange: more than the income is refused, 1000 goes at the 1:1.1 tier
        ((TextView) host.view("ed_ex_diamond_count")).setText("5000");
        host.settle(500);
        assertEquals("您输入的蛙钻数量大于您的收益蛙钻", host.toasts.get(host.toasts.size() - 1));
        ((TextView) host.view("ed_ex_diamond_count")).setText("1000");
        host.click("tv_submit", 4000);
        wallet = host.screen();
        assertTrue(wallet, wallet.contains("#tv_user_has_diamond \"1100\"") && wallet.contains("#tv_income_wadiamond \"2000\""));

        host.click("tv_diamond_cash", 4000);        // cash-out of 500 to an Alipay account bound under the anchor's real name
        host.click("rl_alipay_account", 3000);
        ((TextView) host.view("ed_pay_account")).setText("lily@example.com");
        host.click("tv_account_submmit", 3000);
        ((TextView) host.view("ed_cash_wadiamond_count")).setText("500");
        host.click("tv_submit", 4000);
        assertTrue(host.top() instanceof UserCashResultActivity);
        assertTrue(host.screen().contains("#tv_cash_money \"50.0元\""));
        host.top().onBackPressed();
        host.settle(3000);
        assertTrue(host.screen().contains("#tv_income_wadiamond \"1500\""));

        host.click("btn_action", 3000);
        assertTrue(host.top() instanceof UserBillActivity);
        String bills = host.screen();
        assertTrue(bills, bills.contains("#tv_action_status \"+1100 蛙钻\"") && bills.contains("#tv_action_money \"50.0\""));
        host.stop();
    }
}
