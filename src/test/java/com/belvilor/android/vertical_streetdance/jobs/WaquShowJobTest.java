package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.esotericsoftware.spine.SkeletonData;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.waqushow.ui.Character;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShowAsset;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;

/**
 * The dance show without a GL device: what libgdx's Android backend gives the show (its files and
 * a 720 px wide screen), the show's asset loading and a character's animation state. Drawing needs GL.
 */
@RunWith(RobolectricTestRunner.class)
public class WaquShowJobTest {

    @After
    public void noDevice() {
        Gdx.files = null;
        Gdx.graphics = null;
    }

    @Test
    public void theSmokeShowLoadsItsSkeletonAndPlaysItsAnimationOnce() throws Exception {
        AppHost host = new AppHost();
        Session.getInstance().saveRootPath(host.app.getFilesDir().getPath()); // the storage root the start picks
        Gdx.files = new AndroidFiles(host.app.getAssets(), host.app.getFilesDir().getAbsolutePath());
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                (proxy, method, args) -> "getWidth".equals(method.getName()) ? 720 : null);
        assertEquals("smoke", WaquShowAsset.parseAnimNameFromAsset("yan/config.json").trim());

        // the show's action as its download unpacks it: config and skeleton, no atlas
        File action = new File(FileHelper.getWaquShowDir() + "action/yan/action");
        for (String name : new String[]{"action/action.json", "config.json"}) {
            try (InputStream in = host.app.getAssets().open("yan/" + name.substring(name.indexOf('/') + 1))) {
                FileUtils.copyInputStreamToFile(in, new File(action.getParentFile(), name));
            }
        }
        assertTrue(WaquShowAsset.isActionExist("action", "yan"));
        assertFalse(WaquShowAsset.isActionResExist("action", "yan"));
        SkeletonData data = new WaquShowAsset(host.app.getResources().getDisplayMetrics().density).loadActionAssets("yan", "action");
        assertNotNull(data.findAnimation("smoke"));

        AvLiveActivity live = Robolectric.buildActivity(AvLiveActivity.class).get();
        Character smoke = new Character(live, null, null, data, false);
        smoke.loadGiftSkeleton("yan", "perform");
        assertTrue(smoke.isDisplaying());
        assertEquals(360f, smoke.getSkeleton().getX(), 0.01f);
        // the one-second animation (scale 1 to 4) at the character's 1.8x pace: 0.54 s in, then done
        for (int i = 0; i < 9; i++) smoke.update(1 / 30f);
        smoke.getSkeleton().updateWorldTransform();
        assertEquals(1 + 3 * 0.54f, smoke.getSkeleton().getRootBone().getScaleX(), 0.01f);
        assertTrue(smoke.isDisplaying());
        for (int i = 0; i < 12; i++) smoke.update(1 / 30f);
        assertFalse(smoke.isDisplaying());
        host.stop();
    }
}
