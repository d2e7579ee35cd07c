package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.FeedbackActivity;
import com.belvilor.android.vertical_streetdance.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.FeedbackSessionActivity;
import com.belvilor.android.vertical_streetdance.ui.MyMsgActivity;
import com.belvilor.android.vertical_streetdance.ui.MySysMsgActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    static JsonObject comment(AppHost host, String id, String uid, String parent, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("sourceId", "v1");
        c.addProperty("type", "video");
        c.addProperty("uid", uid);
        c.addProperty("parent", parent);
        c.addProperty("content", content);
        c.addProperty("time", System.currentTimeMillis());
        host.server.store().comments().add(c);
        return c;
    }

    @Test
    public void aReplyAndAPraiseOfTheUsersCommentShowInTheUserCentreAndItsMessages() {
        AppHost host = new AppHost();
        // the seeded viewer B-boy Rock's comment, which Lily Lock answered and Jazzy Mei praised
        comment(host, "cme", "u3", null, "Love this hit");
        comment(host, "clily", "u2", "cme", "Me too, clean!");
        host.server.store().marks("praise", "u4").add("cme");
        host.launch(8000);
        UserInfo me = LoginJobTest.logIn(host, "13900000003");
        String centre = AppHost.screen(host.top());
        assertTrue(centre, centre.contains("#tv_msg_count \"1\"") && centre.contains("#tv_praise_me_count \"1\""));

        host.click("rl_comment_me_entrance", 3000);
        assertTrue(host.top() instanceof MyMsgActivity);
        String screen = AppHost.screen(host.top());
        assertTrue(screen, screen.contains("#tv_replay_user_name \"Lily Lock\"") && screen.contains("#tv_reply_comment \"Me too, clean!\"")
                && screen.contains("#tv_first_floor_comment_content \"Love this hit\""));
        // the praise tab: who praised which comment
        host.tap(null, "赞", 3000);
        screen = AppHost.screen(host.top());
        assertTrue(screen, screen.contains("#tv_replay_user_name \"Jazzy Mei\""));
        assertEquals(1, host.server.store().settings(me.uid).get("praiseSeen").getAsInt());
        host.stop();
    }

    @Test
    public void theSystemNoticesOpenFromTheUserCentre() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_user_center_bar", 3000);
        host.click("img_logo", 3000);
        assertTrue(host.top() instanceof MySysMsgActivity);
        String screen = AppHost.screen(host.top());
        assertTrue(screen, screen.contains("#tv_replay_user_name \"Welcome\"") && screen.contains("#tv_reply_content \"Welcome to the street-dance club!\""));
        host.stop();
    }

    @Test
    public void feedbackIsSentThenItsSessionGetsTheServersAnswerAndAReply() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_user_center_bar", 3000);
        host.click("rl_feed_back", 3000);
        Activity centre = host.top();
        assertTrue(centre instanceof FeedbackCenterActivity);
        host.click("view_feedback", 3000);
        Activity form = host.top();
        assertTrue(form instanceof FeedbackActivity);
        ((EditText) form.findViewById(R.id.et_fb_content)).setText("The player stutters on popping videos");
        ((EditText) form.findViewById(R.id.et_fb_contact)).setText("13800007777");
        host.click("btn_action", 3000);
        assertTrue(host.toasts.toString(), host.toasts.contains("谢谢你的反馈") && form.isFinishing());

        host.clickItem("lv_fb_reply_list", 0);
        Activity session = host.top();
        assertTrue(session instanceof FeedbackSessionActivity);
        String screen = AppHost.screen(session);
        assertTrue(screen, screen.contains("\"The player stutters on popping videos\"")
                && screen.contains("\"Thanks, we have your message and will reply soon.\""));
        ((EditText) session.findViewById(R.id.et_fb_reply_content)).setText("It happens on Wi-Fi too");
        host.click("btn_fb_send", 3000);
        host.clickItem("lv_fb_reply_list", 0);
        screen = AppHost.screen(host.top());
        assertTrue(screen, screen.contains("\"It happens on Wi-Fi too\""));
        host.stop();
    }
}
