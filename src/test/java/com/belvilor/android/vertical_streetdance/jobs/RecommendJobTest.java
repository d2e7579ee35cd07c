package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.GuessLikeVideoActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.SwitchCardActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.LoadSiteVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {

    /** Storage cards put in beside the phone's own (folders), and the app's folders made on the first as the launch does. */
    private static File storage(AppHost host, String... names) {
        StorageManager sm = (StorageManager) host.app.getSystemService(Context.STORAGE_SERVICE);
        File base = host.app.getExternalFilesDir(null);
        for (String name : names) {
            File dir = new File(base, name);
            dir.mkdirs();
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(name, dir, name, UserHandle.getUserHandleForUid(0), "mounted").build());
        }
        Session.getInstance().saveRootPath("");
        Settings.initUserData();
        return base;
    }

    @Test
    public void guessedVideosOpenThePlayer() {
        AppHost host = new AppHost();
        Activity guess = host.start(new Intent(host.app, GuessLikeVideoActivity.class).putExtra("source_refer", "precom"), 4000);
        String s = AppHost.screen(guess);
        // the most watched video first
        assertTrue(s, TopicsJobTest.before(s, "Crew showcase 2023", "Locking battle final"));
        host.tap("video_title", "Locking battle final", 4000);
        assertTrue(host.started.contains("PlayActivity"));
        host.stop();
    }

    @Test
    public void aPastedLinkIsParsedDownloadedAndOpenedForCropping() throws Exception {
        AppHost host = new AppHost();
        storage(host);
        Activity site = host.start(new Intent(host.app, LoadSiteVideoActivity.class).putExtra("sourceRefer", "pcm"), 4000);
        assertTrue(AppHost.screen(site).contains("#tv_site_name \"Example video site\""));
        ((EditText) site.findViewById(R.id.et_site_video)).setText("see " + host.server.baseUrl() + "watch/v3");
        Intent crop = host.tapAndWaitForNextScreen(site.findViewById(R.id.img_action), 6000);
        assertEquals("解析成功，开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals(SnapVideoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getStringExtra("path")).length() > 0);
        assertEquals(host.server.baseUrl() + "watch/v3", crop.getStringExtra("siteUrl"));
        assertTrue(site.isFinishing());
        host.stop();
    }

    @Test
    public void videosMoveToTheOtherStorageCard() throws Exception {
        AppHost host = new AppHost();
        File base = storage(host, "sdcard");
        // one downloaded video on the first card, the root
        new FileOutputStream(FileHelper.getRealDownloadsDir() + "v1.0").close();

        Activity cards = host.start(new Intent(host.app, SwitchCardActivity.class), 3000);
        String s = AppHost.screen(cards);
        assertTrue(s, s.contains("#tv_first_card_name \"" + Environment.getExternalStorageDirectory().getName() + "\"")
                && s.contains("#tv_second_card_name \"sdcard\""));
        host.click("layout_card_second", 2000);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_left).performClick();
        host.settle(3000);
        assertTrue(host.toasts.contains("切换存储卡成功"));
        assertTrue(Session.getInstance().getRootPath().startsWith(new File(base, "sdcard").getPath()));
        assertTrue(new File(FileHelper.getRealDownloadsDir(), "v1.0").exists());
        host.stop();
    }

    @Test
    public void aPictureIsCroppedToASquare() throws Exception {
        AppHost host = new AppHost();
        storage(host);
        File pic = new File(host.app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(host.app, CropActivity.class).setData(Uri.fromFile(pic))
                .putExtra("path", "").putExtra("isFixRatio", true).putExtra("is_live_cover", false);
        Activity crop = host.start(intent, 3000);
        host.click("btn_action", 2000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertTrue(result.getStringExtra("crop_img_path").startsWith(Session.getInstance().getRootPath() + "/live_cover/"));
        assertTrue(new File(result.getStringExtra("crop_img_path")).exists());
        assertEquals(result.getIntExtra("width", 0), result.getIntExtra("height", -1));
        host.stop();
    }
}
