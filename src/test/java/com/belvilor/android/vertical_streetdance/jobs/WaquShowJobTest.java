/*
 * Drives the app end to end through AppHost to check the live room's dance show. Each test
 * launches the app, opens the live tab and a room, logs in through LoginJobTest.phoneLogIn and
 * enters the room again. It then reads the show's private fields by reflection while host.until
 * keeps running the main looper. The first test checks the downloaded role, dress and action, the
 * dancer's motion and two gifts. The second edits the server's seed before launch, so the viewer
 * has no role and the role's config lists no dresses. Each test ends with host.stop, which stops
 * the API server that its AppHost started.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.waqushow.ui.Character;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShowAsset;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dance show of a live room, drawn by libgdx on the GL device: the room's default show from the packages
 * that it downloads, and the gifts that a viewer gives from the gift board: a volcano's smoke and a dance gift's own action.
 */
@RunWith(RobolectricTestRunner.class)
public class WaquShowJobTest {

    @Test
    public void theRoomsShowDancesFromItsDownloadsAndGiftsPlayTheirSmokeAndTheirOwnAction() {
        AppHost host = new AppHost();
        // The credit is put into the server's store before launch, so it is already there when the
        // app first asks for the account.
        host.server.store().credit("u3", "payWadiamond", 100);   // bought elsewhere
        host.launch(8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);
        LoginJobTest.phoneLogIn(host, "13900000003");   // once a day the log-in page comes first: the seeded viewer logs in
        // The room is tapped a second time because the first tap ended on the log-in page.
        host.click("live_item_view", 6000);
        // host.top is the shown activity, so the cast fails at once if anything other than the
        // room is on top.
        AvLiveActivity room = (AvLiveActivity) host.top();
        WaquShow show = room.getWaquShowHelper().getWaquShow();

        // the anchor's welcome, then the default show: role r1 in dress 1 doing action a1, each downloaded and unpacked
        host.until(() -> ReflectionHelpers.getField(show, "mEditableCharacter") != null);
        // This is checked only after mEditableCharacter is set, by which time the role, action and
        // dress are on disk.
        assertTrue(WaquShowAsset.isRoleExist("r1") && WaquShowAsset.isActionExist("action", "a1") && WaquShowAsset.isDressExist("1"));
        Skeleton dancer = ReflectionHelpers.<Character>getField(show, "mEditableCharacter").getSkeleton();
        assertEquals("shirt", dancer.findSlot("shirt").getAttachment().getName());   // from the dress package
        // Polls until the body bone has turned more than 5 degrees either way, so a frozen pose
        // fails when until's 8 seconds run out; the field is read afresh on each check rather than
        // through the earlier reference.
        host.until(() -> Math.abs(ReflectionHelpers.<Character>getField(show, "mEditableCharacter").getSkeleton()
                .findBone("body").getRotation()) > 5);                                // its sway moves on with the frames

        // he gives a volcano from the gift board: its smoke (the bundled yan show) rises and plays once, to its end
        host.click("imgbtn_live_diamond", 3000);
        host.tap("tv_gift_name", "Volcano", 1000);
        host.click("tv_donate_diamond", 3000);
        // The extra state and skeleton are read only after the gift's effect has set them; reading
        // them earlier would give null.
        host.until(() -> ReflectionHelpers.getField(show, "mExtraAnimState") != null);
        AnimationState smoke = ReflectionHelpers.getField(show, "mExtraAnimState");
        Skeleton yan = ReflectionHelpers.getField(show, "mExtraSkeleton");
        assertEquals("smoke", smoke.getCurrent(0).getAnimation().getName());
        // isComplete turns true once track 0 has played through its animation's duration.
        host.until(() -> smoke.getCurrent(0).isComplete());
        // The smoke's root bone is scaled 4 times in x; as a float it is compared within 0.01.
        assertEquals(4f, yan.getRootBone().getScaleX(), 0.01f);

        // then a dance gift, whose action (a2, downloaded with the room's packages) his own role dances
        host.tap("tv_gift_name", "Spin show", 1000);
        host.click("tv_donate_diamond", 3000);
        host.until(() -> ReflectionHelpers.getField(show, "mFirstCharacter") != null);
        // Two reflective reads: the character held in mFirstCharacter, then that character's own
        // animationState field.
        AnimationState dance = ReflectionHelpers.getField(ReflectionHelpers.getField(show, "mFirstCharacter"), "animationState");
        assertEquals("spin", dance.getCurrent(0).getAnimation().getName());
        // The label beside the dance must read exactly this text when the gift comes from the
        // viewer himself.
        assertEquals("我", ReflectionHelpers.<com.badlogic.gdx.scenes.scene2d.ui.Label>getField(show, "rightLabel").getText().toString());
        host.stop();
    }

    @Test
    public void aViewerWithNoRoleOfHisOwnSeesTheWelcomeOfARoleThatListsNoDressesAndTheShowGoesOn() {
        AppHost host = new AppHost();
        // The seed is edited before launch, so the server's first answers already carry the
        // changed room data.
        JsonObject xiu = host.server.store().seed().getAsJsonObject("xiu");
        xiu.getAsJsonObject("default").remove("myRole");                 // the viewer has no role of his own
        xiu.getAsJsonObject("default").addProperty("standActionId", "a2");
        // The first package's files map holds role r1's config.json, and dressIds is removed from
        // that config.
        xiu.getAsJsonArray("packages").get(0).getAsJsonObject().getAsJsonObject("files")
                .getAsJsonObject("config.json").remove("dressIds");      // role r1 lists no default dresses
        host.launch(8000);
        host.click("rb_live_bar", 5000);
        host.click("live_item_view", 5000);
        LoginJobTest.phoneLogIn(host, "13900000003");
        host.click("live_item_view", 6000);
        WaquShow show = ((AvLiveActivity) host.top()).getWaquShowHelper().getWaquShow();

        // the anchor's welcome dances r1 in the dress that the room names
        host.until(() -> ReflectionHelpers.getField(show, "mEditableCharacter") != null);
        Skeleton dancer = ReflectionHelpers.<Character>getField(show, "mEditableCharacter").getSkeleton();
        // The shirt still appears with no dressIds in the role's config, so the dress here comes
        // from the room's data.
        assertEquals("shirt", dancer.findSlot("shirt").getAttachment().getName());
        // Waits for the welcome to finish playing before the gift board is opened.
        host.until(() -> !show.isDisplaying());

        // the gift board has him stand in his own role, which he lacks: no one stands, and the show draws on
        host.click("imgbtn_live_diamond", 3000);
        // until fails with the screen dumped if the editable character is never cleared within its
        // time.
        host.until(() -> ReflectionHelpers.getField(show, "mEditableCharacter") == null);
        host.stop();
    }
}
