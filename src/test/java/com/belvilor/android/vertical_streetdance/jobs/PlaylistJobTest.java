/*
 * Drives the app under Robolectric through playlist flows that start on the home feed. Each test
 * gets a fresh AppHost from setUp, and tearDown stops it. Both tests enter through openFromHome,
 * which scrolls the feed to a named playlist card and returns whatever activity is on top after
 * the tap. They then act on views by their id names. They check the screen text and, through ask,
 * what the server reports for this device. The follow test also reads KeepVideoDao, so it relies
 * on the app recording downloads there.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Playlists from the home feed: detail, follow, batch download, the top list, watch later. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobTest {

    /**
     * Built anew before every test and stopped after it, so app state never passes from one test
     * to the next through this field.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Scrolls the home feed down, as a user does, to the playlist card with that name, and taps it. */
    private Activity openFromHome(String name) {
        Activity home = host.launch(8000);
        ListView list = (ListView) AppHost.shown(home.getWindow().getDecorView(), "QuickReturnListView").get(0);
        // Moves the selection one row at a time and checks the cards after each step, because a
        // card lower in the feed can be found only once the selection has brought it on screen.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            host.settle(200);
            for (View card : AppHost.shown(list, "CardSmallPlayListView")) {
                // A card matches when any view shown inside it carries the name. The first match
                // is tapped, and the loop stops there.
                if (!AppHost.shown(card, name).isEmpty()) {
                    host.tap(card, 3000);
                    return host.top();
                }
            }
        }
        // Running past the last row without a match fails the test with the card's name, so the
        // helper never returns null.
        throw new AssertionError("no playlist card " + name);
    }

    /** What the server answers to the app's own request for that address, as this device. */
    private String ask(String address, String... kv) throws Exception {
        ParamBuilder pb = new ParamBuilder();
        // kv holds keys and values in turn, for example ("qdid", "q1") appends the single pair
        // qdid=q1. An odd count makes kv[i + 1] run past the end.
        for (int i = 0; i < kv.length; i += 2) pb.append(kv[i], kv[i + 1]);
        // The address is built by the app's own WaquAPI from these parameters, so the request
        // takes the same form the app would send. Try-with-resources closes the stream, and the
        // body is read as UTF-8.
        try (InputStream in = new URL(WaquAPI.getInstance().parseGetUrl(pb.getParamList(), address)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void followsAPlaylistAndDownloadsItsVideos() throws Exception {
        Activity detail = openFromHome("Popping from zero");
        assertEquals("PlayListDetailActivity", detail.getClass().getSimpleName());
        // Both video titles must be shown before the screen is read once, so the topic check below
        // sees the loaded list.
        host.until(() -> screen(detail).contains("\"Popping basics: the hit\"") && screen(detail).contains("\"Popping waves tutorial\""));
        String shownText = screen(detail);
        // Only this playlist's topic, Popping, may appear. Locking belongs to other content.
        assertTrue(shownText.contains("tv_topic_name \"Popping\"") && !shownText.contains("tv_topic_name \"Locking\""));

        host.click("tv_attend_btn", 2000);
        // The follow shows when the button's text becomes 已关注.
        host.until(() -> !AppHost.shown(detail.getWindow().getDecorView(), "已关注").isEmpty());
        ShadowDialog.getLatestDialog().dismiss();              // the question about updates, that came with it
        // Confirms the follow on the server side: the video cards of playlist q1 now carry isLike
        // true.
        assertTrue(ask(WaquAPI.getInstance().PLAYLIST_VIDEO_CARDS, "qdid", "q1").contains("\"isLike\":true"));

        host.click("imgbtn_fisrt_action", 3000);
        Activity batch = host.top();
        assertEquals("PlaylistBatchActionActivity", batch.getClass().getSimpleName());
        host.click("tv_select", 500);
        // After tv_select the confirm button counts both videos as 确定(2). The view is looked up by
        // id name through getIdentifier because this test holds only the activity.
        assertEquals("确定(2)", ((TextView) batch.findViewById(batch.getResources().getIdentifier("tv_delete", "id", batch.getPackageName()))).getText());
        host.click("tv_delete", 2000);
        // The collected toasts are passed as the failure message, so a failed check shows what
        // appeared instead.
        assertTrue(host.toasts.toString(), host.toasts.contains("开始下载，好了告诉你"));
        KeepVideoDao kept = DaoManager.getDao(KeepVideoDao.class);
        // Both videos are recorded locally right after the tap; the wait below then needs both v1
        // and v2 to reach status 3.
        assertEquals(2, kept.getVideos().size());
        host.until(() -> kept.load("v1").downloadStatus == 3 && kept.load("v2").downloadStatus == 3);
    }

    @Test
    public void opensTheTopListAndKeepsAVideoForLater() throws Exception {
        // This card opens a different detail screen, the top list, which is marked by the 榜单
        // title.
        Activity top = openFromHome("Street dance top 5");
        assertEquals("TopPlayListDetailActivity", top.getClass().getSimpleName());
        assertTrue(screen(top).contains("tv_center \"榜单\""));
        host.until(() -> !AppHost.shown(top.getWindow().getDecorView(), "CardBigPicVideoView").isEmpty());
        View first = AppHost.shown(top.getWindow().getDecorView(), "CardBigPicVideoView").get(0);
        // The list's first big video card is Crew showcase 2023.
        assertFalse(AppHost.shown(first, "Crew showcase 2023").isEmpty());
        host.tap(first.findViewById(top.getResources().getIdentifier("img_video_action", "id", top.getPackageName())), 500);
        // The video action opens a popup window; its 稍后看 entry is found inside the popup's content
        // view and tapped.
        host.tap(AppHost.shown(shadowOf(host.app).getLatestPopupWindow().getContentView(), "稍后看").get(0), 2000);
        host.until(() -> host.toasts.contains("已添加到稍后看"));
        // The server's watch-later list for this device now holds wid v10.
        assertTrue(ask(WaquAPI.getInstance().GET_PLAY_LATER).contains("\"wid\":\"v10\""));

        host.back(1000);
        // Watch later is reached again from the user centre tab, so the check covers the app's own
        // list screen as well as the server.
        host.click("rb_user_center_bar", 2000);
        host.tap(null, "稍后看", 3000);
        Activity later = host.top();
        assertEquals("MyPlayLaterActivity", later.getClass().getSimpleName());
        host.until(() -> screen(later).contains("video_title \"Crew showcase 2023\""));
        host.click("btn_action", 1000);
        host.click("tv_select", 500);
        host.click("tv_delete", 2000);
        // Selecting all and deleting must remove the title from the screen. The next line checks
        // that the server has dropped v10 too.
        host.until(() -> !screen(later).contains("Crew showcase 2023"));
        assertFalse(ask(WaquAPI.getInstance().GET_PLAY_LATER).contains("\"wid\":\"v10\""));
    }
}
