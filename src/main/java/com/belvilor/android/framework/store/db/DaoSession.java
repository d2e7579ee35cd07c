/*
 * Builds and holds one DAO instance for each DAO class in the map it is given, all working on the
 * same database. The constructor clones each shared config, gives the clone its own identity
 * scope, and then creates the DAO by reflection. Each DAO is stored under its class, and each
 * clone is kept so that clear() can empty the caches. The typed getters only look up what the
 * constructor stored, so every call returns the same instance and the same cache for the life of
 * the session.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.dao.AdvertisementDao;
import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.ChannelDao;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FbMessageDao;
import com.belvilor.android.framework.store.dao.FbMessageSessionDao;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LarticleEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.ScanVideoDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.SearchTopicHistoryDao;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One DAO per class registered in DaoMaster, all on the master's database. Each DAO works on its
 * own copy of the config, so its identity scope (entity cache of the given type) belongs to this
 * session only.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Keyed by DAO class and filled only by the constructor; a class missing from daoConfigMap has
     * no entry, so its getter returns null.
     */
    private final Map<Class<?>, AbstractDao<?, ?>> daos = new HashMap<Class<?>, AbstractDao<?, ?>>();

    /**
     * The session's own config clones, in the map's iteration order; clear() walks these instead
     * of the DAOs, because the identity scopes live on the configs.
     */
    private final List<DaoConfig> configs = new ArrayList<DaoConfig>();

    /**
     * Every DAO class in the map needs a public constructor taking (DaoConfig, DaoSession);
     * getConstructor finds only public constructors, and any failure ends the whole session's
     * construction.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        for (Map.Entry<Class<? extends AbstractDao<?, ?>>, DaoConfig> entry : daoConfigMap.entrySet()) {
            // Cloning keeps initIdentityScope off the shared config in daoConfigMap, so two
            // sessions built from the same map never share an entity cache.
            DaoConfig config = entry.getValue().clone();
            // The type picks the kind of scope for this clone; clear() checks for null in case the
            // chosen type leaves the config without a scope.
            config.initIdentityScope(type);
            configs.add(config);
            try {
                // The DAO receives this session while the map is still filling, so any DAO
                // constructor that reaches other DAOs through the session sees only those created
                // before it.
                daos.put(entry.getKey(), entry.getKey().getConstructor(DaoConfig.class, DaoSession.class).newInstance(config, this));
            } catch (Exception e) {
                // Any reflective error, including an exception thrown inside the DAO constructor,
                // is rethrown as DaoException with the DAO's simple name and the original cause.
                throw new DaoException("Could not create " + entry.getKey().getSimpleName(), e);
            }
        }
    }

    /** Empties every DAO's entity cache, so later loads read the database again. */
    public void clear() {
        for (DaoConfig config : configs) {
            IdentityScope<?, ?> scope = config.getIdentityScope();
            // Configs without an identity scope are skipped.
            if (scope != null) {
                scope.clear();
            }
        }
    }

    /**
     * Class.cast(null) returns null, so a DAO that was never registered comes back as null rather
     * than throwing; key and instance always come from the same class, so the cast cannot fail.
     */
    private <D extends AbstractDao<?, ?>> D dao(Class<D> clazz) {
        return clazz.cast(daos.get(clazz));
    }

    /**
     * Like every getter below, this returns the single instance built in the constructor, or null
     * if AppInfoDao was not in the config map.
     */
    public AppInfoDao getAppInfoDao() {
        return dao(AppInfoDao.class);
    }

    public ChannelDao getChannelDao() {
        return dao(ChannelDao.class);
    }

    public EventDao getEventDao() {
        return dao(EventDao.class);
    }

    public FbMessageDao getFbMessageDao() {
        return dao(FbMessageDao.class);
    }

    public FbMessageSessionDao getFbMessageSessionDao() {
        return dao(FbMessageSessionDao.class);
    }

    public FeedbackDao getFeedbackDao() {
        return dao(FeedbackDao.class);
    }

    public HisVideoDao getHisVideoDao() {
        return dao(HisVideoDao.class);
    }

    public KeepVideoDao getKeepVideoDao() {
        return dao(KeepVideoDao.class);
    }

    public LcwEventDao getLcwEventDao() {
        return dao(LcwEventDao.class);
    }

    public LdwEventDao getLdwEventDao() {
        return dao(LdwEventDao.class);
    }

    public LPlwEventDao getLPlwEventDao() {
        return dao(LPlwEventDao.class);
    }

    public LpwEventDao getLpwEventDao() {
        return dao(LpwEventDao.class);
    }

    public PlaylistDao getPlayListDao() {
        return dao(PlaylistDao.class);
    }

    public ScanVideoDao getScanVideoDao() {
        return dao(ScanVideoDao.class);
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return dao(SearchHistoryDao.class);
    }

    public SearchTopicHistoryDao getSearchTopicHistoryDao() {
        return dao(SearchTopicHistoryDao.class);
    }

    public SongDao getSongDao() {
        return dao(SongDao.class);
    }

    public TopicDao getTopicDao() {
        return dao(TopicDao.class);
    }

    public ZeromVideoDao getZeromVideoDao() {
        return dao(ZeromVideoDao.class);
    }

    public AdvertisementDao getAdvertisementDao() {
        return dao(AdvertisementDao.class);
    }

    public LadEventDao getLadEventDao() {
        return dao(LadEventDao.class);
    }

    public CategoryDao getCategoryDao() {
        return dao(CategoryDao.class);
    }

    public UserInfoDao getUserInfoDao() {
        return dao(UserInfoDao.class);
    }

    public MTDownloadSplitterDao getMTDownloadSplitterDao() {
        return dao(MTDownloadSplitterDao.class);
    }

    public LBanEventDao getLBanEventDao() {
        return dao(LBanEventDao.class);
    }

    public UploadingVideoDao getUploadingVideoDao() {
        return dao(UploadingVideoDao.class);
    }

    public LpLiveEventDao getLpLiveEventDao() {
        return dao(LpLiveEventDao.class);
    }

    public DynamicPicDao getDynamicPicDao() {
        return dao(DynamicPicDao.class);
    }

    public LddEventDao getLddEventDao() {
        return dao(LddEventDao.class);
    }

    public PushSimpleMessageDao getPushSimpleMessageDao() {
        return dao(PushSimpleMessageDao.class);
    }

    public SnapDao getSnapDao() {
        return dao(SnapDao.class);
    }

    public LquDianEventDao getLquDianEventDao() {
        return dao(LquDianEventDao.class);
    }

    public LarticleEventDao getLarticleEventDao() {
        return dao(LarticleEventDao.class);
    }
}
