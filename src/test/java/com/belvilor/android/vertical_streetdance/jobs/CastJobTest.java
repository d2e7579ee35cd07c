package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceId;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.UDAServiceType;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Cast the playing video to a TV found on the network (DLNA device list and controller). */
@RunWith(RobolectricTestRunner.class)
public class CastJobTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.launch(8000);
    }

    @After
    public void tearDown() {
        // Leaving the player releases the UPnP service and the helper's device list (Back closes a shown list first).
        for (int i = 0; i < 3 && host.top() instanceof PlayActivity; i++) host.back(500);
        ControlPoint.NETWORK.clear();
        host.stop();
    }

    private static Service service(String type) {
        return new Service(new UDAServiceType(type), new ServiceId("upnp-org", type));
    }

    /** The home tab's Popping page, then its video "Popping basics: the hit". */
    private PlayActivity play() {
        host.click("rb_interest_bar", 2000);
        host.tap(null, "Popping", 3000);
        host.tap(null, "Popping basics: the hit", 4000);
        return (PlayActivity) host.top();
    }

    private View view(Activity a, String idName) {
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    @Test
    public void castsThePlayingVideoToATvAndComesBack() {
        Service tv = service("AVTransport");
        ControlPoint.NETWORK.add(new Device("uuid:tv-1", "Living room TV", tv, service("ConnectionManager")));
        ControlPoint.NETWORK.add(new Device("uuid:nas-1", "Media server", service("ContentDirectory")));
        PlayActivity play = play();
        host.until(() -> play.mPlayer.getPlayView().isPlaying());

        host.click("btn_tv", 2000);
        Dialog list = ShadowDialog.getLatestDialog();
        String devices = screen(list.getWindow().getDecorView());
        assertTrue(devices, devices.contains("\"Living room TV\"") && !devices.contains("Media server"));
        ListView lv = list.findViewById(play.getResources().getIdentifier("device_listview", "id", play.getPackageName()));
        tv.getValues().put("TrackDuration", "00:01:35");
        tv.getValues().put("RelTime", "00:00:07");
        host.tap(lv.getChildAt(1), 2000);

        // The TV plays the video's address; the phone stops and shows the cast controls.
        host.until(() -> "PLAYING".equals(tv.getValues().get("CurrentTransportState")) && screen(play).contains("tv_video_progress \"00:07\""));
        String address = (String) tv.getValues().get("CurrentURI");
        assertTrue(address, address.startsWith(host.server.baseUrl() + "media/v1"));
        assertTrue(!list.isShowing() && !play.mPlayer.getPlayView().isPlaying());
        assertTrue(screen(play), screen(play).contains("tv_dlna_name \"Living room TV\""));

        // The user drags the bar to its middle: the TV goes there, and the bar stays there.
        SeekBar bar = (SeekBar) view(play, "dlna_seek_bar");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        String at = ((String) tv.getValues().get("RelTime")).substring(3);
        assertTrue(at, at.compareTo("00:40") > 0);
        host.until(() -> screen(play).contains("tv_video_progress \"" + at + "\""));

        host.click("imgbtn_pause", 1000);
        assertEquals("PAUSED_PLAYBACK", tv.getValues().get("CurrentTransportState"));
        host.click("tv_quit_dlna", 1000);
        host.until(() -> "STOPPED".equals(tv.getValues().get("CurrentTransportState")) && play.mPlayer.getPlayView().isPlaying());
        assertEquals(0, ((ViewGroup) view(play, "rlayout_dlna_tv")).getChildCount());
    }

    @Test
    public void aTvSwitchedOffWhileCastingIsNoLongerAskedForItsPosition() {
        Service tv = service("AVTransport");
        Device set = new Device("uuid:tv-3", "Kitchen TV", tv, service("ConnectionManager"));
        ControlPoint.NETWORK.add(set);
        PlayActivity play = play();
        host.until(() -> play.mPlayer.getPlayView().isPlaying());
        host.click("btn_tv", 2000);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(play.getResources().getIdentifier("device_listview", "id", play.getPackageName()));
        tv.getValues().put("TrackDuration", "00:01:35");
        tv.getValues().put("RelTime", "00:00:07");
        host.tap(lv.getChildAt(1), 2000);
        host.until(() -> screen(play).contains("tv_video_progress \"00:07\""));

        // The TV is off the network for three seconds: its first failed position query ends the polling. The
        // seconds pass a task at a time, as a phone that asked again at once on each failure would never go idle.
        ControlPoint.NETWORK.remove(set);
        long end = SystemClock.uptimeMillis() + 3000;
        for (int n = 0; n < 5000 && SystemClock.uptimeMillis() < end; n++) shadowOf(Looper.getMainLooper()).runOneTask();
        ControlPoint.NETWORK.add(set);
        long errors = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> "com.zxt.droiddlna.action.video.connect.error".equals(i.getAction())).count();
        assertEquals(1, errors);
    }

    @Test
    public void findsNoTvUntilOneJoinsAndTheUserSearchesAgain() {
        PlayActivity play = play();
        host.click("btn_tv", 1000);
        Dialog list = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(screen(list.getWindow().getDecorView()).contains("没有找到可投屏的设备"));

        ControlPoint.NETWORK.add(new Device("uuid:tv-2", "Bedroom TV", service("AVTransport")));
        host.tap(list.findViewById(play.getResources().getIdentifier("tv_retry", "id", play.getPackageName())), 1000);
        host.until(() -> screen(list.getWindow().getDecorView()).contains("\"Bedroom TV\""));
        assertTrue(!screen(list.getWindow().getDecorView()).contains("没有找到可投屏的设备"));
    }

    @Test
    public void aTvFoundBeforeIsListedAgainWhenTheListOpensAgain() {
        ControlPoint.NETWORK.add(new Device("uuid:tv-4", "Study TV", service("AVTransport")));
        play();
        host.click("btn_tv", 2000);
        host.until(() -> screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\"Study TV\""));
        host.back(1000);

        host.click("btn_tv", 2000);
        Dialog list = ShadowDialog.getLatestDialog();
        host.until(() -> screen(list.getWindow().getDecorView()).contains("\"Study TV\""));
    }
}
