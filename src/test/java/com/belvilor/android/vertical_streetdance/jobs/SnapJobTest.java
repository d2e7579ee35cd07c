/*
 * Drives the snap flows end to end: playing a snap, making one from a gallery video with a text
 * sticker on its cover, and publishing it. It also covers a cover crop left unconfirmed, empty
 * sticker resources, and related snaps. Most tests set appConfig's fallPage to "2" in the server
 * seed before launch, so the app opens on MainSnapActivity. The share screen's private mSnap field
 * is read through ReflectionHelpers to get the cover's file path. size compares image dimensions
 * of the cover before and after editing. Published snaps are checked in the server store and
 * against the files uploaded under files/oss/bucket.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPosterCropActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.RelatedSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.MainSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallSnapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** Snaps: play one, make one from a gallery video with a text sticker on its cover, publish it; related snaps. */
@RunWith(RobolectricTestRunner.class)
public class SnapJobTest {

    /**
     * Returns "widthxheight", for example "720x720", for a file on disk. inJustDecodeBounds reads
     * only the header, so no bitmap is built.
     */
    private static String size(String path) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        return size.outWidth + "x" + size.outHeight;
    }

    @Test
    public void aUserPlaysASnapThenMakesOneFromAGalleryVideoWithACoverStickerAndPublishesIt() throws Exception {
        AppHost host = new AppHost();
        // Changed before launch, so the first screen the app opens is already the snap screen.
        host.server.store().seed().getAsJsonObject("appConfig").addProperty("fallPage", "2"); // the snap screen
        host.launch(8000);
        assertTrue(host.top() instanceof MainSnapActivity);
        // A null title makes find accept any snap card, and the first one found is tapped.
        host.until(() -> find(host.top().getWindow().getDecorView(), CardSmallSnapView.class, null) != null);
        host.tap(find(host.top().getWindow().getDecorView(), CardSmallSnapView.class, null), 3000);
        // The last started activity's simple name shows that the card opened the snap player.
        assertEquals("SnapPlayActivity", host.started.get(host.started.size() - 1));
        host.back(1000);

        host.click("img_action", 3000);              // create: a guest logs in first
        assertTrue(host.top() instanceof LoginControllerActivity);
        LoginJobTest.phoneLogIn(host, "13800138001");
        assertTrue(host.top() instanceof MainSnapActivity);
        host.click("img_action", 3000);              // create: choose material
        host.click("tv_local_video", 3000);          // the gallery's videos
        host.clickItem("gv_local_video_view", 0);   // crop screen
        host.click("img_action", 3000);              // cut, on to editing
        host.click("rl_add_music", 3000);
        host.click("tv_choose_music", 3000);
        host.settle(2000);
        host.click("img_action", 3000);              // compile, on to sharing
        Activity share = host.top();
        assertTrue(host.screen(), host.screen().contains("\"分享剪辑\""));
        // mSnap is private, so it is read by reflection. Its imgUrl is a local file path, which
        // size reads below.
        String cover = ((Snap) ReflectionHelpers.getField(share, "mSnap")).imgUrl;
        // The compiled video's first-frame size, kept to prove later that the cover file was
        // rewritten.
        String firstFrame = size(cover);

        host.click("iv_snap_view", 4000);            // the cover: the server's one text sticker, with a text
        Activity poster = host.top();
        assertTrue(poster instanceof SnapPosterCropActivity);
        host.clickItem("gv_snap_res_view", 0);
        ((EditText) poster.findViewById(R.id.et_snap_text)).setText("Hi!");
        View area = poster.findViewById(R.id.rl_snap_image);
        // Draws the poster area into an offscreen bitmap of its own size. Robolectric's shadow
        // canvas records drawText calls, so the first recorded text must be the typed sticker
        // text.
        Canvas shown = new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888));
        area.draw(shown);
        assertEquals("the sticker's text on the cover", "Hi!", shadowOf(shown).getDrawnTextEvent(0).text);
        host.click("img_action", 3000);
        // Confirming returns to the same share activity instance.
        assertTrue(host.top() == share);
        assertEquals(cover, ((Snap) ReflectionHelpers.getField(share, "mSnap")).imgUrl);
        assertNotEquals("the cover replaced by the poster area with its sticker", firstFrame, size(cover));
        // The path is unchanged, but the file now has the poster area's size instead of the first
        // frame's. For a 720x720 area it must read "720x720".
        assertEquals(area.getWidth() + "x" + area.getHeight(), size(cover));

        ((EditText) share.findViewById(R.id.tv_snap_title)).setText("My first wave");
        host.click("img_action", 6000);             // publish, on the phone's Wi-Fi
        host.until(() -> host.toasts.contains("作品发布成功!"));
        // The newest snap in the server store is the one just published.
        JsonObject made = host.server.store().snaps().get(host.server.store().snaps().size() - 1);
        assertEquals("My first wave", made.get("title").getAsString());
        assertEquals(Session.getInstance().getCurUserInfo().uid, made.get("uid").getAsString());
        String uploads = host.app.getFilesDir() + "/oss/bucket/";   // the server's snap holds what the app uploaded, and its music
        // The greedy pattern drops everything up to the last "/files/", leaving the key under
        // which the upload lies in the local bucket folder.
        assertEquals(area.getWidth() + "x" + area.getHeight(), size(uploads + made.get("img").getAsString().replaceAll(".*/files/", "")));
        assertTrue(new File(uploads + made.get("video").getAsString().replaceAll(".*/files/", "")).isFile());
        // The cover served at the snap's img URL is the same bytes as the uploaded file.
        assertArrayEquals("its listed cover is the one uploaded", Files.readAllBytes(new File(uploads + made.get("img").getAsString().replaceAll(".*/files/", "")).toPath()),
                new URL(made.get("img").getAsString()).openStream().readAllBytes());
        // m1 comes from the music chosen with tv_choose_music.
        assertEquals("m1", made.get("musicId").getAsString());
        host.stop();
    }

    /** A cover cropped but left unconfirmed: the snap keeps its own cover, and is published with it. */
    @Test
    public void aCoverCroppedButLeftUnconfirmedKeepsTheSnapsOwnCover() {
        AppHost host = new AppHost();
        host.server.store().seed().getAsJsonObject("appConfig").addProperty("fallPage", "2"); // the snap screen
        host.launch(8000);
        host.click("img_action", 3000);              // create: a guest logs in first
        LoginJobTest.phoneLogIn(host, "13800138001");
        host.click("img_action", 3000);              // create: choose material
        host.click("tv_local_video", 3000);          // the gallery's videos
        host.clickItem("gv_local_video_view", 0);   // crop screen
        host.click("img_action", 3000);              // cut, on to editing
        host.click("img_action", 3000);              // compile, on to sharing
        Activity share = host.top();
        // The path that must survive the unconfirmed edit below.
        String cover = ((Snap) ReflectionHelpers.getField(share, "mSnap")).imgUrl;

        host.click("iv_snap_view", 4000);            // the cover screen, then its crop
        host.click("iv_snap_crop_entry", 3000);
        assertTrue(host.top() instanceof CropActivity);
        host.click("btn_action", 3000);              // the crop, confirmed
        // Leaving the cover screen with back discards the confirmed crop. The share screen must
        // keep both its path and its file.
        host.back(2000);                             // the cover screen, left unconfirmed
        assertTrue(host.top() == share);
        assertEquals(cover, ((Snap) ReflectionHelpers.getField(share, "mSnap")).imgUrl);
        assertTrue("the snap's own cover is still there", new File(cover).isFile());

        ((EditText) share.findViewById(R.id.tv_snap_title)).setText("Kept cover");
        host.click("img_action", 6000);             // publish, on the phone's Wi-Fi
        // Publishing still succeeds with the original cover.
        host.until(() -> host.toasts.contains("作品发布成功!"));
        host.stop();
    }

    @Test
    public void aUserOpensTheTextStickersWhenTheServerHasNone() {
        AppHost host = new AppHost();
        host.server.store().seed().getAsJsonObject("appConfig").addProperty("fallPage", "2");
        // Empties both the tabs and the data list of the text-sticker resources in the seed before
        // launch.
        JsonObject words = host.server.store().seed().getAsJsonObject("snapResources").getAsJsonObject("listImageMaterials");
        words.add("tabs", new JsonArray());
        words.add("dataList", new JsonArray());
        host.launch(8000);
        host.click("img_action", 3000);
        LoginJobTest.phoneLogIn(host, "13800138002");
        host.click("img_action", 3000);
        host.click("tv_local_video", 3000);
        host.clickItem("gv_local_video_view", 0);
        host.click("img_action", 3000);              // on to editing
        Activity edit = host.top();
        host.click("rl_add_text", 3000);             // no words to pick, and editing goes on
        // The editing screen stays on top and is not finishing after the sticker entry is tapped
        // with no stickers to pick.
        assertTrue(host.top() == edit);
        assertFalse(edit.isFinishing());
        host.stop();
    }

    @Test
    public void theRelatedSnapsOfAVideoAreTheSnapsMadeFromIt() {
        AppHost host = new AppHost();
        host.launch(6000);
        // Nothing in the app opens the related snaps (its header view is never built): by name, with the video's wid.
        host.start(new Intent(host.app, RelatedSnapActivity.class).putExtra("source_refer", "pplay").putExtra("identify", "v2"), 4000);
        // The related list for v2 shows its snap's title.
        host.until(() -> host.screen().contains("#tv_snap_title \"Wave in 15 seconds\""));
        // A snap made from another video must not appear.
        assertFalse("snaps of other videos are not related", host.screen().contains("Freeze!"));
        host.stop();
    }
}
