package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.GuessLikeVideoActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.widget.circleviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {

    @Test
    public void guessedVideosOpenThePlayer() {
        AppHost host = new AppHost();
        host.launch(8000);
        // nothing in the app opens it (no card of the server's makes its entry): by name, as am start would
        Activity guess = host.start(new Intent().setClassName(host.app, GuessLikeVideoActivity.class.getName()).putExtra("source_refer", "precom"), 4000);
        // the most watched video first
        host.until(() -> TopicsJobTest.before(AppHost.screen(guess), "Crew showcase 2023", "Locking battle final"));
        host.tap("video_title", "Locking battle final", 4000);
        assertTrue(host.started.contains("PlayActivity"));
        host.stop();
    }

    @Test
    public void aPortraitIsCroppedToASquareThenAPastedLinkIsParsedDownloadedAndOpenedForCropping() {
        AppHost host = new AppHost();
        host.launch(8000);
        LoginJobTest.logIn(host, "13800004444");
        host.click("my_header_view", 3000);
        host.click("btn_action3", 3000);               // edit the profile
        host.clickItem("gv_photo_album", 0);           // the portrait, from the phone's gallery
        CommentJobTest.menu(host, "从相册选择");
        Activity crop = host.top();
        assertTrue(host.started.toString(), crop instanceof CropActivity);
        host.click("btn_action", 2000);
        Intent result = shadowOf(crop).getResultIntent();
        assertTrue(result.getStringExtra("crop_img_path").startsWith(Session.getInstance().getRootPath() + "/live_cover/"));
        assertTrue(new File(result.getStringExtra("crop_img_path")).exists());
        assertEquals(result.getIntExtra("width", 0), result.getIntExtra("height", -1));
        host.back(1000);
        host.back(1000);

        host.click("rb_interest_bar", 2000);
        host.tap(null, "Snaps", 3000);
        host.click("iv_create_snap", 4000);            // make a snap: the material screen
        host.click("tv_out_connection", 4000);
        Activity site = host.top();
        host.until(() -> AppHost.screen(site).contains("#tv_site_name \"Example video site\""));
        ((EditText) site.findViewById(R.id.et_site_video)).setText("see " + host.server.baseUrl() + "watch/v3");
        host.click("img_action", 6000);
        host.until(() -> host.toasts.contains("解析成功，开始下载"));
        host.until(() -> host.top() instanceof SnapVideoCropActivity);
        Intent cut = host.top().getIntent();
        assertTrue(new File(cut.getStringExtra("path")).length() > 0);
        assertEquals(host.server.baseUrl() + "watch/v3", cut.getStringExtra("siteUrl"));
        assertTrue(site.isFinishing());
        host.stop();
    }

    @Test
    public void aDownloadedVideoMovesToTheOtherStorageCard() {
        AppHost host = new AppHost();
        // a second storage card in the phone
        File second = new File(host.app.getExternalFilesDir(null), "sdcard");
        second.mkdirs();
        shadowOf((StorageManager) host.app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sdcard", second, "sdcard", UserHandle.getUserHandleForUid(0), "mounted").build());
        host.launch(8000);
        DownloadJobTest.keep(host, "Popping", "Popping basics: the hit");
        host.until(() -> DownloadJobTest.status("v1") == 3);

        host.click("rb_user_center_bar", 3000);
        host.click("img_action", 3000);                // settings
        host.click("rl_savefile_change", 3000);
        String s = host.screen();
        assertTrue(s, s.contains("#tv_first_card_name \"" + Environment.getExternalStorageDirectory().getName() + "\"")
                && s.contains("#tv_second_card_name \"sdcard\""));
        host.click("layout_card_second", 2000);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_left).performClick();
        host.until(() -> host.toasts.contains("切换存储卡成功"));
        assertTrue(Session.getInstance().getRootPath(), Session.getInstance().getRootPath().startsWith(second.getPath()));
        assertTrue(new File(FileHelper.getRealDownloadsDir(), "v1" + FileHelper.VIDEO_SUFFIX).exists());
        host.stop();
    }

    @Test
    public void theSnapsTabsBannerStopsRollingWhileAnotherTabIsShownAndRollsAgainOnItsReturn() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.tap(null, "Snaps", 4000);
        host.until(() -> snapsBanner(host) != null);
        AutoScrollViewPager banner = snapsBanner(host);
        host.tap(null, "Popping", 4000);               // the tab beside it: the snaps page stays laid out
        int shown = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));   // two of the banner's turns
        assertEquals(shown, banner.getCurrentItem());
        host.tap(null, "Snaps", 4000);
        host.until(() -> banner.getCurrentItem() != shown);
        host.stop();
    }

    /** The banner over the home's snaps tab, once it has more than one picture. */
    static AutoScrollViewPager snapsBanner(AppHost host) {
        View list = host.view("v_stagger_grid_view");
        View pager = list == null ? null : AppHost.find(list, AutoScrollViewPager.class, null);
        return pager != null && ((AutoScrollViewPager) pager).getAdapter() != null
                && ((AutoScrollViewPager) pager).getAdapter().getCount() > 1 ? (AutoScrollViewPager) pager : null;
    }
}
