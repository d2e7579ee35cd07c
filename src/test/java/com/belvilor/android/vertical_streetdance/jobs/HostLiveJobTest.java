package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.live.txy.InviteLiveCodeActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 15: a user who is not an anchor taps "start live" and is led to the anchor application, sent with ID photos. */
@RunWith(RobolectricTestRunner.class)
public class HostLiveJobTest {

    @Test
    public void aNewUserMustApplyToBeAnAnchorBeforeGoingLive() {
        AppHost host = LiveWatchJobTest.host();
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(host.app, LaunchActivity.class.getName()), 8000);
        host.click("rb_user_center_bar", 4000);
        host.click("tv_my_wallet", 3000);
        WalletJobTest.phoneLogIn(host, "13800000002");
        host.click("rb_live_bar", 4000);
        host.click("img_action", 4000);

        assertTrue(host.started.toString(), host.top() instanceof ApplyForAnchorActivity);
        ((TextView) host.view("real_name")).setText("Li Lei");
        ((TextView) host.view("identity_card")).setText("11010519491231002X");
        ((CheckBox) host.view("cb_check_info")).setChecked(true);
        host.click("apply_for_anchor_sure", 3000);
        assertEquals("请完善您的身份证照信息", host.toasts.get(host.toasts.size() - 1));
        assertTrue(host.screen().contains("#real_name \"Li Lei\""));

        for (int i = 1; i <= 3; i++) host.click("choose_identity_card_" + i, 2000);   // each from the phone's gallery
        ((TextView) host.view("et_qq_num")).setText("12345678");
        host.click("apply_for_anchor_sure", 3000);
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("资料已提交"));
        host.stop();
    }

    @Test
    public void anInvitationCodeIsAcceptedOnce() throws Exception {
        AppHost host = LiveWatchJobTest.host();
        Activity code = host.start(new Intent(host.app, InviteLiveCodeActivity.class), 3000);
        ((TextView) host.view("edt_invite_code")).setText("STREET2024");
        Intent next = host.tapAndWaitForNextScreen(host.view("btn_action"), 6000);
        assertEquals(InviteLiveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(code.isFinishing());
        shadowOf(host.app).getNextStartedActivityForResult();   // not opened: it wants the poster data that this screen never gives it
        shadowOf(host.app).getNextStartedActivity();

        host.start(new Intent(host.app, InviteLiveCodeActivity.class), 3000);
        ((TextView) host.view("edt_invite_code")).setText("STREET2024");
        host.click("btn_action", 3000);
        assertEquals("invitation code already used", host.toasts.get(host.toasts.size() - 1));
        host.stop();
    }
}
