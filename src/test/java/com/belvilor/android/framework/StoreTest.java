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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class StoreTest {

    private static Topic topic(String cid, String name) {
        Topic topic = new Topic();
        topic.cid = cid;
        topic.name = name;
        return topic;
    }

    @Test
    public void topicSavedQueriedByColumnAndDeletedThroughDaoManager() {
        PrefsUtil.saveStoreName("general_and.db");
        TopicDao dao = DaoManager.getDao(TopicDao.class);
        dao.save(topic("hiphop", "Hip-hop"));
        dao.save(topic("locking", "Locking"));

        assertEquals("Hip-hop", dao.getForEq(Topic.class, "cid", "hiphop").name);
        assertEquals(2, dao.getAll().size());

        dao.delete(dao.getForEq(Topic.class, "cid", "hiphop"));
        assertNull(dao.getForEq(Topic.class, "cid", "hiphop"));
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void switchDbOpensTheStoreNamedInThePrefs() {
        Application app = Application.getInstance();
        PrefsUtil.saveStoreName("user_a.db");
        app.switchDb(null, null, null);
        DaoManager.getDao(TopicDao.class).save(topic("popping", "Popping"));

        PrefsUtil.saveStoreName("user_b.db");
        app.switchDb(null, null, null);
        assertNull(DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", "popping"));

        PrefsUtil.saveStoreName("user_a.db");
        app.switchDb(null, null, null);
        assertEquals("Popping", DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", "popping").name);
    }
}
