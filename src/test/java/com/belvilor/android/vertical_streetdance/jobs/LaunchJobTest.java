package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Activity top = host.launch(8000);

        assertEquals(Arrays.asList("LaunchActivity", "MainTabActivity"), host.started);
        assertTrue(top instanceof MainTabActivity);
        String screen = AppHost.screen(top);
        // the home feed's first video and its topic, as the server's data has them
        assertTrue(screen, screen.contains("#tv_video_title \"Crew showcase 2023\""));
        assertTrue(screen.contains("#tv_video_topic \"Hip-hop\""));
        host.stop();
    }
}
