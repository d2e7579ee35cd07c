package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.vertical_streetdance.dlna.cling.android.AndroidUpnpServiceImpl;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 26: cast the playing video to a TV found on the network (DLNA device list and controller). */
@RunWith(RobolectricTestRunner.class)
public class CastJobTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // The UPnP service, bound as Android would bind it.
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, AndroidUpnpServiceImpl.class),
                Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
    }

    @After
    public void tearDown() {
        // Leaving the player releases the UPnP service and the helper's device list.
        host.top().finish();
        host.settle(500);
        ControlPoint.NETWORK.clear();
        host.stop();
    }

    private static Service service(String type) {
        return new Service(new UDAServiceType(type), new ServiceId("upnp-org", type));
    }

    private View view(Activity a, String idName) {
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    @Test
    public void castsThePlayingVideoToATvAndComesBack() {
        Service tv = service("AVTransport");
        ControlPoint.NETWORK.add(new Device("uuid:tv-1", "Living room TV", tv, service("ConnectionManager")));
        ControlPoint.NETWORK.add(new Device("uuid:nas-1", "Media server", service("ContentDirectory")));
        Intent intent = new Intent(host.app, PlayActivity.class).putExtra("wid", "v1").putExtra("refer", "push");
        PlayActivity play = (PlayActivity) host.start(intent, 4000);
        assertTrue(play.mPlayer.getPlayFragment().isPlaying());

        host.click("btn_tv", 2000);
        Dialog list = ShadowDialog.getLatestDialog();
        String devices = screen(list.getWindow().getDecorView());
        assertTrue(devices, devices.contains("\"Living room TV\"") && !devices.contains("Media server"));
        ListView lv = list.findViewById(play.getResources().getIdentifier("device_listview", "id", play.getPackageName()));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        tv.getValues().put("TrackDuration", "00:01:35");
        tv.getValues().put("RelTime", "00:00:07");
        host.settle(2000);

        // The TV plays the video's address; the phone stops and shows the cast controls.
        assertEquals(host.server.baseUrl() + "media/v1.mp4", tv.getValues().get("CurrentURI"));
        assertEquals("PLAYING", tv.getValues().get("CurrentTransportState"));
        assertTrue(!list.isShowing() && !play.mPlayer.getPlayFragment().isPlaying());
        String shown = screen(play.getWindow().getDecorView());
        assertTrue(shown, shown.contains("tv_dlna_name \"Living room TV\"") && shown.contains("tv_video_progress \"00:07\""));

        host.click("imgbtn_pause", 1000);
        assertEquals("PAUSED_PLAYBACK", tv.getValues().get("CurrentTransportState"));
        host.click("tv_quit_dlna", 3000);
        assertEquals("STOPPED", tv.getValues().get("CurrentTransportState"));
        assertTrue(play.mPlayer.getPlayFragment().isPlaying());
        assertEquals(0, ((ViewGroup) view(play, "rlayout_dlna_tv")).getChildCount());
    }

    @Test
    public void findsNoTvUntilOneJoinsAndTheUserSearchesAgain() {
        Intent intent = new Intent(host.app, PlayActivity.class).putExtra("wid", "v1").putExtra("refer", "push");
        PlayActivity play = (PlayActivity) host.start(intent, 4000);
        host.click("btn_tv", 1000);
        Dialog list = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(screen(list.getWindow().getDecorView()).contains("没有找到可投屏的设备"));

        ControlPoint.NETWORK.add(new Device("uuid:tv-2", "Bedroom TV", service("AVTransport")));
        list.findViewById(play.getResources().getIdentifier("tv_retry", "id", play.getPackageName())).performClick();
        host.settle(1000);
        String devices = screen(list.getWindow().getDecorView());
        assertTrue(devices, devices.contains("\"Bedroom TV\"") && !devices.contains("没有找到可投屏的设备"));
    }
}
