package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.utils.LiveMediaUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveCloseActivity;
import com.belvilor.android.vertical_streetdance.live.txy.InviteLiveCodeActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveVoiceItemView;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.google.gson.JsonParser;
import com.tencent.IMServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * A user who is not an anchor taps "start live" and is led to the anchor application, sent with ID photos; then
 * goes live, is listed, chats with a viewer in the room's group, gets his gift and bid, and, closing the live, sees her
 * agent and reads its bill. An anchor entering by her invitation code chats in the local-AR room and signs up for the PK.
 */
@RunWith(RobolectricTestRunner.class)
public class HostLiveJobTest {

    @Test
    public void aNewUserAppliesToBeAnAnchorGoesLiveIsListedChatsWithAViewerInOneGroupAndReadsHerBillOnClosing() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_user_center_bar", 4000);
        host.click("tv_my_wallet", 3000);
        LoginJobTest.phoneLogIn(host, "13800000002");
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle(2000);

        host.click("img_action", 4000);                 // the new anchor goes live, with a cover from the gallery, cropped
        goLive(host, "Lock it live");
        assertTrue(host.started.toString(), host.top() instanceof AvLiveActivity);
        String group = ((AvLiveActivity) host.top()).getLive().chatroomId;   // the chat group that her app made

        String lives = new String(new URL(host.server.baseUrl() + "v4/recommv5/recommHome.json?refer=plive_tab").openStream().readAllBytes(), UTF_8);
        assertTrue(lives, lives.contains("\"name\":\"Lock it live\"") && lives.contains("\"chatroomId\":\"" + group + "\"")
                && lives.contains("\"thumbnailUrl\":\"" + host.server.baseUrl() + "files/live_poster/"));   // with the cover she uploaded
        IMServer.join("u3", group);                      // a viewer enters the group that the live list names, and chats
        TIMMessage hello = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("Nice to meet you");
        hello.addElement(text);
        TIMCustomElem viewer = new TIMCustomElem();                 // who says it, as the viewer's app adds
        viewer.setData("{\"uid\":\"u3\",\"nickName\":\"B-boy Rock\",\"level\":5}".getBytes(UTF_8));
        hello.addElement(viewer);
        IMServer.send("u3", TIMConversationType.Group, group, hello);
        host.until(() -> host.screen().contains(": Nice to meet you\""));
        host.click("imgbtn_live_chat", 2000);             // she answers in the same group
        host.click("tv_message_menu", 2000);
        ((TextView) host.view("et_hall_msg")).setText("Welcome!");
        host.click("tv_send_msg", 2000);
        List<TIMMessage> his = IMServer.messages("u3", TIMConversationType.Group, group);
        assertEquals("Welcome!", ((TIMTextElem) his.get(his.size() - 1).getElement(0)).getText());

