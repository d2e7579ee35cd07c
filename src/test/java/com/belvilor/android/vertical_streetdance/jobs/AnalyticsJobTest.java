/*
 * Checks the analytics path end to end. Events recorded during start-up are stored through
 * EventDao. After five minutes of main-looper time they are sent to the server under m/log and
 * removed from the store.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @Test
    public void theStartUpEventsAreKeptThenTheFlushAlarmSendsThemToTheLogAddress() {
        AppHost host = new AppHost();
        host.launch(8000);
        EventDao dao = DaoManager.getDao(EventDao.class);
        // At least one event must exist before the flush, or the later count of 0 would prove
        // nothing.
        assertTrue(dao.count() > 0);

        // the start-up set a repeating alarm for the flush service; five minutes on, it fires and the service sends them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The send finishes asynchronously, so the test waits for the store to empty instead of
        // checking straight after idling.
        host.until(() -> dao.count() == 0);

        StringBuilder sent = new StringBuilder();
        for (JsonObject batch : host.server.store().events()) {
            assertEquals("m/log", batch.get("path").getAsString());
            // Every batch's events string is joined with ';' so that one contains check covers all
            // of them, and the joined text serves as the failure message.
            sent.append(batch.getAsJsonObject("params").get("events").getAsString()).append(';');
        }
        // "t:uaod" must appear in what was sent, showing that a start-up event reached the log
        // path.
        assertTrue(sent.toString(), sent.toString().contains("t:uaod"));
        host.stop();
    }
}
