/*
 * Shares a video and a playlist through the app's share sheet and checks what each choice does:
 * the clipboard link, the QQ start, and Weibo and WeChat when absent or present. Every test gets
 * its AppHost from host(), which registers a local receiver that records the share success and
 * fail broadcasts into results. The order of that list is part of what the tests assert.
 * openFromHome finds a feed card by class and title, and choose taps a sheet entry by its label.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardBigPicVideoView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallPlayListView;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Share a video and a playlist through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * Action names of share broadcasts in the order they arrived. For example, a cancelled QQ
     * share followed by a successful one reads "[action_share_fail, action_share_success]".
     */
    private final List<String> results = new ArrayList<>();

    private AppHost host() {
        AppHost host = new AppHost();
        IntentFilter filter = new IntentFilter("action_share_success");
        filter.addAction("action_share_fail");
        // Registered before the app is launched, so broadcasts sent from the first screen on are
        // recorded too.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
        return host;
    }

    /** Launches the app and taps the home feed's card of that type and title, scrolling down to it as a user does. */
    private static Activity openFromHome(AppHost host, Class<?> card, String title) {
        Activity home = host.launch(8000);
        ListView feed = (ListView) AppHost.shown(home.getWindow().getDecorView(), "QuickReturnListView").get(0);
        // Stops scrolling as soon as the card is found among the views on screen.
        for (int i = 0; i < feed.getCount() && AppHost.find(feed, card, title) == null; i++) {
            feed.setSelection(i);
            host.settle(200);
        }
        host.tap(AppHost.find(feed, card, title), 4000);
        return host.top();
    }

    /** Taps the choice of the share sheet with that name. */
    private static void choose(AppHost host, String name) {
        Activity sheet = host.top();
        assertTrue(sheet instanceof ShareActivity);
        GridView grid = sheet.findViewById(R.id.gv_share_view);
        // Searches only the grid's current child views and matches their tv_name text. The click
        // passes the child, its position i and i as the id.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // No entry with that label fails the test with the name.
        throw new AssertionError("no choice " + name);
    }

    @Test
    public void aVideoIsCopiedAsALinkThenSharedToQq() {
        AppHost host = host();
        Activity play = openFromHome(host, CardBigPicVideoView.class, "Crew showcase 2023");
        host.click("btn_share", 2000);
        String sheet = host.screen();
        // The sheet must list all six targets, whatever is installed.
        for (String name : new String[]{"微信好友", "微信朋友圈", "新浪微博", "QQ", "QQ空间", "复制链接"}) {
            assertTrue(sheet, sheet.contains("#tv_name \"" + name + "\""));
        }
        choose(host, "复制链接");
        host.settle(2000);
        String link = ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link is the video share page for wid v10, the card's video.
        assertTrue(link, link.contains("/share/godcut/share/video.html?") && link.contains("&wid=v10&appfrom=10&"));
        assertTrue(host.toasts.contains("已复制到剪贴板"));
        // Copying the link leaves the player on top.
        assertEquals(play, host.top());

        host.click("btn_share", 2000);
        Activity qqSheet = host.top();
        choose(host, "QQ");
        host.settle(2000);
        // The last activity started is QQ's. Its default answer is a cancel, which the broadcast
        // list below shows as one fail.
        assertEquals("QQ was opened", "QqActivity", host.started.get(host.started.size() - 1));
        assertEquals("QQ answered cancel and the player was told", "[action_share_fail]", results.toString());
        // The sheet finishes once QQ has been started.
        assertTrue(qqSheet.isFinishing());

        // From here Tencent is given an empty JSONObject as its answer, and the next QQ share ends
        // in success.
        Tencent.setAnswer(new JSONObject());
        host.click("btn_share", 2000);
        choose(host, "QQ");
        host.settle(2000);
        assertEquals("[action_share_fail, action_share_success]", results.toString());
        assertEquals(play, host.top());
        host.stop();
    }

    @Test
    public void aPlaylistGoesToWeChatOrWeiboOnlyWhereItIsInstalled() throws Exception {
        AppHost host = host();
        openFromHome(host, CardSmallPlayListView.class, "Popping from zero");
        host.click("imgbtn_second_action", 2000);
        choose(host, "微信好友");                          // the phone has no WeChat
        host.settle(1000);
        // Choosing WeChat without it installed only shows this toast. The newest toast is read
        // from the end of host.toasts.
        assertEquals("请安装微信或升级微信", host.toasts.get(host.toasts.size() - 1));
        host.click("imgbtn_second_action", 2000);
        choose(host, "新浪微博");
        host.settle(1000);
        // Weibo gives its own install toast.
        assertEquals("请安装微博客户端", host.toasts.get(host.toasts.size() - 1));

        // Registers a Weibo compose activity that accepts ACTION_SEND of text/plain in the default
        // category. After this, the app finds Weibo installed.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.sina.weibo", "com.sina.weibo.Compose"));
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.sina.weibo", "com.sina.weibo.Compose"),
                new IntentFilter(Intent.ACTION_SEND, "text/plain") {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        Activity sheet = host.top();
        choose(host, "新浪微博");
        // The next started activity is the intent the app sent, addressed to the Weibo package.
        Intent posted = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.sina.weibo", posted.getPackage());
        String text = posted.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the playlist name and carries the qudan share link for qdid q1.
        assertTrue(text, text.startsWith("Popping from zero") && text.contains("/share/godcut/share/qudan.html?source=mobileclient&qdid=q1&"));
        host.settle(1000);
        // Only the two earlier attempts without the apps have been reported; sending to Weibo adds
        // nothing until Weibo answers.
        assertEquals("[action_share_fail, action_share_fail]", results.toString());
        // The answer is delivered to the sheet captured before the choice, since that activity
        // started Weibo.
        shadowOf(sheet).receiveResult(posted, Activity.RESULT_OK, null);   // Weibo answers: posted
        host.settle(1000);
        assertEquals("[action_share_fail, action_share_fail, action_share_success]", results.toString());
        host.stop();
    }
}
