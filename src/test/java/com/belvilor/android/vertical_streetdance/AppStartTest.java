package com.belvilor.android.vertical_streetdance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.vertical_streetdance.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** WaquApplication as Android creates it, over an old user's database. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void anOldUsersDatabaseIsRenamedAndUpgradedAtStartKeepsItsRowsAndForgetsTheOldStoragePaths() {
        WaquApplication app = (WaquApplication) RuntimeEnvironment.getApplication();
        app.closeDb();
        app.deleteDatabase("wq_general_adult.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("general_video.db"), null);
        old.execSQL("CREATE TABLE kept (name TEXT)");
        old.execSQL("INSERT INTO kept VALUES ('from 2.x')");
        old.setVersion(63000);
        old.close();
        PrefsUtil.saveCommonBooleanPrefs("app_inited", true);
        PrefsUtil.saveCommonStringPrefs("pre_root_file_path", "/mnt/sdcard1/.waqu");

        app.onCreate();

        File renamed = app.getDatabasePath("wq_general_adult.db");
        assertFalse(app.getDatabasePath("general_video.db").exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(renamed.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM kept", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("from 2.x", c.getString(0));
        }
        assertEquals(66065, db.getVersion());
        assertEquals(63000, PrefsUtil.getCommonIntPrefs("flag_old_version_code", 0));
        assertFalse(PrefsUtil.containsCommonKey("pre_root_file_path"));
        db.close();
    }

    @Test
    public void anOldVersionsCachedVideoIsFoundAfterTheLaunch() throws Exception {
        AppHost host = new AppHost();
        // a version before 3.0.3 kept its videos in videos/ and real_downloads/ of its root on the card
        String root = Environment.getExternalStorageDirectory() + SDCardManager.getRootDirSuffix(true);
        Session.getInstance().saveRootPath(root);
        PrefsUtil.saveCommonBooleanPrefs("flag_need_update_old_data", true);
        new File(root, "real_downloads").mkdirs();
        File video = new File(root, "videos/v1" + FileHelper.VIDEO_SUFFIX);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[] {1, 2, 3});

        host.launch(8000);
        host.until(() -> FileHelper.downloadVideo("v1"));
        host.stop();
    }
}
