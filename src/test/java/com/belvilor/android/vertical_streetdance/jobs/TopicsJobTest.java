/*
 * Drives the topic and tag screens end to end through AppHost, checking both the rendered screen
 * text and the server store's follow marks. A guest is keyed by the device's MAC address, so the
 * marks read back from the store use that value. The static helpers before and search are shared
 * by the tests: before compares where two quoted texts appear in a screen dump, and search fires a
 * query in the topic picker. Each test builds its own AppHost, launches it first and stops it
 * last.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.ShareSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicsEditActivity;
import com.belvilor.android.vertical_streetdance.ui.AllTagsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TopicsJobTest {

    /** Whether the screen shows text a above text b. */
    static boolean before(String screen, String a, String b) {
        // Wrapping each text in quotes makes it match a whole rendered text only, so "Popping"
        // does not match inside "Popping basics". Only first occurrences count.
        int i = screen.indexOf('"' + a + '"');
        // If b is absent, indexOf gives -1 and the check fails. For example, a at 40 and b at 120
        // gives true, while a at 40 and b missing compares 40 < -1 and gives false.
        return i >= 0 && i < screen.indexOf('"' + b + '"');
    }

    /** Types a word into the topic search and sends it with the keyboard's search key. */
    static void search(AppHost host, Activity hot, String word) {
        // The cast assumes the search box in the given activity is an EditText.
        EditText box = (EditText) hot.findViewById(R.id.et_search_keyword);
        box.setText(word);
        // Sending the search action through onEditorAction starts the query the way the keyboard's
        // search key would. Setting the text alone would not submit it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives the query up to three seconds to come back before callers inspect the list.
        host.settle(3000);
    }

    @Test
    public void followTopicsFromTheHomeFeedAndTheChannelTabThenUnfollowOneInTheFollowedList() {
        AppHost host = new AppHost();
        // A guest has no uid, so the server files this test's topic follows under the device's MAC
        // address.
        String who = DeviceUtil.getMacAddress();
        host.launch(8000);
        // Tapping the topic label with this text on a feed item opens that topic's detail page.
        host.tap("tv_video_topic", "Hip-hop", 5000);
        assertEquals("TopicDetailActivity", host.top().getClass().getSimpleName());
        assertTrue(screen(host.top()).contains("#tv_title_content \"Hip-hop\""));
        host.until(() -> before(screen(host.top()), "Hip-hop groove drills", "Crew showcase 2023"));

        host.click("iv_topic_sort", 1000);
        host.click("tv_most_hot", 3000);
        host.until(() -> before(screen(host.top()), "Crew showcase 2023", "Hip-hop groove drills"));

        host.click("btn_action_attention", 4000);
        host.until(() -> screen(host.top()).contains("#btn_action_attention \"已关注\""));
        // A singleton compare means the store holds exactly one topic mark for this device, with
        // no duplicate and no leftover.
        assertEquals(Collections.singleton("hiphop"), host.server.store().marks("topic", who));

        // a second one from the channel tab, whose "编辑" opens the followed list
        host.click("img_logo", 3000);
        host.click("rb_topic_bar", 3000);
        host.tap("tv_topic_name", "Popping", 4000);
        host.click("btn_action_attention", 4000);
        host.click("img_logo", 3000);
        // Two follows, one from the home feed and one from the channel tab, bring the channel
        // tab's followed count to 2.
        host.until(() -> host.screen().contains("#tv_liked_count \"关注   2\""));
        host.tap("tv_liked_edit", "编辑", 4000);
        host.click("iv_cancel", 3000);   // a guest is asked to log in the first time: not now
        assertTrue(host.top() instanceof TopicsEditActivity);
        // The followed list puts the newest follow first, so Popping, followed second, sits above
        // Hip-hop.
        host.until(() -> before(screen(host.top()), "Popping", "Hip-hop"));
        host.click("btn_action", 2000);
        // Between the edit toggle (73) and the done toggle (75), this selects a row for removal.
        // The wait on 76 shows that Popping's mark is the one dropped.
        host.click("img_like_lay", 2000);
        host.click("btn_action", 4000);
        // The removal reaches the server: only hiphop is left among this device's topic marks.
        host.until(() -> Collections.singleton("hiphop").equals(host.server.store().marks("topic", who)));
        assertFalse(screen(host.top()).contains("#tv_name \"Popping\""));
        host.stop();
    }

    @Test
    public void afterEditingTheFollowedTopicsOneCanStillBeAdded() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_topic_bar", 3000);
        host.tap("tv_topic_name", "Popping", 4000);
        host.click("btn_action_attention", 4000);
        host.click("img_logo", 3000);
        // In this test only one topic has been followed, so the count reads 1.
        host.until(() -> host.screen().contains("#tv_liked_count \"关注   1\""));
        host.tap("tv_liked_edit", "编辑", 4000);
        host.click("iv_cancel", 3000);   // a guest is asked to log in the first time: not now
        assertTrue(host.top() instanceof TopicsEditActivity);
        host.click("btn_action", 2000);   // 编辑
        // Add-topic is tried only after a full edit and done cycle, to show that leaving edit mode
        // keeps it working.
        host.click("btn_action", 4000);   // 完成
        host.click("tv_add_topic", 3000);
        assertEquals("SearchActivity", host.top().getClass().getSimpleName());
        host.stop();
    }

    @Test
    public void topicsFollowedFromTheChannelTabsRecommendationsBecomeHomeTabsNewestFirst() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_topic_bar", 3000);
        // The recommendations header carries its item count, and waiting for it shows the list has
        // loaded before names are tapped.
        host.until(() -> host.screen().contains("#tv_topic_lab \"Topics for you   6\""));
        for (String name : new String[] {"Breaking", "Jazz funk"}) {
            host.tap("tv_topic_name", name, 4000);
            host.click("btn_action_attention", 4000);
            host.click("img_logo", 3000);
        }
        // the home shows its stored tabs at once and keeps the server's for the next start
        host.launch(6000);
        // The first relaunch shows the stored tabs and saves the server's; only the second start
        // shows the new follows as tabs.
        host.launch(6000);
        String tabs = screen(host.view("page_indicator"));
        // Tabs run Recommended, then the latest follow, Jazz funk, then Breaking. Passing tabs as
        // the message prints the dump if the order is wrong.
        assertTrue(tabs, before(tabs, "Recommended", "Jazz funk") && before(tabs, "Jazz funk", "Breaking"));
        // Only followed topics become tabs, so Hip-hop, never followed here, must not appear.
        assertFalse(tabs.contains("\"Hip-hop\""));
        host.stop();
    }

    @Test
    public void pickersReturnTheChosenChannelAndHotTopic() {
        AppHost host = new AppHost();
        host.launch(8000);
        // A null id taps the view showing this text, wherever it is.
        host.tap(null, "Snaps", 4000);               // the home's snaps tab
        host.click("iv_create_snap", 3000);          // create: a guest logs in first
        LoginJobTest.phoneLogIn(host, "13800138001");
        host.tap(null, "Snaps", 4000);               // the home comes back on its first tab
        host.click("iv_create_snap", 3000);
        host.click("tv_local_video", 3000);          // the gallery's videos
        host.clickItem("gv_local_video_view", 0);   // crop screen
        host.click("img_action", 3000);              // cut, on to editing
        host.click("img_action", 3000);              // nothing added: on to sharing
        Activity share = host.top();
        assertTrue(share instanceof ShareSnapActivity);

        host.click("lv_snap_channel", 4000);         // the channel picker
        host.tap(null, "Locking", 2000);
        // The picker hands its result back to the same sharing activity instance, not a new one.
        assertTrue(host.top() == share);
        assertTrue(host.screen(), host.screen().contains("#tv_snap_channel \"Locking\""));

        host.click("tv_topic", 4000);                // the topic picker
        Activity hot = host.top();
        // The picker's full list has loaded once Popping shows, and the searches are run only
        // after that.
        host.until(() -> screen(hot).contains("#tv_tag_item_view \"Popping\""));
        search(host, hot, "lock");
        // Searching "lock" keeps Locking and drops Popping, so the list is filtered, not just
        // added to.
        host.until(() -> screen(hot).contains("#tv_tag_item_view \"Locking\"") && !screen(hot).contains("\"Popping\""));
        search(host, hot, "zzz");   // no topic found: nothing is listed
        // An empty result leaves no tag item view on screen at all.
        host.until(() -> !screen(hot).contains("#tv_tag_item_view"));
        search(host, hot, "break");
        host.tap(null, "Breaking", 2000);
        assertTrue(host.top() == share);
        assertTrue(host.screen(), screen(host.view("lv_tag_container")).contains("\"Breaking\""));
        // the topic picked last comes first next time
        host.click("tv_topic", 4000);
        // On reopening, the topic picked last (Breaking) is listed above Hip-hop.
        host.until(() -> before(host.screen(), "Breaking", "Hip-hop"));
        host.stop();
    }

    @Test
    public void aTagFromAllTagsShowsItsSnapsAndVideosAndCanBeFollowed() {
        AppHost host = new AppHost();
        host.launch(6000);
        // Nothing in the app opens all tags (its one caller, RecommendHeaderView, is never built): by name.
        host.start(new Intent(host.app, AllTagsActivity.class).putExtra("source_refer", "precom"), 4000);
        host.tap(null, "popping", 5000);
        assertEquals("TagDetailActivity", host.top().getClass().getSimpleName());
        // The tag detail title wraps the tag name in hash signs.
        assertTrue(screen(host.top()).contains("#tv_title_content \"#popping#\""));
        // The tag page shows both a snap and a video tagged popping, so both of its lists must be
        // loaded.
        host.until(() -> screen(host.top()).contains("#tv_snap_title \"Wave in 15 seconds\"") && screen(host.top()).contains("#video_title \"Popping basics: the hit\""));
        host.click("btn_action_attention", 3000);
        host.until(() -> host.toasts.contains("已关注话题"));
        // Tag follows are kept apart from topic follows, under the tag kind, again keyed by the
        // device's MAC address.
        assertTrue(host.server.store().marks("tag", DeviceUtil.getMacAddress()).contains("popping"));
        host.stop();
    }
}
