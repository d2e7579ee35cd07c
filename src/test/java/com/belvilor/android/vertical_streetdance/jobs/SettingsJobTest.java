package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.SettingsActivity;
import com.belvilor.android.vertical_streetdance.ui.ZeroFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsSwitchesKeepTheirValueAndTheUpdateCheckAsksTheServer() {
        AppHost host = new AppHost();
        Intent intent = new Intent(host.app, SettingsActivity.class).putExtra("sourceRefer", "pucenter");
        host.start(intent, 4000);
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

    @Test
    public void zeroFlowTurnsOnAutoOfflineFromItsCacheTab() {
        AppHost host = new AppHost();
        host.start(new Intent(host.app, ZeroFlowActivity.class), 4000);
        assertTrue(host.screen().contains("#tv_status_do \"开启\""));

        host.click("tv_status_do", 3000);
        assertTrue(PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false));
        assertFalse(host.screen(), host.screen().contains("#tv_status_do \"开启\""));
        host.stop();
    }
}
