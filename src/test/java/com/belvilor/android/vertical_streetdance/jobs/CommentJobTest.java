/*
 * Exercises the comment features of the video player and of the comment detail page against the
 * test server. A user posts a comment with a cropped gallery picture, replies to a seed comment,
 * praises it and reports it. A second user replies inside a thread's detail page. The helpers
 * cover the repeated steps: play opens a video, card scrolls a comment list to the card showing a
 * text, menu taps an item of the popup the last tap opened, and send types and submits. The server
 * store, read through comment, is the source of truth for who wrote what, its parent, its floor
 * and its uploaded picture.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.ui.CommentDetailActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommentEntranceView;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommentView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.ExtendIjkVideoView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tv.danmaku.ijk.media.widget.MediaController;

@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

    /** Scrolls the comment list until the card of the comment with that content is shown. */
    static View card(Activity a, String content) {
        // Both the player and the comment detail page use slv_comment, so one helper serves both.
        ListView list = a.findViewById(R.id.slv_comment);
        for (int i = 0; i < list.getCount(); i++) {
            // Each index is selected and the main looper idled, so the ListView lays out the rows
            // around that position before they are inspected; without idling, the children could
            // still be the old rows.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View card = list.getChildAt(c);
                // Only CardCommentView children count, so other row types that show the same text
                // are skipped; the first matching card on screen is returned.
                if (card instanceof CardCommentView && AppHost.screen(card).contains("#tv_reply_comment \"" + content + "\"")) return card;
            }
        }
        // Reaching the last position without a match fails the test and names the content.
        throw new AssertionError("no comment shows " + content);
    }

    /** Taps an item of the comment menu (a popup window) by its text. */
    static void menu(AppHost host, String item) {
        // The latest popup window is the menu opened by the tap just before; calling this with no
        // popup open fails.
        View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        // The item is found by its TextView text inside the popup's content view.
        host.tap(find(menu, TextView.class, item), 3000);
    }

    /** Types into the input that the app opened, and sends. */
    static void send(AppHost host, String text) {
        ((EditText) host.view("et_comment")).setText(text);
        // The input must already be open, because et_comment is looked up on the current screen.
        host.click("tv_send_comment", 3000);
    }

    /** The app started at its launch: the home tab's page, then its video with that title. */
    static PlayActivity play(AppHost host, String page, String title) {
        // Starts from the main tabs: the interest tab, then the page by its name, then the video
        // by a title shown in video_title.
        host.click("rb_interest_bar", 2000);
        host.tap(null, page, 3000);
        host.tap("video_title", title, 5000);
        // The cast requires the tapped title to have opened PlayActivity.
        return (PlayActivity) host.top();
    }

    static JsonObject comment(AppHost host, String content) {
        // Linear scan of the stored comments that returns the first one whose content matches, so
        // test texts must be unique in the store.
        for (JsonObject c : host.server.store().comments()) {
            if (content.equals(c.get("content").getAsString())) return c;
        }
        throw new AssertionError("the server kept no comment " + content);
    }

    @Test
    public void aUserCommentsOnAVideoRepliesPraisesReportsAndOpensTheReplies() {
        AppHost host = new AppHost();
        host.launch(8000);
        UserInfo me = LoginJobTest.logIn(host, "13800002222");
        Activity play = play(host, "Popping", "Popping basics: the hit");
        View root = play.getWindow().getDecorView();
        // the user pauses the 10 s video, lest the next one follow while a picture is picked: a tap on the playing
        // video brings up its controls, and its pause button pauses it
        ExtendIjkVideoView video = (ExtendIjkVideoView) find(root, ExtendIjkVideoView.class, null);
        // The test waits until the video plays with its controls hidden, so the tap that follows
        // shows the controls instead of hiding them.
        host.until(() -> video.isPlaying() && find(root, MediaController.class, null) == null);
        // A down and an up at (10, 10), both with zero times, form one tap.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.click("mediacontroller_play_pause", 3000);
        host.click("imgbtn_show_comment", 3000);
        // The header text counts the two seed comments; waiting for it means the list has loaded.
        host.until(() -> AppHost.screen(play).contains("\"已有2条评论,快来说说你的感想!\""));

        // a picture from the gallery, cropped
        host.tap(find(root, CardCommentEntranceView.class, null), 3000);
        host.click("img_upload_pic", 3000);
        menu(host, "从相册选择");
        host.click("btn_action", 3000);                       // the crop's "确认"
        // back from the picture the video plays on: the user pauses it again, lest the next one follow (and its
        // comments replace these) while they write
        host.until(() -> video.isPlaying() && find(root, MediaController.class, null) == null);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.click("mediacontroller_play_pause", 3000);
        send(host, "Sharp hits!");
        host.until(() -> host.toasts.contains("发表成功"));
        JsonObject mine = comment(host, "Sharp hits!");
        assertEquals(me.uid, mine.get("uid").getAsString());
        // Everything up to the last "/files/" is cut from imgUrl and the rest is resolved under
        // files/oss/bucket; for example "a/files/b/c.jpg" becomes oss/bucket/b/c.jpg, which must
        // exist as the uploaded file.
        assertTrue(new File(host.app.getFilesDir(), "oss/bucket/" + mine.get("imgUrl").getAsString().replaceAll(".*/files/", "")).isFile());
        host.until(() -> AppHost.screen(play).contains("#tv_reply_comment \"Sharp hits!\""));

        // A card is looked up again before each tap, because the list is scrolled and refreshed
        // between steps and an earlier view may show another row.
        host.tap(card(play, "Which song is this?"), 3000);
        menu(host, "回复");
        send(host, "It is Boogie Wonderland");
        host.until(() -> host.toasts.contains("回复成功"));
        // A reply is stored with its parent, here c2, the id of the comment that was replied to.
        assertEquals("c2", comment(host, "It is Boogie Wonderland").get("parent").getAsString());
        host.until(() -> AppHost.screen(play).contains("#tv_reply_comment \"It is Boogie Wonderland\""));
        String reply = AppHost.screen(card(play, "It is Boogie Wonderland"));
        // The reply's card quotes the comment it answers as its first floor.
        assertTrue(reply, reply.contains("#tv_first_floor_comment_content \"Which song is this?\""));

        host.tap(card(play, "Which song is this?").findViewById(R.id.tv_replay_comment_praise), 3000);
        // The praise is checked in the store as c2 among the user's praise marks.
        host.until(() -> host.server.store().marks("praise", me.uid).contains("c2"));

        host.tap(card(play, "Which song is this?"), 3000);
        menu(host, "举报");
        host.until(() -> host.toasts.contains("举报成功,感谢你伸张正义!"));

        host.stop();
    }

    @Test
    public void aThreadOpensInTheCommentDetailWhereTheUserReplies() {
        AppHost host = new AppHost();
        host.launch(8000);
        LoginJobTest.logIn(host, "13800003333");
        Activity play = play(host, "Recommended", "Locking battle final");
        host.click("imgbtn_show_comment", 3000);
        View thread = card(play, "Same stage then");
        // The thread card's link text is asserted as shown before the detail page is opened from
        // its reply count.
        assertTrue(AppHost.screen(thread).contains("#tv_all_replay_comment \"查看全部4条回复\""));
        host.tap(thread.findViewById(R.id.llayout_comment_count), 3000);

        Activity detail = host.top();
        assertTrue(detail instanceof CommentDetailActivity);
        // The detail title is awaited because the replies load after the page opens.
        host.until(() -> AppHost.screen(detail).contains("#tv_title_content \"详情(3条回复)\""));
        // These calls act as assertions, because card throws when no card shows the text.
        card(detail, "Rematch next month?");
        card(detail, "Count me in");

        host.tap(card(detail, "Same stage then"), 3000);
        menu(host, "回复");
        send(host, "Me too");
        host.until(() -> host.toasts.contains("回复成功"));
        JsonObject mine = comment(host, "Me too");
        // Replying inside the thread's detail stores the thread's comment c7 as the parent.
        assertEquals("c7", mine.get("parent").getAsString());
        // The new reply takes floor 4, which its card shows as "4楼".
        assertEquals(4, mine.get("floor").getAsInt());
        host.until(() -> AppHost.screen(detail).contains("#tv_reply_comment \"Me too\""));
        assertTrue(AppHost.screen(card(detail, "Me too")).contains("#tv_reply_comment_floor \"4楼\""));
        host.stop();
    }
}
