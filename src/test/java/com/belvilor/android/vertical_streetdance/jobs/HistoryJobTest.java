/*
 * Checks that watch history covers plays made as a guest and then as the logged-in user, lists the
 * newest first, and is cleared on the server. The play helper opens a video from the Popping page
 * and goes back, and history opens the history list from the user centre.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    /** From the home feed's Popping page: plays the video, then back. */
    static void play(AppHost host, String title) {
        host.click("rb_interest_bar", 2000);
        host.tap(null, "Popping", 3000);
        host.tap(null, title, 5000);
        host.back(2000);
    }

    /** The user centre's "观看历史". */
    static Activity history(AppHost host) {
        host.click("rb_user_center_bar", 3000);
        host.tap("tv_horizontal_videos_title", "观看历史", 4000);
        return host.top();
    }

    @Test
    public void aGuestsAndThenTheUsersPlaysAreKeptNewestFirstOnTheServerAndClearedFromIt() {
        AppHost host = new AppHost();
        host.launch(8000);
        // This first play happens before login and must still appear in the user's history later.
        play(host, "Popping basics: the hit");
        LoginJobTest.logIn(host, "13800002222");
        play(host, "Popping waves tutorial");

        Activity his = history(host);
        // Waiting for the older title means both entries have loaded.
        host.until(() -> screen(his).contains("#video_title \"Popping basics: the hit\""));
        String shown = screen(his);
        // The later play must come before the earlier one in the screen dump.
        assertTrue(shown, shown.indexOf("\"Popping waves tutorial\"") < shown.indexOf("\"Popping basics: the hit\""));
        host.click("img_action", 1000);
        // img_action asks for confirmation, and btn_sure in the latest dialog clears the history.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        host.until(() -> host.toasts.contains("删除成功"));
        host.back(500);
        // The history is reopened so that its contents come from the server again, not from the
        // page that was just cleared.
        history(host);
        host.until(() -> host.screen().contains("\"还没有看过视频\""));   // the server forgot the history
        host.stop();
    }
}
