/*
 * Runs the upload flow as a logged-in user: the upload screen is opened, a channel is chosen, a
 * gallery video is picked and named, then it is uploaded. The store's stsSeconds value controls
 * token lifetime, so a negative value makes the first try fail and a retry succeed after it is
 * raised. Results are checked in three places: the upload list's status texts, the notification,
 * and the server's video records, which the helper video finds by title. name fills and confirms
 * the title dialog that appears after a video is picked.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.CompleteVideoActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.NativePlayerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.danmaku.ijk.media.widget.IjkVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @Test
    public void aUserPicksAChannelUploadsAGalleryVideoOnWifiAndFindsItInTheirLists() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        // The logged-in user's uid is kept so it can be compared with the uploader stored on the
        // server record.
        UserInfo me = LoginJobTest.logIn(host, "13800138031");

        // With a lifetime of -60 seconds, the token is already expired when issued, so this first
        // upload must fail.
        host.server.store().seed().addProperty("stsSeconds", -60);
        // nothing in the app opens the upload screen: it is opened by name, as am start would
        host.start(new Intent().setClassName(host.app, UploadControlActivity.class.getName()), 3000);
        host.until(() -> host.screen().contains("还没有上传视频"));
        host.click("btn_action", 3000);                    // "上传视频": first the channel for uploads
        host.clickItem("gv_topic_view", 1);     // Popping
        host.click("btn_action", 3000);                    // "提交", on to the gallery's videos
        // started records the names of launched activities, so its last entry is the screen that
        // was just opened.
        assertEquals("ChooseVideoActivity", host.started.get(host.started.size() - 1));
        host.clickItem("gv_local_video_view", 0);
        // Picking a video opens a title dialog, and the newest dialog is that one.
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.ed_msg_content)).setText("My popping routine");
        named.findViewById(R.id.tv_positive).performClick();
        host.until(() -> host.screen().contains("\"上传失败\""));       // the server's token had expired
        host.until(() -> host.toasts.contains("上传服务异常，请稍后重试"));
        // Raising the lifetime to an hour lets the retry on the next line get a working token.
        host.server.store().seed().addProperty("stsSeconds", 3600);
        host.tap(null, "上传失败", 3000);                                 // again, with a fresh token
        host.until(() -> host.screen().contains("\"审核中\""));         // the upload's answer: its row is under review
        String screen = host.screen();
        assertTrue(screen, screen.contains("\"My popping routine\""));
        // Each notification's custom view is inflated and dumped, and at least one must show the
        // upload-success text.
        assertTrue(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> AppHost.screen(n.contentView.apply(host.app, null)).contains("#notification_cached \"已上传成功\"")));
        JsonObject made = video(host, "My popping routine");
        assertEquals(me.uid, made.get("uid").getAsString());
        // The cid stored on the record is the channel picked at item 1, popping.
        assertEquals("popping", made.get("cid").getAsString());
        // The uploaded file is stored under the server's bucket folder, named by the video's wid.
        assertTrue(new File(host.app.getFilesDir(), "oss/bucket/video/" + made.get("wid").getAsString()).isDirectory());
        host.tap(null, "My popping routine", 1000);         // the upload plays from the phone's own file
        assertTrue(host.top() instanceof NativePlayerActivity);
        IjkVideoView player = (IjkVideoView) host.view("video_view");
        assertTrue(host.screen().contains("\"My popping routine\""));
        host.until(player::isPlaying);
        host.until(() -> host.top() instanceof UploadControlActivity);   // and closes at the video's end
        // Playback ran to the end, so the position equals the duration.
        assertEquals(player.getDuration(), player.getCurrentPosition());

        host.back(2000);
        host.click("tv_my_products", 3000);                // the user centre's studio
        host.tap(null, "视频", 3000);
        host.until(() -> host.screen().contains("\"My popping routine\""));
        host.back(2000);
        host.click("my_header_view", 3000);                // the user's own page, then all their videos
        host.click("rlayout_all_pgc_videos", 3000);
        assertTrue(host.top() instanceof CompleteVideoActivity);
        // The full-video page's title carries the count, which is 1 after one successful upload.
        host.until(() -> host.screen().contains("\"完整视频(1)\"") && host.screen().contains("\"My popping routine\""));
        host.stop();
    }

    @Test
    public void aVideoGoneFromThePhoneDoesNotHoldUpTheNextUpload() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        LoginJobTest.logIn(host, "13800138032");

        // As in the first test, an expired token makes the first upload fail, and that failed row
        // is then left behind.
        host.server.store().seed().addProperty("stsSeconds", -60);
        host.start(new Intent().setClassName(host.app, UploadControlActivity.class.getName()), 3000);
        host.until(() -> host.screen().contains("还没有上传视频"));
        host.click("btn_action", 3000);
        host.clickItem("gv_topic_view", 1);
        host.click("btn_action", 3000);
        host.clickItem("gv_local_video_view", 0);
        name(host, "Deleted routine");
        host.until(() -> host.screen().contains("\"上传失败\""));
        // the user deletes that video from the phone's gallery, then tries its upload again
        UploadingVideo gone = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
                .where(UploadingVideoDao.Properties.title.eq("Deleted routine")).list().get(0);
        // delete returning true proves the file existed at the stored path, so the retry below
        // really finds it gone.
        assertTrue(new File(gone.videoPath).delete());
        host.server.store().seed().addProperty("stsSeconds", 3600);
        // This retry can't find its file, so the row stays failed and nothing reaches the server.
        host.tap(null, "上传失败", 3000);

        // The deleted file was one of the gallery's videos, so item 0 is now the only video left.
        host.click("btn_action", 3000);                    // another video, the gallery's only one now
        host.clickItem("gv_local_video_view", 0);
        name(host, "Kept routine");
        host.until(() -> host.screen().contains("\"审核中\""));
        String screen = host.screen();
        // Both rows are listed: the new one under review and the old one still failed.
        assertTrue(screen, screen.contains("\"Kept routine\"") && screen.contains("\"上传失败\""));
        // The server has a record for the kept video only.
        assertTrue(video(host, "Kept routine") != null && video(host, "Deleted routine") == null);
        host.stop();
    }

    private static void name(AppHost host, String title) {
        // Takes the newest dialog as the title prompt, so this helper must run right after a video
        // is picked.
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.ed_msg_content)).setText(title);
        named.findViewById(R.id.tv_positive).performClick();
    }

    /**
     * Scans the store's videos in order and returns the first with this exact title, or null if
     * none has it. Each stored video must carry a title, or getAsString fails.
     */
    static JsonObject video(AppHost host, String title) {
        for (JsonObject v : host.server.store().videos()) {
            if (title.equals(v.get("title").getAsString())) return v;
        }
        return null;
    }
}
