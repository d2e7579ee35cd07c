package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.MainSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallSnapView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SnapJobTest {

    @Test
    public void aUserPlaysASnapThenMakesOneFromAGalleryVideoAndPublishesIt() throws Exception {
        AppHost host = new AppHost();
        phoneWithAVideo(host);
        logIn(host, "13800138001");
        host.start(new Intent(host.app, MainSnapActivity.class), 4000);
        host.until(() -> find(host.top().getWindow().getDecorView(), CardSmallSnapView.class, null) != null);
        find(host.top().getWindow().getDecorView(), CardSmallSnapView.class, null).performClick();
        host.settle(3000);
        assertEquals("SnapPlayActivity", host.started.get(host.started.size() - 1));
        host.top().finish();
        host.settle(1000);

        host.click("img_action", 3000);              // create: choose material
        host.click("tv_local_video", 3000);          // the gallery's videos
        host.clickItem("gv_local_video_view", 0);   // crop screen
        host.click("img_action", 3000);              // cut, on to editing
        host.click("rl_add_music", 3000);
        host.click("tv_choose_music", 3000);
        host.settle(2000);
        host.click("img_action", 3000);              // compile, on to sharing
        assertTrue(host.screen(), host.screen().contains("\"分享剪辑\""));
        ((EditText) host.top().findViewById(R.id.tv_snap_title)).setText("My first wave");
        host.click("img_action", 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick(); // upload on mobile data
        host.settle(4000);

        assertTrue(host.toasts.toString(), host.toasts.contains("作品发布成功!"));
        JsonObject made = host.server.store().snaps().get(host.server.store().snaps().size() - 1);
        assertEquals("My first wave", made.get("title").getAsString());
        assertEquals(Session.getInstance().getCurUserInfo().uid, made.get("uid").getAsString());
        host.stop();
    }

    /** Logs in as a user does: the log-in screen, the phone screen, the code the server sent. */
    static void logIn(AppHost host, String phone) {
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(host.app, LaunchActivity.class.getName()), 6000);
        host.start(new Intent(host.app, LoginControllerActivity.class).putExtra("show_type", 1), 2000);
        host.click("ll_login_phone", 2000);
        Activity phoneScreen = host.top();
        ((EditText) phoneScreen.findViewById(R.id.tv_phone_number)).setText(phone);
        host.click("tv_get_num", 2000);
        ((EditText) phoneScreen.findViewById(R.id.tv_auth_code)).setText(host.server.smsCode(phone));
        host.click("tv_submit", 2000);
        host.until(() -> Session.getInstance().isLogined()); // the app switches profile after a two-second wait
        host.settle(1000);
    }

    /** The phone's gallery holds one 10-second MP4 of 540x960, which its decoder reports once laid out. */
    static void phoneWithAVideo(AppHost host) throws Exception {
        Gallery.video = new File(host.app.getExternalFilesDir(null), "DCIM/dance.mp4");
        Gallery.video.getParentFile().mkdirs();
        Files.write(Gallery.video.toPath(), new byte[4096]);
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 200));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 540);
            ReflectionHelpers.setField(shadow, "videoHeight", 960);
        });
    }

    public static class Gallery extends ContentProvider {
        static File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(proj);
            if (uri.getPath().contains("video/media")) {
                c.addRow(new Object[]{7L, "My dance", video.getPath(), 10000, video.length(), 1700000000000L, 1700000000L});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

}
