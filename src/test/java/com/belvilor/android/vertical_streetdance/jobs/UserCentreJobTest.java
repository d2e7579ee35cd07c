package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dynamic.ui.BadgeListActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ApplyAttendActivity;
import com.belvilor.android.vertical_streetdance.live.activity.UserPrivilegeActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.MyLotteryActivity;
import com.belvilor.android.vertical_streetdance.ui.UserDynamicActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCentreJobTest {

    static Activity open(AppHost host, Class<?> cls, Object... extras) {
        Intent intent = new Intent();
        intent.setClassName(host.app, cls.getName());
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        }
        return host.start(intent, 4000);
    }

    static boolean shows(Activity a, String text) {
        return AppHost.screen(a).contains(text);
    }

    @Test
    public void aUserFollowsADancerAndSeesThemInTheirFollowListFromTheUserCentre() {
        AppHost host = new AppHost();
        UserInfo me = LoginJobTest.logIn(host, "13800004444");
        Activity dancer = open(host, PersonalCenterActivity.class, "anchorId", "u1", "refer", "pcomment");
        assertTrue(shows(dancer, "#tv_title_content \"Kid Flow\""));
        assertTrue(shows(dancer, "#tv_anchor_desc \"Popping since 2009\""));
        assertTrue(shows(dancer, "#video_title \"Popping basics: the hit\""));
        host.click("tv_attend_btn", 3000);
        assertTrue(host.server.store().marks("follow", me.uid).contains("u1"));
        assertTrue(shows(dancer, "#tv_attend_btn \"已关注\""));

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setClassName(host.app, LaunchActivity.class.getName());
        host.start(launch, 6000);
        host.click("rb_user_center_bar", 3000);
        assertTrue(shows(host.top(), "#tv_user_name \"Dancer 4444\""));
        assertTrue("the follow count the server gives", shows(host.top(), "#tv_attention_number \"1\""));
        host.click("ll_attention", 3000);
        Activity follows = host.top();
        assertTrue(follows instanceof LiveUserAttendActivity);
        assertTrue(AppHost.screen(follows), shows(follows, "\"Kid Flow\""));

        Activity fans = open(host, LiveUserFansActivity.class, "anchor_uid", "u1", "sourceRefer", "pme");
        assertTrue(AppHost.screen(fans), shows(fans, "\"Dancer 4444\""));
        host.stop();
    }

    @Test
    public void lotteryBindingBadgesPrivilegesDynamicsAndAFriendRequest() {
        AppHost host = new AppHost();
        UserInfo me = LoginJobTest.logIn(host, "13800005555");
        Activity lottery = open(host, MyLotteryActivity.class);
        ((EditText) lottery.findViewById(R.id.et_manager_id)).setText("9999");
        host.click("tv_submit", 3000);
        assertEquals("no such room", host.toasts.get(host.toasts.size() - 1));
        ((EditText) lottery.findViewById(R.id.et_manager_id)).setText("1001");
        host.click("tv_submit", 3000);
        assertTrue(AppHost.screen(lottery), shows(lottery, "#tv_manager_name \"Kid Flow\""));
        assertEquals("u1", host.server.store().settings(me.uid).get("lotteryShop").getAsString());

        Anchor u2 = new Anchor();
        u2.uid = "u2";
        assertTrue(shows(open(host, BadgeListActivity.class, "anchor", u2), "#tv_sender_name \"Newcomer\""));
        assertTrue(shows(open(host, UserPrivilegeActivity.class, "source_refer", "pme"), "\"徽章\""));
        assertTrue(shows(open(host, UserDynamicActivity.class, "source_refer", "pme", "extra_anchor", u2), "\"动态\""));

        Activity apply = open(host, ApplyAttendActivity.class, "wadiamond", 0, "anchor", "u2", "sourceRefer", "pme");
        ((EditText) apply.findViewById(R.id.apply_reason)).setText("Loved your locking class");
        host.click("btn_action", 3000);
        assertEquals("已发送互相关注申请", host.toasts.get(host.toasts.size() - 1));
        assertTrue(host.server.store().settings("apply:u2").has(me.uid));
        host.stop();
    }
}
