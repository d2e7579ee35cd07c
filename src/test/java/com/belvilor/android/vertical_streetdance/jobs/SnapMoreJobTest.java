package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPosterCropActivity;
import com.belvilor.android.vertical_streetdance.snap.view.StickerView;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.ui.RelatedSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallSnapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Job 17, the rest: the related snaps of a video, and a snap's cover with a text sticker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapMoreJobTest {

    @Test
    public void theRelatedSnapsOfAVideoAreTheSnapsMadeFromItAndPlay() {
        AppHost host = new AppHost();
        // As the play screen's related-snap header opens it: the video's wid.
        Activity related = host.start(new Intent(host.app, RelatedSnapActivity.class)
                .putExtra("source_refer", "pplay").putExtra("identify", "v2"), 4000);
        String screen = host.screen();
        assertTrue(screen, screen.contains("#tv_title_content \"相关剪辑\""));
        assertTrue(screen.contains("#tv_snap_title \"Wave in 15 seconds\""));
        assertFalse("snaps of other videos are not related", screen.contains("Freeze!"));

        AppHost.find(related.getWindow().getDecorView(), CardSmallSnapView.class, null).performClick();
        host.settle(3000);
        assertEquals("SnapPlayActivity", host.started.get(host.started.size() - 1));
        host.stop();
    }

    private static String size(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        return size.outWidth + "x" + size.outHeight;
    }

    @Test
    public void aStickerWithTextIsLaidOverTheCoverOfANewSnap() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(host.app, LaunchActivity.class), 5000); // the app's start picks the storage
        // The snap as the crop and edit screens hand it to the share screen, in the folder the crop screen made.
        SnapHandler.initDir();
        Snap snap = new Snap();
        snap.qudianId = "1700000000000";
        snap.localPath = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_0002.mp4").getPath(); // the gallery's
        snap.width = 540;
        snap.height = 960;
        snap.duration = 10;
        snap.videoSize = "540*960";
        Activity share = host.start(new Intent(host.app, ShareSnapActivity.class).putExtra("snap", snap), 3000);
        String cover = ((Snap) ReflectionHelpers.getField(share, "mSnap")).imgUrl;
        assertEquals("the video's first frame", "160x90", size(cover));
        host.click("iv_snap_view", 4000);
        Activity poster = host.top();
        assertTrue(poster instanceof SnapPosterCropActivity);
        assertTrue(host.screen().contains("\"封面剪辑\""));

        GridView stickers = poster.findViewById(R.id.gv_snap_res_view);
        assertEquals("the server's one text sticker", 1, stickers.getCount());
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        host.settle(1000);
        ((EditText) poster.findViewById(R.id.et_snap_text)).setText("Hi!");
        StickerView sticker = (StickerView) AppHost.find(poster.getWindow().getDecorView(), StickerView.class, null);
        assertEquals("Hi!", sticker.getText());
        host.click("img_action", 3000);

        assertTrue(host.top() == share);
        assertEquals(cover, ((Snap) ReflectionHelpers.getField(share, "mSnap")).imgUrl);
        assertEquals("the cover with its sticker, as the 360x360 poster area shows it", "202x360", size(cover));
        host.stop();
    }
}
