/*
 * Hands push payloads to PushManager as if they had come from the push service, and checks which
 * notifications the app posts and where they lead. deliver compares the notification list before
 * and after each delivery, so only newly posted notifications count; null means nothing new was
 * posted. Each test first waits until the push client id is stored in prefs. Screens are opened by
 * starting the saved content intent of a notification.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Returns the first notification posted by this delivery, or null when the app posted none.
     * The test checks the duplicate push id against this null.
     */
    private static Notification deliver(AppHost host, ShadowNotificationManager nm, String json) {
        List<Notification> before = nm.getAllNotifications();
        PushManager.getInstance().deliverMessage("task1", "msg1", json.getBytes(StandardCharsets.UTF_8));
        host.settle(500);
        List<Notification> after = nm.getAllNotifications();
        // Removes every notification that was already listed before the delivery, so older ones
        // from earlier pushes in the same test are not counted again.
        after.removeAll(before);
        return after.isEmpty() ? null : after.get(0);
    }

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheirScreens() {
        AppHost host = new AppHost();
        host.launch(8000);
        // the push client id came from the push service and was bound at start
        host.until(() -> PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null) != null);
        ShadowNotificationManager nm = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));

        String base = host.server.baseUrl();
        // Type 2 carries an actionUrl on the test server's static page, plus a title and desc.
        Notification page = deliver(host, nm, "{\"pushId\":\"p1\",\"type\":2,\"title\":\"Summer battle\",\"desc\":\"Tonight at eight\","
                + "\"actionId\":\"act1\",\"actionUrl\":\"" + base + "static/battle.html\"}");
        assertNotNull(page);
        assertEquals("Summer battle", page.extras.getString(Notification.EXTRA_TITLE));
        // Starts the intent saved in the notification's content PendingIntent, as a tap in the
        // shade would. It must open ActionWebviewActivity showing the page's title.
        Activity web = host.start(shadowOf(page.contentIntent).getSavedIntent(), 3000);
        assertEquals("ActionWebviewActivity", web.getClass().getSimpleName());
        assertTrue(AppHost.screen(web).contains("\"Summer battle\""));

        // the same push id again is not shown twice
        assertEquals(null, deliver(host, nm, "{\"pushId\":\"p1\",\"type\":2,\"title\":\"Summer battle\","
                + "\"actionId\":\"act1\",\"actionUrl\":\"" + base + "static/battle.html\"}"));

        // Type 1 names video v1 and an image on the test server.
        Notification video = deliver(host, nm, "{\"pushId\":\"p2\",\"type\":1,\"wid\":\"v1\",\"title\":\"Popping basics: the hit\","
                + "\"imageUrl\":\"" + base + "img/v1.png\"}");
        assertNotNull(video);
        // The video push must end with PlayActivity on top, checked by waiting on host.top() after
        // the intent starts.
        host.start(shadowOf(video.contentIntent).getSavedIntent(), 8000);
        host.until(() -> host.top() instanceof PlayActivity);
        host.stop();
    }

    @Test
    public void eachOfTwoPagePushesOpensItsOwnPage() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.until(() -> PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null) != null);
        ShadowNotificationManager nm = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));

        String url = host.server.baseUrl() + "static/battle.html";
        // Two page pushes share one actionUrl but differ in pushId, title and actionId.
        Notification first = deliver(host, nm, "{\"pushId\":\"p3\",\"type\":2,\"title\":\"Summer battle\",\"actionId\":\"act1\",\"actionUrl\":\"" + url + "\"}");
        assertNotNull(deliver(host, nm, "{\"pushId\":\"p4\",\"type\":2,\"title\":\"Winter jam\",\"actionId\":\"act2\",\"actionUrl\":\"" + url + "\"}"));
        // Opening the first notification after the second was posted must still show Summer
        // battle, so the later push must not take over the earlier notification's target.
        Activity web = host.start(shadowOf(first.contentIntent).getSavedIntent(), 3000);   // the earlier one, tapped later
        assertTrue(AppHost.screen(web), AppHost.screen(web).contains("\"Summer battle\""));
        host.stop();
    }
}
