/*
 * Checks the start-up work of a fresh launch against the test server: the API host list replaces a
 * stale saved host, an install-shortcut broadcast goes out, and a newer release is offered in a
 * dialog. Accepting that dialog downloads the release into the app's files directory. The release
 * entry and the stale host are seeded before launch, so the app reads them during start-up.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    @Test
    public void startUpFetchesTheHostsMakesTheShortcutAndOffersANewerRelease() {
        AppHost host = new AppHost();
        JsonObject release = host.server.store().seed().getAsJsonObject("release");
        release.addProperty("remoteVersionCode", 66100);
        release.addProperty("description", "Battle mode\\nNew topics");
        PrefsUtil.saveCommonStringPrefs("url_m_api", "http://stale.invalid/");

        host.launch(8000);

        // GetHostTask read its list from url_host_list and took the server's hosts.json
        host.until(() -> host.server.baseUrl().equals(PrefsUtil.getCommonStringPrefs("url_m_api", null)));
        boolean shortcut = false;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            // The OR keeps shortcut true once any broadcast matches, whatever the order of the
            // others.
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);

        host.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = AppHost.screen(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Battle mode\nNew topics"));

        // Clicking the positive button accepts the update, and the test then waits for the
        // versioned APK to appear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(host.app.getFilesDir(), "vertical_streetdance_66100.apk");
        host.until(apk::exists);
        host.stop();
    }
}
