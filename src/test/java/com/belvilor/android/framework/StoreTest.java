/*
 * Checks under Robolectric that Application.switchDb opens the database file named by the saved
 * store name. A row saved in one store is missing from a second store and is found again after
 * switching back. DaoManager.getDao is fetched again after each switch.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Builds a Topic with only cid and name set, which is enough to save it and to look it up by
     * cid.
     */
    private static Topic topic(String cid, String name) {
        Topic topic = new Topic();
        topic.cid = cid;
        topic.name = name;
        return topic;
    }

    @Test
    public void switchDbOpensTheStoreNamedInThePrefs() {
        Application app = Application.getInstance();
        PrefsUtil.saveStoreName("user_a.db");
        // switchDb gets nulls on every call; the saved store name is the only thing that changes
        // between the three switches.
        app.switchDb(null, null, null);
        DaoManager.getDao(TopicDao.class).save(topic("popping", "Popping"));

        PrefsUtil.saveStoreName("user_b.db");
        app.switchDb(null, null, null);
        // null here shows that the row saved in user_a.db did not carry over into user_b.db.
        assertNull(DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", "popping"));

        PrefsUtil.saveStoreName("user_a.db");
        app.switchDb(null, null, null);
        assertEquals("Popping", DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", "popping").name);
    }
}
