package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.waqushow.ui.Character;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShowAsset;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.tencent.IMServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/**
 * Job: the dance show of a live room, drawn by libgdx on the GL device: the room's default show from the packages
 * that it downloads, the smoke of a volcano gift and a gift's own action.
 */
@RunWith(RobolectricTestRunner.class)
public class WaquShowJobTest {

    /** Kid Flow (u1), another viewer, sends a gift message to the room's chat group. */
    private static void kidFlowGives(AppHost host, AvLiveActivity room, String gift) {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(("{\"type\":\"donate\",\"uid\":\"u1\",\"nickName\":\"Kid Flow\"," + gift + "}").getBytes(StandardCharsets.UTF_8));
        msg.addElement(elem);
        IMServer.join("u1", room.getLive().chatroomId);
        IMServer.send("u1", TIMConversationType.Group, room.getLive().chatroomId, msg);
        host.settle(1000);
    }

    @Test
    public void theRoomsShowDancesFromItsDownloadsAndGiftsPlayTheirSmokeAndTheirOwnAction() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);
        host.click("iv_cancel", 2000);             // once a day the log-in page comes first
        host.click("live_item_view", 6000);
        AvLiveActivity room = (AvLiveActivity) host.top();
        WaquShow show = room.getWaquShowHelper().getWaquShow();

        // the anchor's welcome, then the default show: role r1 in dress 1 doing action a1, each downloaded and unpacked
        host.until(() -> ReflectionHelpers.getField(show, "mEditableCharacter") != null);
        assertTrue(WaquShowAsset.isRoleExist("r1") && WaquShowAsset.isActionExist("action", "a1") && WaquShowAsset.isDressExist("1"));
        Skeleton dancer = ReflectionHelpers.<Character>getField(show, "mEditableCharacter").getSkeleton();
        assertEquals("shirt", dancer.findSlot("shirt").getAttachment().getName());   // from the dress package
        host.until(() -> Math.abs(ReflectionHelpers.<Character>getField(show, "mEditableCharacter").getSkeleton()
                .findBone("body").getRotation()) > 5);                                // its sway moves on with the frames

        // a viewer's volcano: its smoke (the bundled yan show) rises and plays once, to its end
        kidFlowGives(host, room, "\"donate_type\":\"aidehuoshan\"");
        host.until(() -> ReflectionHelpers.getField(show, "mExtraAnimState") != null);
        AnimationState smoke = ReflectionHelpers.getField(show, "mExtraAnimState");
        Skeleton yan = ReflectionHelpers.getField(show, "mExtraSkeleton");
        assertEquals("smoke", smoke.getCurrent(0).getAnimation().getName());
        host.until(() -> smoke.getCurrent(0).isComplete());
        assertEquals(4f, yan.getRootBone().getScaleX(), 0.01f);

        // a viewer's show of an action that the server has no package for is skipped; the default show goes on
        kidFlowGives(host, room, "\"donate_type\":\"wqxiu_single\",\"data\":\"a9 for you\",\"waquXiu\":{\"actionId\":\"a9\","
                + "\"donateRole\":{\"uid\":\"u1\",\"nickName\":\"Kid Flow\",\"roleXiuId\":\"r1\",\"dressIds\":[1,-1,-1,-1,-1,-1,-1]}}");
        host.until(() -> host.screen().contains("a9 for you"));
        host.settle(3000);
        assertFalse(WaquShowAsset.isActionExist("action", "a9"));
        assertNull(ReflectionHelpers.getField(show, "mFirstCharacter"));
        assertNotNull(ReflectionHelpers.getField(show, "mEditableCharacter"));

        // a viewer's show of an action of its own (a2, downloaded with the room's packages): the giver's role dances it
        kidFlowGives(host, room, "\"donate_type\":\"wqxiu_single\",\"data\":\"a2 for you\",\"waquXiu\":{\"actionId\":\"a2\","
                + "\"donateRole\":{\"uid\":\"u1\",\"nickName\":\"Kid Flow\",\"roleXiuId\":\"r1\",\"dressIds\":[1,-1,-1,-1,-1,-1,-1]}}");
        host.until(() -> ReflectionHelpers.getField(show, "mFirstCharacter") != null);
        AnimationState dance = ReflectionHelpers.getField(ReflectionHelpers.getField(show, "mFirstCharacter"), "animationState");
        assertEquals("spin", dance.getCurrent(0).getAnimation().getName());
        assertEquals("Kid ...", ReflectionHelpers.<com.badlogic.gdx.scenes.scene2d.ui.Label>getField(show, "rightLabel").getText().toString());
        host.stop();
    }
}
