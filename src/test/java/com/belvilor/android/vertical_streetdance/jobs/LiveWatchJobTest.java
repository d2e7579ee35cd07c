package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 14: a guest watches a live show from the live tab: the room, chat, gifts, the gift ranking, leaving. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchJobTest {

    /** The host as a phone on Wi-Fi (Robolectric's network has no type name). */
    static AppHost host() {
        AppHost host = new AppHost();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return host;
    }

    @Test
    public void aGuestWatchesChatsOpensTheGiftsAndLeaves() {
        AppHost host = host();
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(host.app, LaunchActivity.class.getName()), 8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);       // once a day the log-in page comes first
        host.top().onBackPressed();
        host.settle(2000);
        host.click("live_item_view", 6000);

        assertTrue(host.top() instanceof AvLiveActivity);
        String room = host.screen();
        assertTrue(room, room.contains("#tv_live_name \"Lily Lock\"") && room.contains("#tv_online_count \"64在线\""));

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
        host.top().onBackPressed();
        host.settle(2000);

        host.click("tv_live_wacoin", 3000);
        assertTrue(host.screen().contains("#top_wacoin \"蛙币榜\""));

        for (int i = 0; i < 8 && host.view("btn_sure") == null; i++) {   // back closes chat, gifts, ranking, then asks
            host.top().onBackPressed();
            host.settle(1500);
        }
        assertTrue(host.screen(), host.screen().contains("#btn_sure \"结束观看\""));
        host.click("btn_sure", 3000);
        assertTrue(host.top().getClass().getSimpleName(), host.top() instanceof com.belvilor.android.vertical_streetdance.ui.MainTabActivity);
        host.stop();
    }
}
