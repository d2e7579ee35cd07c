/*
 * Tests the messages reachable from the user centre: replies to and praises of the user's own
 * comment, system notices, and feedback with its session. comment() writes a reply straight into
 * the server store's comment list, as another user's app would, and a praise is added to another
 * user's marks; the app sees both only when it next asks the server for counts. CommentJobTest
 * supplies the steps that play a video and send a comment.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.FeedbackActivity;
import com.belvilor.android.vertical_streetdance.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.FeedbackSessionActivity;
import com.belvilor.android.vertical_streetdance.ui.MyMsgActivity;
import com.belvilor.android.vertical_streetdance.ui.MySysMsgActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommentEntranceView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    /**
     * Builds a comment on video v1 from uid, placed under the parent comment id and stamped with
     * the current time, adds it to the store's comments and returns it so that callers can read
     * its fields.
     */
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
        host.launch(8000);
        UserInfo me = LoginJobTest.logIn(host, "13900000003");   // the seeded viewer B-boy Rock comments on a video
        Activity play = CommentJobTest.play(host, "Popping", "Popping basics: the hit");
        host.click("imgbtn_show_comment", 3000);
        host.tap(AppHost.find(play.getWindow().getDecorView(), CardCommentEntranceView.class, null), 3000);
        CommentJobTest.send(host, "Love this hit");
        host.until(() -> host.toasts.contains("发表成功"));
        // Looks up the comment just sent in the store to get the id the server gave it, which the
        // reply and the praise both refer to.
        String mine = CommentJobTest.comment(host, "Love this hit").get("id").getAsString();
        comment(host, "clily", "u2", mine, "Me too, clean!");   // which Lily Lock answers and Jazzy Mei praises
        host.server.store().marks("praise", "u4").add(mine);
        host.back(2000);
        host.click("rb_user_center_bar", 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));   // the app asks for the counts each minute
        // Each count is 1: one reply from u2 and one praise from u4.
        host.until(() -> host.screen().contains("#tv_msg_count \"1\"") && host.screen().contains("#tv_praise_me_count \"1\""));

        host.click("rl_comment_me_entrance", 3000);
        assertTrue(host.top() instanceof MyMsgActivity);
        host.until(() -> host.screen().contains("#tv_replay_user_name \"Lily Lock\"") && host.screen().contains("#tv_reply_comment \"Me too, clean!\"")
                && host.screen().contains("#tv_first_floor_comment_content \"Love this hit\""));
        // the praise tab: who praised which comment
        host.tap(null, "赞", 3000);
        host.until(() -> host.screen().contains("#tv_replay_user_name \"Jazzy Mei\""));
        // After the praise tab shows, the user's settings in the store hold praiseSeen 1, so the
        // app reported the praise as seen.
        assertEquals(1, host.server.store().settings(me.uid).get("praiseSeen").getAsInt());
        host.stop();
    }

    @Test
    public void theSystemNoticesOpenFromTheUserCentre() {
        AppHost host = new AppHost();
        host.launch(8000);
        // This test stays a guest; img_logo in the user centre opens the system notices, which
        // come from the server's data.
        host.click("rb_user_center_bar", 3000);
        host.click("img_logo", 3000);
        assertTrue(host.top() instanceof MySysMsgActivity);
        host.until(() -> host.screen().contains("#tv_replay_user_name \"Welcome\"") && host.screen().contains("#tv_reply_content \"Welcome to the street-dance club!\""));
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
        // Submitting must both thank the user and finish the form, returning to the centre, whose
        // list now has this feedback as its first item.
        host.click("btn_action", 3000);
        host.until(() -> host.toasts.contains("谢谢你的反馈") && form.isFinishing());

        host.clickItem("lv_fb_reply_list", 0);
        Activity session = host.top();
        assertTrue(session instanceof FeedbackSessionActivity);
        // The session shows the sent text and the server's automatic answer, both awaited since
        // they load from the server.
        host.until(() -> AppHost.screen(session).contains("\"The player stutters on popping videos\"")
                && AppHost.screen(session).contains("\"Thanks, we have your message and will reply soon.\""));
        ((EditText) session.findViewById(R.id.et_fb_reply_content)).setText("It happens on Wi-Fi too");
        host.click("btn_fb_send", 3000);
        // The first list item is opened again after sending, and the reply must appear in it.
        host.clickItem("lv_fb_reply_list", 0);
        host.until(() -> host.screen().contains("\"It happens on Wi-Fi too\""));
        host.stop();
    }
}
