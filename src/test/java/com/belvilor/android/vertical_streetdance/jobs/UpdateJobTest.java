package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.google.gson.JsonObject;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    @Test
    public void startUpFetchesTheHostsMakesTheShortcutAndOffersANewerRelease() throws Exception {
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
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);

        host.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = AppHost.screen(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Battle mode\nNew topics"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(host.app.getFilesDir(), "vertical_streetdance_66100.apk");
        host.until(apk::exists);

        // the finished download's notification opens the installer, another app, which reads the package through the
        // app's provider with the read grant; a file address in the app's private folder is one it can't read
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.until(() -> shadowOf(nm).getNotification(0x5550) != null && shadowOf(nm).getNotification(0x5550).contentIntent != null);
        Intent install = shadowOf(shadowOf(nm).getNotification(0x5550).contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = host.app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), IOUtils.toByteArray(in));
        }
        host.stop();
    }
}
