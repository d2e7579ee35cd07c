/*
 * Checks three ways from the app's screens to web pages and full-screen pictures, each test driven
 * through AppHost against its local API server. A notice's link opens a web view at the server's
 * page. An article's page script reports its pictures to a bridge object. A comment's picture and
 * its writer's album open in a picture viewer. The data is set up by adding to the server's store
 * before the taps. Views are found by id name or by shown text, so each assertion reads what the
 * screen dump shows.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.PhotoViewActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardBigPicVideoView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void aNoticeWithALinkOpensTheServersPageUnderItsTitle() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_user_center_bar", 3000);
        host.click("img_logo", 3000);                      // the system notices
        host.tap(null, "Dance camp 2024", 3000);
        Activity a = host.top();
        assertTrue(a instanceof CommonWebviewActivity);
        // screen(a) wraps each text in double quotes, so the quoted title matches a whole
        // TextView's text; the dump is also the failure message.
        assertTrue(screen(a), screen(a).contains("\"Dance camp 2024\""));
        WebView web = a.findViewById(R.id.common_webview);
        // The loaded URL must begin with the server's base URL, the static page and a sid
        // parameter; the sid's value is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(host.server.baseUrl() + "static/camp.html?sid="));
        host.stop();
    }

    @Test
    public void articleShowsTheServersTextAndItsPicturesOpenFullScreen() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_topic_bar", 3000);
        host.tap("tv_topic_name", "Popping", 4000);
        host.tap(null, "文章", 3000);                        // the topic's articles
        host.tap(null, "A short history of popping", 4000);
        Activity a = host.top();
        assertTrue(a instanceof ArticleDetailActivity);
        // The dump prints a view's id and text on one line, so this waits for the title in
        // tv_article_title in particular.
        host.until(() -> screen(a).contains("#tv_article_title \"A short history of popping\""));

        // the page's script tells the app of its pictures, then of the one tapped
        Object bridge = shadowOf((WebView) a.findViewById(R.id.wv_article_detail)).getJavascriptInterface("imageListener");
        String img = host.server.baseUrl() + "img/a1.png";
        // registImage comes first, so the picture is in the bridge's list before openImage asks
        // for it; the method names are spelled as the bridge spells them.
        for (String call : new String[]{"registImage", "openImage"}) {
            Method method = bridge.getClass().getMethod(call, String.class);
            // setAccessible lets a public method be invoked even when the bridge's class itself is
            // not public.
            method.setAccessible(true);
            method.invoke(bridge, img);
        }
        // settle lets the looper start the picture activity that openImage requested.
        host.settle(3000);
        assertEquals("ArticleImagesActivity", host.top().getClass().getSimpleName());
        // "1/1" means one registered picture, and it is the one on screen.
        assertTrue(screen(host.top()).contains("\"1/1\""));
        host.stop();
    }

    @Test
    public void aCommentsPictureAndItsWritersAlbumOpenFullScreen() {
        AppHost host = new AppHost();
        host.launch(8000);
        // a fan (Lily Lock) comments on the video with a picture, and has a photo in her album
        String picture = host.server.baseUrl() + "img/p1.png";
        // The comment goes into the store after launch but before the video is opened, so it comes
        // back with the video's comments; uid u2 is the writer whose page is opened below.
        host.server.store().comments().add(new Gson().fromJson("{id:'c900',sourceId:'v10',type:'video',uid:'u2',content:'Our crew backstage',"
                + "imgUrl:'" + picture + "',time:1700950000000}", JsonObject.class));
        // User u2's album setting holds one photo whose big, small and plain URLs all point at the
        // same served picture.
        host.server.store().settings("u2").add("album", new Gson().fromJson("[{id:'p1',url:'" + picture + "',bigUrl:'" + picture
                + "',smallUrl:'" + picture + "',type:'album',status:1}]", JsonArray.class));

        // find returns the first big-picture video card in the top window whose tree shows the
        // given title.
        host.tap(AppHost.find(host.top().getWindow().getDecorView(), CardBigPicVideoView.class, "Crew showcase 2023"), 4000);
        host.click("imgbtn_show_comment", 3000);
        // The comment's view is kept and used again after Back, for the writer's name.
        View comment = CommentJobTest.card(host.top(), "Our crew backstage");
        host.tap(comment.findViewById(R.id.img_comment_pic), 3000);
        assertTrue(host.top() instanceof PhotoViewActivity);
        // Back closes the full-screen picture and returns to the comments.
        host.back(2000);

        host.tap(comment.findViewById(R.id.tv_replay_user_name), 4000);   // her page
        host.until(() -> host.screen().contains("\"Lily Lock\""));
        host.clickItem("gv_photo_album", 0);
        ViewPager pager = host.top().findViewById(R.id.photo_viewpager);
        // One album photo gives one page in the viewer.
        assertEquals(1, pager.getAdapter().getCount());
        host.stop();
    }
}
