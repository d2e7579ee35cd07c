package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapJobTest {

    @Test
    public void aUserPlaysASnapThenMakesOneFromAGalleryVideoAndPublishesIt() throws Exception {
        AppHost host = new AppHost();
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
        host.click("img_action", 6000);             // publish, on the phone's Wi-Fi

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
}
