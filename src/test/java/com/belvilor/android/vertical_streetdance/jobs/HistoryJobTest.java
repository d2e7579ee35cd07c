package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.MyHistoryActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    static Activity play(AppHost host, String wid, String pid) {
        Activity play = host.start(new Intent(host.app, PlayActivity.class).putExtra("wid", wid).putExtra("pid", pid).putExtra("refer", "test"), 5000);
        // back from a play screen opened alone goes to the main tabs, as the app does
        play.onBackPressed();
        host.settle(4000);
        return play;
    }

    static Activity history(AppHost host) {
        return host.start(new Intent(host.app, MyHistoryActivity.class).putExtra("source_refer", "pmy"), 4000);
    }

    @Test
    public void aWatchedVideoIsKeptOnTheServerAndClearedFromIt() {
        AppHost host = new AppHost();
        LoginJobTest.logIn(host, "13800002222");
        play(host, "v3", null);

        Activity his = history(host);
        assertTrue(screen(his), screen(his).contains("#video_title \"Locking: the wrist roll\""));
        host.click("img_action", 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        host.settle(2000);
        assertTrue(host.toasts.toString(), host.toasts.contains("删除成功"));
        his.finish();
        host.settle(500);
        his = history(host);
        assertFalse("the server forgot the history", screen(his).contains("Locking: the wrist roll"));
        host.stop();
    }

    @Test
    public void aGuestsHistoryIsNewestFirstAfterLogIn() {
        AppHost host = new AppHost();
        play(host, "v3", null);
        play(host, "v1", null);
        LoginJobTest.logIn(host, "13800003333");
        String his = screen(history(host));
        assertTrue(his, his.contains("\"Locking: the wrist roll\""));
        assertTrue(his, his.indexOf("\"Popping basics: the hit\"") < his.indexOf("\"Locking: the wrist roll\""));
        host.stop();
    }

    @Test
    public void aGuestsPlaylistPlayIsCountedByTheServer() {
        AppHost host = new AppHost();
        play(host, "v2", "Q1");
        Activity his = history(host);
        assertTrue(screen(his), screen(his).contains("#video_title \"Popping waves tutorial\""));
        Activity again = host.start(new Intent(host.app, PlayActivity.class).putExtra("wid", "v2").putExtra("refer", "test"), 5000);
        assertTrue(screen(again), screen(again).contains("#tv_play_count \"3101\""));
        host.stop();
    }
}
