/*
 * Runs end-to-end tests of the app's advertising through the AppHost driver and its server. With
 * Config.AD_OPENED on, the second launch shows a splash ad, and clicking it opens a web page or
 * downloads an APK. The home feed shows a sponsored card, a pre-roll with a countdown plays before
 * a targeted video, and a small-window ad appears beside it. Each test creates its own AppHost and
 * stops it at the end.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardWaquSmallAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    @After
    public void adsOff() {
        // AD_OPENED is a static flag shared by every test in the process, so it is reset after
        // each test, even one whose assertion failed.
        Config.AD_OPENED = false;
    }

    /** A build with ads on (config.xml ad_opened="true"): the first launch fetches the ad config, the next shows the splash. */
    private Activity splash(AppHost host) {
        Config.AD_OPENED = true;
        host.launch(8000);
        host.until(() -> host.top() instanceof MainTabActivity);
        // the splash counts down 3 s of looper time: look while it shows
        Activity a = host.launch(300);
        assertTrue(a instanceof LaunchActivity);
        ViewGroup ad = a.findViewById(R.id.rlayout_ad_view);
        // The ad view is filled asynchronously, so the test waits for a child before checking that
        // it is an image and that the skip label is visible.
        host.until(() -> ad.getChildCount() > 0);
        assertTrue(ad.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_jump_ad).getVisibility());
        return a;
    }

    @Test
    public void theServersSplashAdShowsAndOpensItsPage() {
        AppHost host = new AppHost();
        splash(host);
        host.click("rlayout_ad_view", 300);
        Activity page = host.top();
        // The failure message is the list of started activities, which shows where the click led
        // instead.
        assertEquals(host.started.toString(), "CommonWebviewActivity", page.getClass().getSimpleName());
        String shown = AppHost.screen(page);
        assertTrue(shown, shown.contains("\"Summer battle 2024\""));
        host.stop();
    }

    @Test
    public void theServersOwnAdsShowAsAHomeFeedCardAndBeforeAndBesideTheVideosTheyTarget() {
        AppHost host = new AppHost();
        Activity home = host.launch(8000);
        ListView feed = (ListView) AppHost.shown(home.getWindow().getDecorView(), "QuickReturnListView").get(0);
        // Scrolls one position at a time, settling 200 ms each time, until a row shows the card
        // titled "Dance camp 2024". A ListView creates views only for rows on screen, so find
        // cannot see cards further down.
        for (int i = 0; i < feed.getCount() && AppHost.find(feed, CardWaquSmallAdView.class, "Dance camp 2024") == null; i++) {
            feed.setSelection(i);
            host.settle(200);
        }
        assertNotNull(AppHost.find(feed, CardWaquSmallAdView.class, "Dance camp 2024"));
        // the pre-roll targets v6: it counts down and its skip starts the video; the small-window ad is beside the breaking videos
        host.click("rb_topic_bar", 2000);
        host.tap(null, "Breaking", 3000);
        host.tap(null, "Toprock for beginners", 1000);
        PlayActivity play = (PlayActivity) host.top();
        host.until(() -> host.view("tv_pre_video_time") != null);
        // The countdown is read twice to prove it is moving: the second wait ends only once fewer
        // seconds remain than at the first read.
        int left = secondsLeft(host);
        host.until(() -> secondsLeft(host) < left);
        // The main player must not be playing while the pre-roll is still counting down.
        assertFalse(play.mPlayer.getPlayView().isPlaying());
        // Clicking the countdown label works as skip. After it, the pre-roll layout is gone and
        // the video starts playing.
        host.click("tv_pre_video_time", 2000);
        assertNull(host.view("layout_pre_view"));
        host.until(() -> play.mPlayer.getPlayView().isPlaying());
        host.until(() -> AppHost.shown(play.getWindow().getDecorView(), "SmallWindowAdView").size() == 1);
        host.stop();
    }

    /** The pre-roll's countdown: "跳过  |  10秒". */
    private static int secondsLeft(AppHost host) {
        // Every non-digit is stripped, so the label in the comment above parses to 10. A label
        // with no digits would throw NumberFormatException.
        return Integer.parseInt(((TextView) host.view("tv_pre_video_time")).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void anAppAdDownloadsItsApk() {
        AppHost host = new AppHost();
        // The first seeded ad is removed before launch, so the splash shows the next ad in the
        // seed, which this test expects to be an app ad.
        host.server.store().seed().getAsJsonArray("ads").remove(0);
        splash(host);
        host.click("rlayout_ad_view", 1000);
        // The expected file sits in the app directory, and its name joins a package name, "_#_"
        // and a number. The test waits until the download has written it.
        File apk = new File(FileHelper.getAppDir() + "com.example.battletimer_#_3.apk");
        host.until(apk::exists);
        host.stop();
    }
}
