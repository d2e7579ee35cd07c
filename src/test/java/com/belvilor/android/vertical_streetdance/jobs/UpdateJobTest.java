package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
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
        assertEquals(host.server.baseUrl(), PrefsUtil.getCommonStringPrefs("url_m_api", null));
        boolean shortcut = false;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String shown = AppHost.screen(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Battle mode\nNew topics"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(host.app.getFilesDir(), "vertical_streetdance_66100.apk");
        for (int i = 0; i < 40 && !apk.exists(); i++) host.settle(200);
        assertTrue(apk.exists());
        host.stop();
    }

    @Test
    public void anOldDatabaseIsUpgradedAndForgetsTheOldStoragePaths() {
        AppHost host = new AppHost();
        PrefsUtil.saveCommonStringPrefs("pre_root_file_path", "/mnt/sdcard1/.waqu");
        Application.getInstance().closeDb();
        File file = host.app.getDatabasePath(PrefsUtil.getStoreName());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(63000);
        db.close();

        host.app.onCreate(); // the updated app's process starts

        assertEquals(63000, PrefsUtil.getCommonIntPrefs("flag_old_version_code", 0));
        assertFalse(PrefsUtil.containsCommonKey("pre_root_file_path"));
        assertEquals(66065, Application.getInstance().getDaoSession(null).getDatabase().getVersion());
        host.stop();
    }
}
