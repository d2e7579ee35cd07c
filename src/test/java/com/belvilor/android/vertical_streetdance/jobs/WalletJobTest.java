/*
 * Follows one anchor's wallet through a session: converting income to spendable diamonds, a
 * recharge purchase that stays unpaid, binding payout accounts and cashing out, then the bill
 * list. The income is credited in the store before launch, and each step is checked against the
 * balances shown on screen. For example, income 3000 minus an exchange of 1000 minus a cash-out of
 * 500 leaves 1500.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.UserBillActivity;
import com.belvilor.android.vertical_streetdance.ui.UserCashResultActivity;
import com.belvilor.android.vertical_streetdance.ui.UserWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The wallet of an anchor logged in by phone: balances, recharge that stays unpaid, exchange, cash-out, bills. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void theAnchorExchangesAndCashesOutPartOfTheIncomeAndARechargeStaysUnpaid() {
        AppHost host = new AppHost();
        host.server.store().credit("u2", "incomeWadiamond", 3000);   // gifts the seeded anchor received
        host.launch(8000);
        host.click("rb_user_center_bar", 4000);
        host.click("tv_my_wallet", 3000);          // a guest is asked to log in first
        // The phone number logs in as the seeded anchor u2, whose income was credited above.
        LoginJobTest.phoneLogIn(host, "13900000002");
        host.click("tv_my_wallet", 4000);

        assertTrue(host.top() instanceof UserWalletActivity);
        host.until(() -> host.screen().contains("#tv_user_has_diamond \"0\"") && host.screen().contains("#tv_income_wadiamond \"3000\""));

        host.click("tv_diamond_recharge", 4000);    // exchange: more than the income is refused, 1000 goes at the 1:1.1 tier
        ((TextView) host.view("ed_ex_diamond_count")).setText("5000");
        host.settle(500);
        // 5000 is more than the 3000 income, so the last toast must be the over-income refusal. It
        // appears as soon as the text is entered, before any submit.
        assertEquals("您输入的蛙钻数量大于您的收益蛙钻", host.toasts.get(host.toasts.size() - 1));
        ((TextView) host.view("ed_ex_diamond_count")).setText("1000");
        host.click("tv_submit", 1000);
        // Exchanging 1000 at 1:1.1 gives 1000 × 1.1 = 1100 diamonds and leaves 3000 − 1000 = 2000
        // income.
        host.until(() -> host.screen().contains("#tv_user_has_diamond \"1100\"") && host.screen().contains("#tv_income_wadiamond \"2000\""));

        // the recharge's header reads the purse over its caption; a purchase stays unpaid
        host.click("ll_diamond_recharge", 1000);
        // The exact dump fixes the header's order: the purse amount of 1100 first, then its
        // caption.
        assertEquals("LinearLayout #llayout_user_property\n  TextView #tv_wacoin_count \"1100\"\n  TextView #tv_balance \"账户余额(蛙钻)\"\n",
                AppHost.screen(host.view("llayout_user_property")));
        host.until(() -> host.screen().contains("#tv_wacoin_count \"60 coins\"") && host.screen().contains("#tv_price \"￥6.0\""));
        ((ViewGroup) host.view("llv_wacoins")).getChildAt(0).performClick();
        // Tapping the first package leads to a payment-unavailable toast, and the diamond balance
        // stays 1100 afterwards.
        host.until(() -> host.toasts.contains("payment is not available"));
        host.back(3000);
        assertTrue(host.screen().contains("#tv_user_has_diamond \"1100\""));

        host.click("tv_diamond_cash", 4000);        // cash-out of 500 to an Alipay account bound under the anchor's real name
        host.click("rl_alipay_account", 3000);
        ((TextView) host.view("ed_pay_account")).setText("lily@example.com");
        host.click("tv_account_submmit", 3000);
        host.click("rl_unin_pay_account", 3000);    // and a bank card: its bank, then province and city from the picker
        host.click("choose_bank_layout", 2000);
        host.tap(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Bank of Example"), 2000);
        host.click("choose_city_layout", 2000);
        host.tap(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "广东"), 2000);
        host.tap(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "广州"), 2000);
        ((TextView) host.view("branch_bank_et")).setText("Tianhe branch");
        ((TextView) host.view("card_number_et")).setText("6222020200112233445");
        host.click("submit_bt", 1000);
        // The bank card shows with only its last four digits, 3445 from the card number entered
        // above.
        host.until(() -> host.screen().contains("#tv_user_unin_pay_account_name \"Bank of Example\"") && host.screen().contains("\"****3445\""));
        ((TextView) host.view("ed_cash_wadiamond_count")).setText("500");
        host.click("tv_submit", 1000);
        // 500 income diamonds cash out as 50.0 yuan, one tenth of the amount.
        host.until(() -> host.top() instanceof UserCashResultActivity && host.screen().contains("#tv_cash_money \"50.0元\""));
        host.back(1000);
        // Income falls from 2000 to 2000 − 500 = 1500 after the cash-out.
        host.until(() -> host.screen().contains("#tv_income_wadiamond \"1500\""));

        host.click("btn_action", 1000);
        assertTrue(host.top() instanceof UserBillActivity);
        // The bills list both the exchange credit of 1100 diamonds and the 50.0 cash-out.
        host.until(() -> host.screen().contains("#tv_action_status \"+1100 蛙钻\"") && host.screen().contains("#tv_action_money \"50.0\""));
        host.stop();
    }
}
