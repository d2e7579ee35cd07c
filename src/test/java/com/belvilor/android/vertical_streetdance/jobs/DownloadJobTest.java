package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.DownLoadVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MyDownloadActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.ZeroFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /** The phone, on its Wi-Fi or on mobile data, started from its launcher. */
    static AppHost phone(boolean wifi) {
        AppHost host = new AppHost();
        if (!wifi) host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        host.start(new Intent(host.app, LaunchActivity.class), 6000);
        return host;
    }

    static Activity play(AppHost host, String wid) {
        return host.start(new Intent(host.app, PlayActivity.class).putExtra("wid", wid).putExtra("refer", "test"), 5000);
    }

    static Activity myDownloads(AppHost host) {
        return host.start(new Intent(host.app, MyDownloadActivity.class).putExtra("source_refer", "pmy"), 4000);
    }

    @Test
    public void onWifiAKeptVideoIsDownloadedAndListed() throws Exception {
        AppHost host = phone(true);
        play(host, "v1");
        host.click("btn_keep", 2000);
        assertTrue(host.toasts.toString(), host.toasts.contains("开始下载，好了告诉你"));
        host.settle(3000);

        assertEquals(3, DaoManager.getDao(KeepVideoDao.class).load("v1").downloadStatus);
        assertTrue(new File(FileHelper.getRealDownloadsDir(), "v1" + FileHelper.VIDEO_SUFFIX).length() > 0);
        Activity mine = myDownloads(host);
        assertTrue(screen(mine), screen(mine).contains("#video_title \"Popping basics: the hit\""));

        // a second one waits on mobile data; "全部暂停" leaves the finished one finished
        host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        play(host, "v2");
        host.click("btn_keep", 2000);
        myDownloads(host);
        host.click("layer_header_view", 3000);
        host.tap("tv_all_down", "全部暂停", 1000);
        host.click("img_logo", 2000);
        assertTrue(host.top() instanceof MyDownloadActivity);
        assertTrue(host.screen(), host.screen().contains("#video_title \"Popping basics: the hit\""));
        assertEquals(3, DaoManager.getDao(KeepVideoDao.class).load("v1").downloadStatus);
        host.stop();
    }

    @Test
    public void onMobileTheQueueWaitsUntilTheUserAllowsMobileDownloads() throws Exception {
        AppHost host = phone(false);
        play(host, "v2");
        host.click("btn_keep", 2000);
        assertTrue(host.toasts.toString(), host.toasts.contains("已添加至缓存列表,并自动暂停"));
        host.settle(1000);
        assertEquals(0, DaoManager.getDao(KeepVideoDao.class).load("v2").downloadStatus);

        myDownloads(host);
        host.click("layer_header_view", 3000);
        Activity queue = host.top();
        assertTrue(queue instanceof DownLoadVideoActivity);
        assertTrue(screen(queue), screen(queue).contains("#video_title \"Popping waves tutorial\""));
        // queued, not paused: the first tap pauses all, the second asks to allow mobile downloads
        assertTrue(screen(queue), screen(queue).contains("#tv_all_down \"全部暂停\""));
        host.click("layer_all_video_down", 1000);
        assertTrue(screen(queue), screen(queue).contains("#tv_all_down \"全部开始\""));
        host.click("layer_all_video_down", 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.settle(3000);
        assertEquals(3, DaoManager.getDao(KeepVideoDao.class).load("v2").downloadStatus);
        host.stop();
    }

    @Test
    public void withAutoOfflineOnTheRecommendedVideosAreDownloaded() throws Exception {
        AppHost host = phone(true);
        host.start(new Intent(host.app, ZeroFlowActivity.class), 3000);
        host.click("tv_status_do", 1000);
        host.settle(4000);

        assertEquals(5, DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true).size());
        Activity zero = host.start(new Intent(host.app, ZeroFlowActivity.class), 3000);
        assertTrue(screen(zero), screen(zero).contains("#tv_video_title \"Popping basics: the hit\""));
        host.stop();
    }
}
