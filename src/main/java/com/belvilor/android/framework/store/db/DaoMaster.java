/*
 * Sets up the greenDAO layer for the store's SQLite database: it creates or drops one table per
 * DAO, registers those DAO classes, and hands out sessions over one open database. OpenHelper
 * opens the file and creates the tables on first use. On a version upgrade it only adds tables
 * that are missing, then passes control to an optional listener. DaoMaster must be built over the
 * database the helper opened, and its constructor registers every DAO so that newSession can build
 * sessions from the resulting configs.
 */
package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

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

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Holds the open database and schema version in the base class, plus one DAO config per registered
 * DAO class; sessions are created from these configs.
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Hook for migrating existing tables, because OpenHelper.onUpgrade never alters tables that
	 * already exist; it receives the stored and the target schema versions.
	 */
	public static interface DatabaseOnUpgradeListener {
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
	

	/**
	 * Creates underlying database table using DAOs.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, each statement skips tables already present, so calling this
		// again on a populated database keeps their rows. A new entity must be added here, in
		// dropAllTables and in registerDao.
		AppInfoDao.createTable(db, ifNotExists);
		ChannelDao.createTable(db, ifNotExists);
		EventDao.createTable(db, ifNotExists);
		HisVideoDao.createTable(db, ifNotExists);
		KeepVideoDao.createTable(db, ifNotExists);
		LcwEventDao.createTable(db, ifNotExists);
		LdwEventDao.createTable(db, ifNotExists);
		LPlwEventDao.createTable(db, ifNotExists);
		LpwEventDao.createTable(db, ifNotExists);
		PlaylistDao.createTable(db, ifNotExists);
		ScanVideoDao.createTable(db, ifNotExists);
		SearchHistoryDao.createTable(db, ifNotExists);
		SearchTopicHistoryDao.createTable(db, ifNotExists);
		SongDao.createTable(db, ifNotExists);
		TopicDao.createTable(db, ifNotExists);
		ZeromVideoDao.createTable(db, ifNotExists);
		FbMessageDao.createTable(db, ifNotExists);
		FbMessageSessionDao.createTable(db, ifNotExists);
		FeedbackDao.createTable(db, ifNotExists);
		AdvertisementDao.createTable(db, ifNotExists);
		LadEventDao.createTable(db, ifNotExists);
		CategoryDao.createTable(db, ifNotExists);
		UserInfoDao.createTable(db, ifNotExists);
		MTDownloadSplitterDao.createTable(db, ifNotExists);
		LBanEventDao.createTable(db, ifNotExists);
		UploadingVideoDao.createTable(db, ifNotExists);
		LpLiveEventDao.createTable(db, ifNotExists);
		DynamicPicDao.createTable(db, ifNotExists);
		LddEventDao.createTable(db, ifNotExists);
		PushSimpleMessageDao.createTable(db, ifNotExists);
		SnapDao.createTable(db, ifNotExists);
		LquDianEventDao.createTable(db, ifNotExists);
		LarticleEventDao.createTable(db, ifNotExists);
	}

	/**
	 * Drops underlying database table using DAOs.
	 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		// Deletes every listed table together with its rows; with ifExists true, a table that was
		// never created is skipped instead of raising an SQL error.
		AppInfoDao.dropTable(db, ifExists);
		ChannelDao.dropTable(db, ifExists);
		EventDao.dropTable(db, ifExists);
		HisVideoDao.dropTable(db, ifExists);
		KeepVideoDao.dropTable(db, ifExists);
		LcwEventDao.dropTable(db, ifExists);
		LdwEventDao.dropTable(db, ifExists);
		LPlwEventDao.dropTable(db, ifExists);
		LpwEventDao.dropTable(db, ifExists);
		PlaylistDao.dropTable(db, ifExists);
		ScanVideoDao.dropTable(db, ifExists);
		SearchHistoryDao.dropTable(db, ifExists);
		SearchTopicHistoryDao.dropTable(db, ifExists);
		SongDao.dropTable(db, ifExists);
		TopicDao.dropTable(db, ifExists);
		ZeromVideoDao.dropTable(db, ifExists);
		FeedbackDao.dropTable(db, ifExists);
		FbMessageDao.dropTable(db, ifExists);
		FbMessageSessionDao.dropTable(db, ifExists);
		AdvertisementDao.dropTable(db, ifExists);
		LadEventDao.dropTable(db, ifExists);
		CategoryDao.dropTable(db, ifExists);
		UserInfoDao.dropTable(db, ifExists);
		MTDownloadSplitterDao.dropTable(db, ifExists);
		LBanEventDao.dropTable(db, ifExists);
		UploadingVideoDao.dropTable(db, ifExists);
		LpLiveEventDao.dropTable(db, ifExists);
		DynamicPicDao.dropTable(db, ifExists);
		LddEventDao.dropTable(db, ifExists);
		PushSimpleMessageDao.dropTable(db, ifExists);
		SnapDao.dropTable(db, ifExists);
		LquDianEventDao.dropTable(db, ifExists);
		LarticleEventDao.dropTable(db, ifExists);
	}
	
	private OpenHelper ormSQLiteHelper;

	/**
	 * The database should already be open at dbVersion; registerDao runs here so daoConfigMap is
	 * complete before any newSession call.
	 */
	public DaoMaster(SQLiteDatabase db, int dbVersion) {
		super(db, dbVersion);
		registerDao();
	}
	
	/**
	 * Lazily opens the named database file and compares its stored version with dbVersion to
	 * choose between onCreate and onUpgrade.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {

		private DatabaseOnUpgradeListener listener;

		/**
		 * Passing null selects SQLite's default cursor factory.
		 */
		public OpenHelper(Context context, String name, int dbVersion) {
			super(context, name, null, dbVersion);
		}
		
		/**
		 * Set this before the database is first opened, because the upgrade check runs on that
		 * first open and would otherwise find no listener.
		 */
		public void setOnUpgradeListener(DatabaseOnUpgradeListener listener) {
			this.listener = listener;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper writes the new version only after onCreate returns, so for a new
			// file this logs the old stored value, 0.
			Log.i("greenDAO", "Creating tables for schema version " + db.getVersion());
			// Passing true keeps creation from failing if some tables already exist in the file.
			createAllTables(db, true);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			 Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

			//只创建尚不存在的表,已有表保留.
			 createAllTables(sqLiteDatabase, true);

			//回调用户操作
			if (newVersion > oldVersion && listener != null) {
				listener.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
			}
		}
	}

	private void registerDao() {
		// Each registerDaoClass call builds a DaoConfig for that DAO class and stores it in
		// daoConfigMap, which DaoSession reads from. A DAO listed in createAllTables but missing
		// here gets a table but no config.
		registerDaoClass(AppInfoDao.class);
		registerDaoClass(ChannelDao.class);
		registerDaoClass(EventDao.class);
		registerDaoClass(HisVideoDao.class);
		registerDaoClass(KeepVideoDao.class);
		registerDaoClass(LcwEventDao.class);
		registerDaoClass(LdwEventDao.class);
		registerDaoClass(LPlwEventDao.class);
		registerDaoClass(LpwEventDao.class);
		registerDaoClass(PlaylistDao.class);
		registerDaoClass(ScanVideoDao.class);
		registerDaoClass(SearchHistoryDao.class);
		registerDaoClass(SearchTopicHistoryDao.class);
		registerDaoClass(SongDao.class);
		registerDaoClass(TopicDao.class);
		registerDaoClass(ZeromVideoDao.class);
		registerDaoClass(FbMessageDao.class);
		registerDaoClass(FbMessageSessionDao.class);
		registerDaoClass(FeedbackDao.class);
		registerDaoClass(AdvertisementDao.class);
		registerDaoClass(LadEventDao.class);
		registerDaoClass(CategoryDao.class);
		registerDaoClass(UserInfoDao.class);
		registerDaoClass(MTDownloadSplitterDao.class);
		registerDaoClass(LBanEventDao.class);
		registerDaoClass(UploadingVideoDao.class);
		registerDaoClass(LpLiveEventDao.class);
		registerDaoClass(DynamicPicDao.class);
		registerDaoClass(LquDianEventDao.class);
		registerDaoClass(PushSimpleMessageDao.class);
		registerDaoClass(SnapDao.class);
		registerDaoClass(LddEventDao.class);
		registerDaoClass(LarticleEventDao.class);
	}
	
	@Override
	public DaoSession newSession() {
		// The Session identity scope caches loaded entities per session, so loading the same key
		// twice in one session returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		// Lets callers choose the cache scope, for example IdentityScopeType.None to get a fresh
		// object on every load.
		return new DaoSession(db, type, daoConfigMap);
	}

}
