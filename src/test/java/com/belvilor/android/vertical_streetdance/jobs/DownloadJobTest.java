package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.DownLoadVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.MyDownloadActivity;
import com.belvilor.android.vertical_streetdance.ui.ZeroFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /** The phone, on its Wi-Fi or on mobile data, with the app started at its launch. */
    static AppHost phone(boolean wifi) {
        AppHost host = new AppHost();
        if (!wifi) host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        host.launch(8000);
        return host;
    }

    /** From the main tabs: the interest tab's topic page, the video with that title, its "缓存", then back to the tabs. */
    static void keep(AppHost host, String topic, String title) {
        host.click("rb_interest_bar", 2000);
        host.tap(null, topic, 3000);
        host.tap(null, title, 5000);
        host.click("btn_keep", 2000);
        while (!(host.top() instanceof MainTabActivity)) host.back(2000);
    }

    /** The user centre's "我的下载". */
    static Activity myDownloads(AppHost host) {
        host.click("rb_user_center_bar", 3000);
        host.tap("tv_horizontal_videos_title", "我的下载", 4000);
        return host.top();
    }

    static int status(String wid) {
        return DaoManager.getDao(KeepVideoDao.class).load(wid).downloadStatus;
    }

    @Test
    public void onWifiAKeptVideoIsDownloadedAndListed() throws Exception {
        AppHost host = phone(true);
        keep(host, "Popping", "Popping basics: the hit");
        assertTrue(host.toasts.toString(), host.toasts.contains("开始下载，好了告诉你"));
        host.until(() -> status("v1") == 3);

        File file = new File(FileHelper.getRealDownloadsDir(), "v1" + FileHelper.VIDEO_SUFFIX);
        assertTrue(file.length() > 0);
        Activity mine = myDownloads(host);
        assertTrue(screen(mine), screen(mine).contains("#video_title \"Popping basics: the hit\""));
        // its menu's "保存到相册" copies it into the card's camera folder
        host.click("img_video_action", 2000);
        host.tap(AppHost.find(shadowOf(host.app).getLatestPopupWindow().getContentView(), TextView.class, "保存到相册"), 2000);
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Popping basics: the hit_v1.mp4");
        host.until(() -> saved.length() == file.length());

        // a second one waits on mobile data; "全部暂停" leaves the finished one finished
        host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        host.back(1000);
        keep(host, "Popping", "Popping waves tutorial");
        myDownloads(host);
        host.click("layer_header_view", 3000);
        host.tap("tv_all_down", "全部暂停", 1000);
        host.click("img_logo", 2000);
        assertTrue(host.top() instanceof MyDownloadActivity);
        assertTrue(host.screen(), host.screen().contains("#video_title \"Popping basics: the hit\""));
        assertEquals(3, status("v1"));

        // back on Wi-Fi, "全部开始" in the queue downloads it (paused by the user, it does not start by itself), and My downloads lists it
        host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
        host.click("layer_header_view", 3000);
        host.tap("tv_all_down", "全部开始", 1000);
        host.until(() -> status("v2") == 3);
        host.click("img_logo", 2000);
        assertTrue(host.screen(), host.screen().contains("#video_title \"Popping waves tutorial\""));
        host.stop();
    }

    @Test
    public void onMobileTheQueueWaitsUntilTheUserAllowsMobileDownloadsThenAllAreDownloaded() throws Exception {
        AppHost host = phone(false);
        keep(host, "Locking", "Locking: the wrist roll");
        keep(host, "Locking", "Locking battle final");
        assertEquals(Collections.nCopies(2, "已添加至缓存列表,并自动暂停"), host.toasts);
        assertEquals(0, status("v3"));
        assertEquals(0, status("v4"));

        myDownloads(host);
        host.click("layer_header_view", 3000);
        Activity queue = host.top();
        assertTrue(queue instanceof DownLoadVideoActivity);
        assertTrue(screen(queue), screen(queue).contains("#video_title \"Locking battle final\""));
        // queued, not paused: the first tap pauses all, the second asks to allow mobile downloads
        assertTrue(screen(queue), screen(queue).contains("#tv_all_down \"全部暂停\""));
        host.click("layer_all_video_down", 1000);
        assertTrue(screen(queue), screen(queue).contains("#tv_all_down \"全部开始\""));
        host.click("layer_all_video_down", 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.until(() -> status("v3") == 3 && status("v4") == 3);
        host.stop();
    }

    @Test
    public void onMobileOnceMobileDownloadsAreAllowedATappedPausedVideoIsDownloaded() throws Exception {
        AppHost host = phone(false);
        keep(host, "Locking", "Locking: the wrist roll");
        keep(host, "Locking", "Locking battle final");
        myDownloads(host);
        host.click("layer_header_view", 3000);
        host.click("layer_all_video_down", 1000);
        // the first tapped one asks to allow mobile downloads; the second, tapped once allowed, starts at once
        host.tap(null, "Locking: the wrist roll", 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.until(() -> status("v3") == 3);
        host.tap(null, "Locking battle final", 1000);
        host.until(() -> status("v4") == 3);
        host.stop();
    }

    @Test
    public void withAutoOfflineOnTheRecommendedVideosAreDownloaded() throws Exception {
        AppHost host = phone(true);
        // opened by name: the app opens it only when the system settings cannot be opened from a full storage's prompt
        host.start(new Intent(host.app, ZeroFlowActivity.class), 3000);
        host.click("tv_status_do", 1000);
        host.until(() -> DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true).size() == 5);
        Activity zero = host.start(new Intent(host.app, ZeroFlowActivity.class), 3000);
        assertTrue(screen(zero), screen(zero).contains("#tv_video_title \"Popping basics: the hit\""));
        host.stop();
    }

    @Test
    public void aKeptVideoWaitingOnMobileIsDownloadedOnTheWifiOnceTheRootMovedFromTheCacheFolderToACard() throws Exception {
        AppHost host = new AppHost();
        // the app last ran with no usable card: its root, and the one it saved, in its cache folder; now the phone has two cards
        String cache = host.app.getCacheDir() + SDCardManager.getRootDirSuffix(true);
        Session.getInstance().saveRootPath(cache);
        PrefsUtil.saveCommonStringPrefs("pre_root_file_path", cache);
        File second = new File(host.app.getExternalFilesDir(null), "sdcard");
        second.mkdirs();
        shadowOf((StorageManager) host.app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sdcard", second, "sdcard", UserHandle.getUserHandleForUid(0), "mounted").build());
        host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        host.launch(8000);
        keep(host, "Locking", "Locking: the wrist roll");
        assertEquals(0, status("v3"));

        host.network(ConnectivityManager.TYPE_WIFI, "WIFI");
        host.until(() -> status("v3") == 3);
        host.stop();
    }
}
