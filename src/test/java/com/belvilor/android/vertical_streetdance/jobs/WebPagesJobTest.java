package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.CommonMouldWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.PhotoViewActivity;
import com.belvilor.android.vertical_streetdance.ui.TurnTableWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PhotoViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void webPagesShowTheirTitleAndLoadTheServersPage() {
        AppHost host = new AppHost();
        Class<?>[] pages = {CommonWebviewActivity.class, CommonMouldWebviewActivity.class, TurnTableWebviewActivity.class};
        for (Class<?> page : pages) {
            Message m = new Message();
            m.title = "Summer battle";
            m.url = host.server.baseUrl() + "static/battle.html";
            Activity a = host.start(new Intent(host.app, page).putExtra("extra_message", m), 3000);
            // the mould and turntable pages take their title from the page itself
            assertEquals(page == CommonWebviewActivity.class, screen(a).contains("\"Summer battle\""));
            WebView web = a.findViewById(R.id.common_webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(m.url + "?sid="));
        }
        host.stop();
    }

    @Test
    public void articleShowsTheServersTextAndItsPicturesOpenFullScreen() throws Exception {
        AppHost host = new AppHost();
        Article article = new Article();
        article.articleId = "a1";
        Activity a = host.start(new Intent(host.app, ArticleDetailActivity.class)
                .putExtra("extra_article", article).putExtra("source_refer", "pmain"), 4000);
        assertTrue(screen(a), screen(a).contains("#tv_article_title \"A short history of popping\""));

        // the page's script tells the app of its pictures, then of the one tapped
        Object bridge = shadowOf((WebView) a.findViewById(R.id.wv_article_detail)).getJavascriptInterface("imageListener");
        String img = host.server.baseUrl() + "img/a1.png";
        for (String call : new String[]{"registImage", "openImage"}) {
            Method method = bridge.getClass().getMethod(call, String.class);
            method.setAccessible(true);
            method.invoke(bridge, img);
        }
        host.settle(3000);
        assertEquals("ArticleImagesActivity", host.top().getClass().getSimpleName());
        assertTrue(screen(host.top()).contains("\"1/1\""));
        host.stop();
    }

    @Test
    public void photosOpenAloneAndAsAnAlbum() {
        AppHost host = new AppHost();
        String url = host.server.baseUrl() + "img/p1.png";
        Activity one = host.start(new Intent(host.app, PhotoViewActivity.class).putExtra("photo_path", url), 3000);
        assertEquals("PhotoViewActivity", one.getClass().getSimpleName());

        ArrayList<PhotoAlbum> album = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            PhotoAlbum p = new PhotoAlbum();
            p.id = "p" + i;
            p.smallUrl = p.bigUrl = host.server.baseUrl() + "img/p" + i + ".png";
            album.add(p);
        }
        Activity pager = host.start(new Intent(host.app, PhotoViewPagerActivity.class)
                .putExtra("photoList", album).putExtra("position", 1), 3000);
        android.support.v4.view.ViewPager vp = pager.findViewById(R.id.photo_viewpager);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        host.stop();
    }
}
