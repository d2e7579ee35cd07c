/*
 * A new AppHost is created before each test, and every test launches it, logs in by phone and
 * stops it at the end. backToTheMainTabs presses back until the main tabs are on top, so the same
 * test can go on from the bottom bar. Results are checked in the server store's follow marks,
 * friend requests and settings, and in toasts and screen dumps.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.activity.ApplyAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.MyLotteryActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre: a dancer's page, following, a friend request, the follow and fans lists, a badge among the privileges; the lottery shop. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobTest {

    private AppHost host;

    @Before
    public void setUp() {
        // Each test gets its own host, so store seeds and follows do not carry over between tests.
        host = new AppHost();
    }

    private void backToTheMainTabs() {
        // The loop has no limit of its own, so it relies on the main tabs being somewhere below in
        // the back stack.
        while (!(host.top() instanceof MainTabActivity)) {
            host.back(1500);
        }
    }

    @Test
    public void aUserFollowsTheDancerOfAVideoAsksToBeFriendsAndFindsThemInTheFollowListThenWearsABadge() {
        host.server.store().seed().getAsJsonObject("appConfig").addProperty("send_im_need_each_focus", true); // messages to friends only
        host.launch(6000);
        UserInfo me = LoginJobTest.logIn(host, "13800004444");
        host.click("rb_interest_bar", 3000);
        host.tap(null, "Popping", 3000);
        host.tap(null, "Popping basics: the hit", 3000);
        host.click("rlayout_pgc_user", 3000);                // the video's dancer
        Activity dancer = host.top();
        assertTrue(dancer instanceof PersonalCenterActivity);
        host.until(() -> screen(dancer).contains("#tv_title_content \"Kid Flow\"") && screen(dancer).contains("#tv_anchor_desc \"Popping since 2009\""));
        host.click("tv_attend_btn", 3000);
        // The follow is checked on both sides: the store's follow marks for this uid hold u1, and
        // the button shows its followed label.
        host.until(() -> host.server.store().marks("follow", me.uid).contains("u1") && screen(dancer).contains("#tv_attend_btn \"已关注\""));
        host.click("btn_action3", 3000);                     // a message: not friends yet, so a friend request
        assertTrue(host.top() instanceof ApplyAttendActivity);
        ((EditText) host.top().findViewById(R.id.apply_reason)).setText("Loved your popping class");
        host.click("btn_action", 3000);
        host.until(() -> host.toasts.contains("已发送互相关注申请"));
        // The request is stored under the followed dancer's key (apply:u1) and held under the
        // requester's uid.
        assertTrue(host.server.store().settings("apply:u1").has(me.uid));
        host.click("llayout_anchor_fans", 3000);
        assertTrue(host.top() instanceof LiveUserFansActivity);
        // The dancer's fans list now includes the new user, whose name ends in the phone number's
        // last four digits.
        host.until(() -> host.screen().contains("\"Dancer 4444\""));

        backToTheMainTabs();
        host.click("rb_user_center_bar", 3000);
        // The user centre's follow count is 1 after the single follow, which shows the count reads
        // back from the server.
        host.until(() -> host.screen().contains("#tv_attention_number \"1\""));
        host.click("ll_attention", 3000);
        assertTrue(host.top() instanceof LiveUserAttendActivity);
        host.until(() -> host.screen().contains("\"Kid Flow\""));

        backToTheMainTabs();
        host.click("tv_privilege", 3000);
        host.tap(null, "徽章", 3000);
        host.until(() -> host.view("gv_badge_view") != null);
        host.clickItem("gv_badge_view", 0);                  // wears the first badge the server gives
        host.until(() -> host.toasts.contains("佩戴Newcomer徽章成功!"));
        String badges = host.screen();                       // it stays listed, marked worn, and heads the worn row
        // Both markers must be present: the used flag in the badge grid and the badge in the worn
        // row.
        assertTrue(badges, badges.contains("#img_badge_using_flag") && badges.contains("#tv_chat_badge"));
        host.stop();
    }

    @Test
    public void thePrivilegesStillSwitchPagesAfterThePhoneTurns() {
        host.launch(6000);
        LoginJobTest.logIn(host, "13800006666");
        host.click("tv_privilege", 3000);
        Activity privileges = host.top();
        // The landscape qualifier and recreate act out a turn of the phone, so a new activity
        // instance replaces the old one.
        RuntimeEnvironment.setQualifiers("+land");           // the phone turns: Android makes the screen anew, its pages kept
        privileges.recreate();
        host.settle(3000);
        assertNotSame(privileges, host.top());
        host.tap(null, "星级", 3000);
        // Tapping the second tab must move the pager to page index 1, which shows the tabs are
        // wired to the rebuilt pager.
        assertEquals(1, ((ViewPager) host.view("v_view_pager")).getCurrentItem());
        host.stop();
    }

    @Test
    public void theLotteryShopIsBoundToAnExistingRoomOnly() {
        host.launch(6000);
        UserInfo me = LoginJobTest.logIn(host, "13800005555");
        // Nothing in the app opens the lottery shop: by name, as am start does.
        Activity lottery = host.start(new Intent().setClassName(host.app, MyLotteryActivity.class.getName()), 4000);
        ((EditText) lottery.findViewById(R.id.et_manager_id)).setText("9999");
        host.click("tv_submit", 3000);
        host.until(() -> host.toasts.contains("no such room"));
        ((EditText) lottery.findViewById(R.id.et_manager_id)).setText("1001");
        host.click("tv_submit", 3000);
        host.until(() -> screen(lottery).contains("#tv_manager_name \"Kid Flow\""));
        // Room 1001 belongs to u1, so the user's lotteryShop setting now names u1.
        assertEquals("u1", host.server.store().settings(me.uid).get("lotteryShop").getAsString());
        host.stop();
    }
}