        host.server.store().credit("u3", "payWadiamond", 20);   // bought elsewhere: his app gives her a Boombox, then bids 10 to be her agent
        new URL(host.server.baseUrl() + "live/session/donate_wadiamond.json?uid=u3&type=g2&num=1&lsid=" + ((AvLiveActivity) host.top()).getLive().lsid).openStream().close();
        host.until(() -> host.screen().contains("B-boy Rock gave Boombox x1"));   // the gift's message reaches her room
        new URL(host.server.baseUrl() + "live/broker/bidding.json?uid=u3&applyTotal=10&lsid=" + ((AvLiveActivity) host.top()).getLive().lsid).openStream().close();
        host.click("imgbtn_close_room", 2000);             // she ends the live, sees her agent and opens its bill
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel), 6000);
        assertTrue(host.started.toString(), host.top() instanceof AvLiveCloseActivity);
        host.until(() -> host.screen().contains("#cir_member_pic"));
        host.click("live_attention_anchor", 3000);
        host.until(() -> host.screen().contains("#tv_total_diamond \"20\"") && host.screen().contains("\"B-boy Rock\"")
                && host.screen().contains("\"贡献20\""));
        host.stop();
    }

    @Test
    public void theAnchorsInvitationCodeTakesHerLiveIntoTheLocalArRoom() {
        AppHost host = new AppHost();
        host.launch(8000);
        LoginJobTest.logIn(host, "13900000002");
        Activity code = host.start(new Intent(host.app, InviteLiveCodeActivity.class), 3000);   // nothing in the app opens it
        ((TextView) host.view("edt_invite_code")).setText("STREET2024");
        host.click("btn_action", 6000);
        assertTrue(host.started.toString(), host.top() instanceof InviteLiveActivity);
        assertTrue(code.isFinishing());
        assertTrue(host.toasts.toString(), host.toasts.contains("请尽快升级到最新版本！"));   // the beauty licence is refused

        goLive(host, "Code live");
        // with no poster the live goes to the local-AR room, which shows her own camera's view once its loading view goes
        host.until(() -> host.top() instanceof AvLiveActivity && host.view("gl_camera_view") != null && host.view("live_loading_view") == null);
        assertTrue(host.screen(), host.screen().contains("#tv_live_name \"Lily Lock\""));
        host.click("imgbtn_live_chat", 2000);             // she chats in her room
        host.click("tv_message_menu", 2000);
        ((TextView) host.view("et_hall_msg")).setText("Hi all!");
        host.click("tv_send_msg", 2000);
        host.until(() -> host.screen().contains(": Hi all!\""));

        host.click("iv_pk_status", 3000);                // she signs up for the PK, at the data's time, then cancels
        host.until(() -> ShadowDialog.getLatestDialog().isShowing() && AppHost.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("#tv_time_first \"2\""));
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pk_sign), 3000);
        host.until(() -> host.toasts.contains("报名成功"));
        host.click("iv_pk_status", 3000);
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel), 3000);
        host.until(() -> host.toasts.contains("取消成功"));
        host.stop();
    }

    /** Her cover's deletion, with the phone offline, fails: the wait closes and the cover stays. */
    @Test
    public void anOfflineCoverDeletionFailsAndLeavesHerCovers() {
        AppHost host = new AppHost();
        host.launch(8000);
        LoginJobTest.logIn(host, "13900000002");
        host.server.store().settings("u2").add("posters", JsonParser.parseString("[{\"id\":\"p1\",\"url\":\"" + host.server.baseUrl() + "files/p1.png\"}]"));   // one she uploaded before
        host.click("rb_live_bar", 4000);
        host.click("img_action", 4000);
        host.click("add_cover_layout", 3000);            // her covers: she selects them all, and the phone goes offline
        host.until(() -> ((GridView) host.view("gv_live_cover_img_view")).getCount() == 2);
        host.click("btn_action", 1000);
        host.click("tv_select", 1000);
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.server.stop();
        host.click("tv_delete", 0);
        host.until(() -> host.toasts.contains("网络未链接，请检查后重试") && host.toasts.contains("删除封面图失败，请重试"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((GridView) host.view("gv_live_cover_img_view")).getCount());
        host.stop();
    }

    /** A viewer's voice message shows in her room as a voice card, which she plays with her headset on. */
    @Test
    public void aViewersVoiceMessageShowsInHerRoomAndPlays() throws Exception {
        AppHost host = new AppHost();
        host.launch(8000);
        LoginJobTest.logIn(host, "13900000002");
        host.click("rb_live_bar", 4000);
        host.click("img_action", 4000);
        goLive(host, "Voice live");
        String group = ((AvLiveActivity) host.top()).getLive().chatroomId;
        IMServer.join("u3", group);                      // the viewer's app sends his recording to the room's group
        File recording = new File(host.app.getFilesDir(), "voice.amr");
        Files.write(recording.toPath(), new byte[64]);
        TIMMessage voice = new TIMMessage();
        TIMSoundElem sound = new TIMSoundElem();
        sound.setPath(recording.getPath());
        sound.setDuration(3);
        voice.addElement(sound);
        TIMCustomElem viewer = new TIMCustomElem();
        viewer.setData("{\"uid\":\"u3\",\"nickName\":\"B-boy Rock\",\"level\":5}".getBytes(UTF_8));
        voice.addElement(viewer);
        IMServer.send("u3", TIMConversationType.Group, group, voice);
        host.until(() -> host.screen().contains("#tv_voice_duration \"3'' \""));
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);   // she plugs in her headset
        host.tap(AppHost.find(host.top().getWindow().getDecorView(), LiveVoiceItemView.class, null), 0);
        host.until(() -> LiveMediaUtil.getInstance().isVoicePlaying());
        host.stop();
    }

    /** A cover from the gallery, cropped, and a name; then the live starts. */
    private static void goLive(AppHost host, String name) {
        host.click("add_cover_layout", 3000);
        host.clickItem("gv_live_cover_img_view", 0);
        host.tap(AppHost.find(shadowOf(host.app).getLatestPopupWindow().getContentView(), TextView.class, "从相册选择"), 4000);
        host.click("btn_action", 4000);
        ((TextView) host.view("tv_create_live_name")).setText(name);
        host.click("start_live", 8000);
    }
}
