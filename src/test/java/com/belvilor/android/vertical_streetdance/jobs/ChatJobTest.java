/*
 * Drives the app end to end under Robolectric through one chat scenario. A freshly logged-in user
 * and seed user u1 become mutual followers, exchange a text and a camera photo, the user saves a
 * minimum price in the private-message settings, and a conversation list picks up a message that
 * arrives while it is open. kidFlowWrites injects messages from u1's side straight into IMServer.
 * The app's own sends are checked by reading IMServer's store for u1's conversation with the user.
 * Every step starts from the screen the previous one left, so the clicks and back presses must
 * keep this order.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.im.activity.GroupConverSitionListActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ImConversationListActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ImFriendListActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.PrivateMsgSettingActivity;
import com.tencent.IMServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /** Kid Flow (u1) writes to the user from his own client: his user data, then the text. */
    static void kidFlowWrites(AppHost host, String to, String text) {
        // The custom element is added first and the text second, so the text sits at index 1 of
        // the message.
        TIMMessage msg = new TIMMessage();
        TIMCustomElem user = new TIMCustomElem();
        // The JSON carries u1's uid and nickname; the conversation-list check further down expects
        // that nickname on the incoming message's row.
        user.setData("{\"uid\":\"u1\",\"nickName\":\"Kid Flow\"}".getBytes());
        msg.addElement(user);
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        // Sent as u1 with the user's uid as the peer, so it lands in the user's conversation with
        // u1.
        IMServer.send("u1", TIMConversationType.C2C, to, msg);
        // Callers read the screen right after this returns, so the wait belongs in the helper
        // rather than in each caller.
        host.settle(3000);
    }

    @Test
    public void aUserLoggedInInTheRunningAppChatsWithAFriendSetsTheApplyPriceAndAnOpenListShowsANewMessage() {
        AppHost host = new AppHost();
        host.launch(8000);
        UserInfo me = LoginJobTest.logIn(host, "13800003333");
        // Only u1's side of the follow is written to the store here; the user's own follow below
        // completes the pair, which puts u1 in the friend list opened later.
        host.server.store().marks("follow", "u1").add(me.uid);   // Kid Flow (u1) follows the user
        host.click("rb_interest_bar", 3000);                     // and the user follows him, on the page of his video's dancer
        host.tap(null, "Popping", 3000);
        host.tap(null, "Popping basics: the hit", 3000);
        host.click("rlayout_pgc_user", 3000);
        host.click("tv_attend_btn", 3000);
        // Leaving before the button changes its text could drop the follow before it is recorded.
        host.until(() -> host.screen().contains("#tv_attend_btn \"已关注\""));
        host.back(2000);
        host.back(2000);
        host.click("rb_user_center_bar", 3000);
        host.click("rl_my_msg_entrance", 3000);
        assertTrue(host.top() instanceof ImConversationListActivity);
        // The list must start empty, so later checks see only messages sent in this test.
        assertTrue(AppHost.screen(host.top()).contains("\"还没有私信\""));

        host.click("rlayout_friend_count", 3000);
        assertTrue(host.top() instanceof ImFriendListActivity);
        host.tap(null, "Kid Flow", 3000);
        Activity chat = host.top();
        assertTrue(chat instanceof ChatDetailActivity);
        assertTrue(AppHost.screen(chat).contains("#tv_title_content \"Kid Flow\""));

        ((EditText) chat.findViewById(R.id.et_msg_input)).setText("Battle tonight?");
        host.click("tv_send_msg", 3000);
        // The list is read from u1's side (owner u1, peer the user), which shows what actually
        // reached him.
        List<TIMMessage> his = IMServer.messages("u1", TIMConversationType.C2C, me.uid);
        assertEquals(1, his.size());
        // Element 1 is read as the text, so the app's send is expected to put one element in front
        // of it.
        assertEquals("Battle tonight?", ((TIMTextElem) his.get(0).getElement(1)).getText());
        // a photo taken with the phone's camera reaches him: the camera's picture
        host.click("btn_media_pls", 1000);
        host.click("btn_camera", 3000);
        // The capture and send finish only later, so the test polls until a second message exists
        // instead of reading at once.
        host.until(() -> IMServer.messages("u1", TIMConversationType.C2C, me.uid).size() == 2);
        TIMImageElem photo = (TIMImageElem) IMServer.messages("u1", TIMConversationType.C2C, me.uid).get(1).getElement(1);
        // 2048 is the width of the camera picture the app is given here.
        assertEquals(2048, photo.getImageList().get(0).getWidth());
        kidFlowWrites(host, me.uid, "Sure, 8pm");
        String screen = AppHost.screen(chat);
        // Both sides of the exchange must appear on the chat that is still open; the whole screen
        // dump becomes the failure message.
        assertTrue(screen, screen.contains("#tv_msg_content \"Battle tonight?\"") && screen.contains("#tv_msg_content \"Sure, 8pm\""));

        host.back(2000);
        // The first back leaves the chat for the friend list, and the second returns to the
        // conversation list.
        host.back(3000);
        screen = AppHost.screen(host.top());
        // The row for u1 must show his name and his newest message, not the user's earlier one.
        assertTrue(screen, screen.contains("#tv_msg_name \"Kid Flow\"") && screen.contains("#tv_msg_content \"Sure, 8pm\""));

        // On the conversation list btn_action opens the settings page; on that page the same id
        // saves.
        host.click("btn_action", 3000);
        assertTrue(host.top() instanceof PrivateMsgSettingActivity);
        ((EditText) host.top().findViewById(R.id.et_lowest_wadiamond)).setText("25");
        host.click("btn_action", 3000);
        host.until(() -> host.toasts.contains("保存成功!"));
        // The value is checked in the server's settings for this uid under friendWadiamond, not
        // only on screen.
        assertEquals(25, host.server.store().settings(me.uid).get("friendWadiamond").getAsInt());

        // the group conversation list (which nothing in the app opens) shows a message that arrives while it is open
        host.start(new Intent().setClassName(host.app, GroupConverSitionListActivity.class.getName()), 3000);
        kidFlowWrites(host, me.uid, "Practice at 6?");
        screen = AppHost.screen(host.top());
        // The unread badge of 1 counts only the single message sent while the list is open.
        assertTrue(screen, screen.contains("#tv_msg_content \"Practice at 6?\"") && screen.contains("#tv_msg_unread_num \"1\""));
        host.stop();
    }
}
