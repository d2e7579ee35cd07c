package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/**
 * A guest watches a live show from the live tab: the room, chat, gifts (given once logged in, from a purse credited
 * elsewhere), a guardianship, the rankings, the diamond game, the anchor's silence and kick; and a new dancer's first-recharge pack.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchJobTest {

    /** Back closes chat, gifts and rankings, then asks, and the viewer leaves the room. */
    private static void leave(AppHost host) {
        for (int i = 0; i < 8 && host.view("btn_sure") == null; i++) {
            host.back(1500);
        }
        assertTrue(host.screen(), host.screen().contains("#btn_sure \"结束观看\""));
        host.click("btn_sure", 3000);
    }

    /** The page that the web view on top loaded. */
    private static String page(AppHost host) throws Exception {
        String url = shadowOf((WebView) AppHost.find(host.top().getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        return new String(new URL(url).openStream().readAllBytes(), UTF_8);
    }

    @Test
    public void aGuestWatchesChatsThenGivesGuardsAndIsSilencedAndKickedByTheAnchor() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);       // once a day the log-in page comes first
        host.back(2000);
        host.click("live_item_view", 6000);

        assertTrue(host.top() instanceof AvLiveActivity);
        host.until(() -> host.screen().contains("#tv_live_name \"Lily Lock\"") && host.screen().contains("#tv_online_count \"3在线\""));

        host.click("imgbtn_live_chat", 2000);
        ((TextView) host.view("et_hall_msg")).setText("Nice waves!");
        host.click("tv_send_msg", 2000);
        assertTrue(host.screen().contains("Guest: Nice waves!"));

        host.click("imgbtn_live_diamond", 3000);
        host.until(() -> host.screen().contains("#tv_gift_name \"Sneaker\""));
        assertTrue(host.screen(), host.screen().contains("#tv_diamond_balance \"0 蛙钻\""));
        GridView grid = (GridView) host.view("gv_page_gift");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.click("tv_donate_diamond", 3000);    // a guest may not give: log in first
        assertEquals(Arrays.asList("LaunchActivity", "MainTabActivity", "LoginControllerActivity", "AvLiveActivity",
                "LoginControllerActivity"), host.started);
        LoginJobTest.phoneLogIn(host, "13900000003");   // the seeded viewer, back in the room with an empty purse
        host.click("imgbtn_live_diamond", 3000);
        host.tap("tv_gift_name", "Boombox", 1000);
        host.click("tv_donate_diamond", 3000);
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive), 4000);   // it asks for a recharge, which stays unpaid
        assertTrue(host.top() instanceof PayActivity);
        host.back(2000);

        host.server.store().credit("u3", "payWadiamond", 200);   // bought elsewhere: the room reads the purse on entering
        leave(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));   // past the rooms' follow notice: the app keeps running
        assertTrue(host.top() instanceof MainTabActivity && host.screen().contains("#live_item_view"));
        host.click("live_item_view", 6000);
        host.click("imgbtn_live_diamond", 3000);
        host.tap("tv_gift_name", "Boombox", 1000);
        host.click("tv_donate_diamond", 0);
        assertTrue(host.screen(), host.screen().contains("#tv_diamond_balance \"190 蛙钻\""));
        host.until(() -> host.screen().contains("\"送出Boombox\""));   // the gift's message that the server answered plays in his room

        host.click("tv_live_agent", 3000);               // to guard the anchor, at the data's bottom price: 90 are left
        Dialog guard = ShadowDialog.getLatestDialog();
        host.until(() -> AppHost.screen(guard.getWindow().getDecorView()).contains("#tv_cost_wadiamond_count \"100\""));
        host.tap(guard.findViewById(R.id.tv_submit), 3000);
        host.until(() -> host.toasts.contains("您可以发送公告并且禁言观众"));
        host.click("tv_live_agent", 3000);               // again, beyond the purse
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit), 3000);
        host.until(() -> host.toasts.contains("not enough diamonds"));

        host.click("tv_live_wacoin", 3000);             // the rankings: coins (none given), then diamonds
        assertTrue(host.screen().contains("#top_wacoin \"蛙币榜\""));
        assertFalse(page(host).contains("B-boy Rock"));
        host.click("top_wadiamond", 3000);
        assertTrue(page(host).contains("<li>B-boy Rock: 110 蛙钻</li>"));
        host.back(1500);

        host.tap(((ViewGroup) host.view("elayout_game_entrance")).getChildAt(0), 1000);   // the room's games: the diamond game
        host.click("llayout_zzl_game", 3000);
        host.until(() -> host.screen().contains("#btn_join_all \"参与5次\""));
        host.click("btn_join_one", 0);
        host.until(() -> host.toasts.contains("参与游戏成功") && host.screen().contains("#tv_join_count \"1\""));
        host.click("btn_join_all", 0);
        host.until(() -> host.toasts.contains("成功参与5次") && host.screen().contains("#tv_join_count \"6\""));
        host.back(1500);
        host.click("imgbtn_live_diamond", 3000);          // 60 of his 90 went to the game
        host.until(() -> host.screen().contains("#tv_diamond_balance \"30 蛙钻\""));
        host.back(1500);

        host.click("imgbtn_live_chat", 2000);
        ((TextView) host.view("et_hall_msg")).setText("Hi Lily");
        host.click("tv_send_msg", 2000);
        host.back(1000);
        assertTrue(host.screen(), host.screen().contains(": Hi Lily\""));
        anchor(host, "live/user/silentInLive.json?fanUid=u3");   // the anchor silences him: his room hears it in its chat group
        host.until(() -> host.screen().contains("B-boy Rock was silenced by the anchor"));
        host.click("imgbtn_live_chat", 2000);
        assertEquals("您已被禁言!", host.toasts.get(host.toasts.size() - 1));
        anchor(host, "live/user/kickUser.json?fanId=u3");        // and takes him out of the room
        host.until(() -> host.top() instanceof MainTabActivity);
        assertEquals("您已被请出本主播间", host.toasts.get(host.toasts.size() - 1));
        host.stop();
    }

    /** A new dancer (below level 2) sees the room's first-recharge pack, its gifts, and its button's recharge stays unpaid. */
    @Test
    public void aNewDancerSeesTheFirstRechargePackWhosePaymentStaysUnpaid() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);       // once a day the log-in page comes first
        LoginJobTest.phoneLogIn(host, "13900000077");
        host.click("live_item_view", 6000);
        host.click("qav_gift_bag", 3000);
        host.until(() -> host.screen().contains("#tv_login_money \"￥6.0\"") && host.screen().contains("#tv_first_gift_num \"*5\"")
                && host.screen().contains("#tv_second_gift_num \"*1\""));
        host.click("tv_get_red_pack", 3000);
        host.until(() -> host.screen().contains("#tv_price \"￥6.0\""));
        host.tap(((ViewGroup) host.view("llv_wacoins")).getChildAt(0), 3000);
        host.until(() -> host.toasts.contains("payment is not available"));
        assertTrue(host.top() instanceof PayActivity);
        host.stop();
    }

    /** A viewer's stamp gift shows where it would be sent, and follows his finger as he drags it into place. */
    @Test
    public void aViewersStampShowsWhereItIsSentAndFollowsHisDrag() {
        AppHost host = new AppHost();
        host.server.store().seed().getAsJsonArray("gifts").add(JsonParser.parseString("{\"giftId\":\"g6\",\"name\":\"Stamp\",\"wadiamond\":10,\"tabId\":\"t1\",\"imType\":\"stamp\"}"));
        host.server.store().credit("u3", "payWadiamond", 10);   // bought elsewhere
        host.launch(8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);       // once a day the log-in page comes first
        LoginJobTest.phoneLogIn(host, "13900000003");
        host.click("live_item_view", 6000);
        host.click("imgbtn_live_diamond", 3000);
        host.tap("tv_gift_name", "Stamp", 3000);
        View overlay = host.view("stamp_view");
        View stamp = (View) host.view("stamp_iv").getParent();
        int left = stamp.getLeft(), top = stamp.getTop();
        assertTrue(left == 1080 / 2 - 198 && top == 1920 / 2 - 198);   // 66dp left of and above the centre, where an undragged stamp is sent
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 250, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 250, 0));
        assertEquals(left + 200, stamp.getLeft());
        assertEquals(top + 150, stamp.getTop());
        host.stop();
    }

    /** The anchor's own client (Lily Lock, room l2) calls her server at that address. */
    private static void anchor(AppHost host, String address) throws Exception {
        new URL(host.server.baseUrl() + address + "&uid=u2&lsid=l2").openStream().close();
        host.settle(3000);
    }
}
