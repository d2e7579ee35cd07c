/*
 * Follows a picture post through its whole life. The user picks and crops a gallery picture and
 * publishes it, but only once a description has been typed. A seed user's comment on the post is
 * then added to the store, and on the app's next launch the user opens the post from the message
 * about that comment. Finally the user deletes the post. What was posted and what is left is
 * checked in the server store's trends and comments, and the uploaded picture in the local OSS
 * bucket directory.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.ui.DynamicMessageListActivity;
import com.belvilor.android.vertical_streetdance.dynamic.ui.UploadDynamicActivity;
import com.belvilor.android.vertical_streetdance.dynamic.view.DynamicMessageItemView;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.PersonalDynamicView;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DynamicJobTest {

    @Test
    public void aUserPostsAPictureOpensItFromTheMessageAboutACommentThenDeletesIt() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        UserInfo me = LoginJobTest.logIn(host, "13800138041");
        host.click("rl_my_dynamic_entrance", 3000);
        host.click("iv_send_dynamic", 2000);
        // The popup from the send button offers "从相册选择", which leads to the crop page.
        host.tap(AppHost.find(shadowOf(host.app).getLatestPopupWindow().getContentView(), TextView.class, "从相册选择"), 3000);
        assertTrue(host.top() instanceof CropActivity);     // the gallery's camera picture, to crop square
        host.click("btn_action", 3000);                       // "确认"

        UploadDynamicActivity upload = (UploadDynamicActivity) host.top();
        // Without a description, publishing only shows a toast and posts nothing.
        host.click("btn_action", 2000);                       // "发布" without words
        assertTrue(host.toasts.contains("请输入文字描述"));
        ((EditText) upload.findViewById(R.id.dynamic_desc)).setText("Practice at the studio");
        host.click("btn_action", 2000);
        // The test waits for both the stored post and the upload page finishing, so the next reads
        // see a complete post.
        host.until(() -> !host.server.store().trends().isEmpty() && upload.isFinishing());

        JsonObject post = host.server.store().trends().get(0);
        assertEquals(me.uid, post.get("uid").getAsString());
        assertEquals("Practice at the studio", post.get("desc").getAsString());
        assertEquals(1536, post.get("width").getAsInt());     // the square crop of the camera's 2048x1536 picture
        // The same path rule as for comment pictures: the URL is cut after its last "/files/" and
        // resolved under files/oss/bucket.
        assertTrue(new File(host.app.getFilesDir(), "oss/bucket/" + post.getAsJsonArray("picUrls").get(0).getAsString()
                .replaceAll(".*/files/", "")).isFile());

        // A fan (seed user u2, "Lily Lock") comments on the post; the app's next start hears of it in the start-up config.
        host.server.store().comments().add(new Gson().fromJson("{id:'c900',sourceId:'" + post.get("trId").getAsString()
                + "',type:'trend',uid:'u2',content:'Nice moves!',time:" + System.currentTimeMillis() + "}", JsonObject.class));
        // The same host is launched again, and the server store keeps the post and the comment
        // across the relaunch.
        host.launch(8000);
        host.click("rb_user_center_bar", 3000);
        host.click("my_header_view", 3000);                   // the user's own page
        host.tap(AppHost.find(host.top().getWindow().getDecorView(), PersonalDynamicView.class, null), 3000);
        // The tip appears only when the start-up config reports the new comment.
        host.click("v_dynamic_tip", 3000);                    // the tip of one new message

        assertTrue(host.top() instanceof DynamicMessageListActivity);
        host.until(() -> host.screen().contains("\"Lily Lock\"") && host.screen().contains("\"Nice moves!\""));
        host.tap(AppHost.find(host.top().getWindow().getDecorView(), DynamicMessageItemView.class, null), 3000);

        // The detail page is checked by the last name recorded in host.started, not by an instance
        // check on the top activity.
        assertEquals("DynamicDetailActivity", host.started.get(host.started.size() - 1));
        host.until(() -> host.screen().contains("\"Practice at the studio\"") && host.screen().contains("\"1评论\""));
        ListView comments = host.top().findViewById(R.id.slv_comment);
        // The first item after the list's header views is the first comment card.
        CardContent.Card first = (CardContent.Card) comments.getAdapter().getItem(comments.getHeaderViewsCount());
        assertEquals("Nice moves!", first.comment.currentComment.content);

        // The first back returns to the message list, and the second to the user's own page with
        // the posts.
        host.back(2000);                                      // back to the message list, then to her posts: she deletes it
        host.back(2000);
        host.click("iv_dynamic_delete", 2000);
        // btn_sure confirms the delete in the latest dialog.
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure), 3000);
        host.until(() -> host.toasts.contains("动态删除成功"));
        // The post must be gone from the server store, not only from the screen.
        assertTrue(host.server.store().trends().isEmpty());
        assertFalse(host.screen(), host.screen().contains("Practice at the studio"));
        host.stop();
    }
}
