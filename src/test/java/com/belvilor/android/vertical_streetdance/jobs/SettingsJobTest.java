/*
 * Opens Settings from the user centre tab and checks that its switches keep their values. The
 * mobile-play switch is read straight from PrefsUtil. The auto-cache switch is checked by
 * reopening Settings and by downloads appearing in ZeromVideoDao. The test also checks the update
 * check's answer and the storage-card entry.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.SettingsActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsSwitchesKeepTheirValueAndTheUpdateCheckAsksTheServer() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.click("rb_user_center_bar", 3000);
        host.click("img_action", 3000);                    // the user centre's settings button
        assertTrue(host.top() instanceof SettingsActivity);
        // The version label shows V6.2.2.
        assertTrue(host.screen().contains("#tv_current_version \"V6.2.2\""));

        // With the default false, an absent pref reads as off. One tap on the row must turn it on.
        assertFalse(PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false));
        host.click("rl_mobile_play_video", 1000);
        assertTrue(PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false));

        // a tap on "WiFi下自动缓存": on when Settings opens again, and auto-offline downloads on the Wi-Fi
        host.view("sv_auto_zerom").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.view("sv_auto_zerom").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Leaving and reopening Settings builds the screen again, so the state read below comes
        // from what was stored.
        host.back(2000);
        host.click("img_action", 3000);
        assertTrue(((SlipButton) host.view("sv_auto_zerom")).getCurrentState());
        // With auto caching on, at least one downloaded video must appear in ZeromVideoDao.
        host.until(() -> !DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true).isEmpty());

        // the server's latest release is this version: nothing newer
        host.click("rl_check_update", 1000);
        host.until(() -> host.toasts.contains("当前已经是最新版本"));

        host.click("rl_savefile_change", 3000);
        // The save-location row opens SwitchCardActivity.
        assertEquals("SwitchCardActivity", host.top().getClass().getSimpleName());
        host.stop();
    }
}
