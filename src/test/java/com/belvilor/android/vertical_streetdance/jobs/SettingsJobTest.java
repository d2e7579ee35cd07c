package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.SettingsActivity;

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
        assertTrue(host.screen().contains("#tv_current_version \"V6.2.2\""));

        assertFalse(PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false));
        host.click("rl_mobile_play_video", 1000);
        assertTrue(PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false));

        // the server's latest release is this version: nothing newer
        host.click("rl_check_update", 4000);
        assertTrue(host.toasts.toString(), host.toasts.contains("当前已经是最新版本"));

        host.click("rl_savefile_change", 3000);
        assertEquals("SwitchCardActivity", host.top().getClass().getSimpleName());
        host.stop();
    }
}
