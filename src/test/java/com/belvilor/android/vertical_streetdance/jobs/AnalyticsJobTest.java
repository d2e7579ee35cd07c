package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.vertical_streetdance.components.EventFlushService;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @Test
    public void theStartUpEventsAreKeptThenTheFlushAlarmSendsThemToTheLogAddress() {
        AppHost host = new AppHost();
        host.launch(8000);
        EventDao dao = DaoManager.getDao(EventDao.class);
        assertTrue(dao.count() > 0);

        // the start-up set a repeating alarm for the flush service; it fires
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        Intent flush = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (EventFlushService.class.getName().equals(i.getComponent().getClassName())) flush = i;
        }
        assertNotNull(flush);
        Robolectric.buildIntentService(EventFlushService.class, flush).create().handleIntent();
        for (int i = 0; i < 50 && dao.count() > 0; i++) host.settle(100);

        assertEquals(0, dao.count());
        StringBuilder sent = new StringBuilder();
        for (JsonObject batch : host.server.store().events()) {
            assertEquals("m/log", batch.get("path").getAsString());
            sent.append(batch.getAsJsonObject("params").get("events").getAsString()).append(';');
        }
        assertTrue(sent.toString(), sent.toString().contains("t:uaod"));
        host.stop();
    }
}
