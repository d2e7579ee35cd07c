/*
 * Checks a cold start: launching ends on the main tabs, after the launch screen only, and the home
 * feed loaded from the host's server shows its first video's title and topic. The feed arrives
 * after the activity is already on top, so its text is awaited with until.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @Test
    public void launchEndsInTheMainTabsShowingTheHomeFeedFromTheServer() {
        AppHost host = new AppHost();
        host.launch(8000);

        host.until(() -> host.top() instanceof MainTabActivity);
        // started records simple names in start order, so exactly these two means that no other
        // activity opened in between.
        assertEquals(Arrays.asList("LaunchActivity", "MainTabActivity"), host.started);
        Activity top = host.top();
        // the home feed's first video and its topic, as the server's data has them
        host.until(() -> AppHost.screen(top).contains("#tv_video_title \"Crew showcase 2023\"") && AppHost.screen(top).contains("#tv_video_topic \"Hip-hop\""));
        host.stop();
    }
}
