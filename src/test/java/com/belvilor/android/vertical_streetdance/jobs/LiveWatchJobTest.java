package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;

/** Job 14: a guest watches a live show from the live tab: the room, chat, gifts (given once logged in), the gift ranking, leaving, the live's bill. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchJobTest {

    /** The host, as a phone gives it. */
    static AppHost host() {
        return new AppHost();
    }

    @Test
    public void aGuestWatchesChatsOpensTheGiftsAndLeaves() throws Exception {
        AppHost host = host();
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(host.app, LaunchActivity.class.getName()), 8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);       // once a day the log-in page comes first
        host.top().onBackPressed();
        host.settle(2000);
        host.click("live_item_view", 6000);

        assertTrue(host.top() instanceof AvLiveActivity);
        String room = host.screen();
        assertTrue(room, room.contains("#tv_live_name \"Lily Lock\"") && room.contains("#tv_online_count \"3在线\""));

        host.click("imgbtn_live_chat", 2000);
        ((TextView) host.view("et_hall_msg")).setText("Nice waves!");
        host.click("tv_send_msg", 2000);
        assertTrue(host.screen().contains("Guest: Nice waves!"));

        host.click("imgbtn_live_diamond", 3000);
        String gifts = host.screen();
        assertTrue(gifts, gifts.contains("#tv_gift_name \"Sneaker\"") && gifts.contains("#tv_diamond_balance \"0 蛙钻\""));
        GridView grid = (GridView) host.view("gv_page_gift");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.click("tv_donate_diamond", 3000);    // a guest may not give: log in first
        assertEquals(Arrays.asList("LaunchActivity", "MainTabActivity", "LoginControllerActivity", "AvLiveActivity",
                "LoginControllerActivity"), host.started);
        WalletJobTest.phoneLogIn(host, "13900000003");   // the seeded viewer: the app leaves the room for the live tab
        host.click("live_item_view", 6000);
        host.click("imgbtn_live_diamond", 3000);
        host.tap("tv_gift_name", "Boombox", 1000);
        host.click("tv_donate_diamond", 3000);
        assertTrue(host.screen().contains("#tv_diamond_balance \"190 蛙钻\""));

        host.click("tv_live_wacoin", 3000);
        assertTrue(host.screen().contains("#top_wacoin \"蛙币榜\""));
        host.click("top_wadiamond", 3000);
        String url = shadowOf((WebView) AppHost.find(host.top().getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        assertTrue(new String(new URL(url).openStream().readAllBytes(), UTF_8).contains("<li>B-boy Rock: 10 蛙钻</li>"));

        for (int i = 0; i < 8 && host.view("btn_sure") == null; i++) {   // back closes chat, gifts, ranking, then asks
            host.top().onBackPressed();
            host.settle(1500);
        }
        assertTrue(host.screen(), host.screen().contains("#btn_sure \"结束观看\""));
        host.click("btn_sure", 3000);
        assertTrue(host.top().getClass().getSimpleName(), host.top() instanceof com.belvilor.android.vertical_streetdance.ui.MainTabActivity);

        host.start(new Intent(host.app, LiveDiamondIncomeActivity.class).putExtra("lsid", "l2"), 3000);   // the anchor's bill of the live
        String bill = host.screen();
        assertTrue(bill, bill.contains("#tv_total_diamond \"10\"") && bill.contains("\"B-boy Rock\"") && bill.contains("\"贡献10\""));
        host.stop();
    }
}
