/*
 * Tests video playback from the home feed against the host's server, with ShadowMediaPlayer's
 * media info set where a test needs it. Each test gets a fresh AppHost in setUp, and tearDown
 * stops it even when an assert fails. The first test plays in high resolution on Wi-Fi, switches
 * to standard through the controller, then plays a related video; the second sets mobile data, so
 * a dialog must confirm playback, and lets a video end to see the next related one follow.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.player.playview.PlayView;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** Play a video from the home feed, switch resolution, play related videos; on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns the last view that AppHost.shown finds for a class name or text; if none is found,
     * get(-1) throws IndexOutOfBoundsException.
     */
    static View last(View root, String clsOrText) {
        List<View> all = AppHost.shown(root, clsOrText);
        return all.get(all.size() - 1);
    }

    /**
     * Sends a raw down and up touch at (10, 10) straight to the view rather than calling
     * performClick, then settles 300 ms.
     */
    private void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle(300);
    }

    @Test
    public void playsFromTheHomeFeedInTheChosenResolutionThenARelatedVideo() {
        // Every media source reports 60000 ms and no preparation delay, so the first video does
        // not end during this test.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity home = host.launch(8000);
        // The last big-picture video card on the home screen opens the player.
        last(home.getWindow().getDecorView(), "CardBigPicVideoView").performClick();
        host.settle(3000);
        PlayActivity play = (PlayActivity) host.top();
        PlayView view = play.mPlayer.getPlayView();
        assertTrue(screen(play).contains("Crew showcase 2023"));
        host.until(view::isPlaying);
        // On Wi-Fi the app asks for high resolution, which the server offers for this video.
        assertTrue(view.getCurrentVideoUrl(), view.getCurrentVideoUrl().endsWith("/media/v10_high.mp4"));

        // The id is looked up by name at run time from the activity's resources.
        View video = play.findViewById(play.getResources().getIdentifier("video_view_ijk", "id", play.getPackageName()));
        tap(video);
        host.click("mediacontroller_to_screen", 1000);
        // Four idle seconds let the controller's timed changes run before the next tap shows it
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(video);
        assertEquals("高清", ((TextView) play.findViewById(play.getResources().getIdentifier("tv_video_resolu", "id", play.getPackageName()))).getText().toString());
        host.click("tv_video_resolu", 1000);
        String panel = screen(play);
        // For this video the panel offers standard resolution but no super option.
        assertTrue(panel.contains("tv_play_normal_resol \"标清\"") && !panel.contains("tv_play_super_resol"));
        host.click("tv_play_normal_resol", 2000);
        host.until(() -> view.getCurrentVideoUrl().endsWith("/media/v10.mp4") && view.isPlaying());

        host.back(1000);
        // Back leaves full screen; a related video is then chosen by tapping its title.
        host.tap("video_title", "Hip-hop groove drills", 3000);
        // The title view joins the topic and the title with spaces, as this exact text shows.
        assertTrue(screen(play).contains("#tv_video_title \"Hip-hop     Hip-hop groove drills\""));
        host.until(() -> view.getCurrentVideoUrl().endsWith("/media/v8.mp4") && view.isPlaying());
    }

    @Test
    public void onMobileDataAsksFirstThenPlaysTheNextRelatedVideoAtTheEnd() {
        // The network is set to mobile before launch, so the player asks before it plays.
        host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        host.launch(8000);
        host.tap(null, "Popping", 3000);
        host.tap(null, "Popping basics: the hit", 3000);
        PlayActivity play = (PlayActivity) host.top();
        PlayView view = play.mPlayer.getPlayView();
        // Playback waits on the dialog, so nothing plays until its continue choice is tapped.
        assertFalse(view.isPlaying());
        Dialog ask = ShadowDialog.getLatestDialog();
        last(ask.getWindow().getDecorView(), "继续播放").performClick();
        host.until(view::isPlaying);
        assertTrue(view.getCurrentVideoUrl().endsWith("/media/v1.mp4"));
        // The 10 s video ends: the first related one (same topic) follows, after the same question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The next video asks the same question, and its continue choice is tapped the same way.
        last(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续播放").performClick();
        host.until(view::isPlaying);
        // wid v2 is the first related video that follows v1.
        assertEquals("v2", play.getCurVideo().wid);
    }
}
