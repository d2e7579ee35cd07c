/*
 * Keeps two lazily opened databases in static fields, one for the "general_child" profile and one
 * for every other profile, and uses them to save kept videos and to clear another profile's data.
 * getDaoSession picks the database by profile and opens it on first use. closeDb ends any open
 * transaction, closes both and resets the fields, so the next access reopens using the database
 * name of whatever user is passed then.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;

import java.util.List;

@Deprecated
public class UserDataUtil {
	/**
	 * Each master and session is created once and reused until closeDb sets it back to null.
	 */
	private static DaoMaster childMaster, adultMaster;
	private static DaoSession childSession, adultSession;
	
	private static DaoSession getDaoSession(UserInfo uip){
		DaoSession session = null;
		// Only the exact profile "general_child" selects the child database; any other value,
		// including a null profile, uses the adult one.
		if("general_child".equals(uip.profile)){
			checkChildDb(uip);
			session = childSession;
		}else{
			checkAdultDb(uip);
			session = adultSession;
		}
		return session;
	}
	
	/**
	 * 检验儿童版本地数据库
	 */
	private static void checkChildDb(UserInfo user){
		// If only the session was cleared, the existing master is reused; when both are null the
		// database is opened first.
		if(childSession == null){
			if(childMaster == null){
				// The database name comes from the profile of the user given on first open; later
				// users of the same kind share this connection.
				String db = Session.getInstance().getDbName(user.profile);
				LogUtil.d("-----> 连结到数据库 db name = " + db);
				// The app version code is passed as the schema version, so a higher code after an
				// app update triggers onUpgrade, which is handed to UpdateUtil.checkDbUpgrade.
				int version = WaquApplication.getInstance().getVersionCode();
	        	DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(WaquApplication.getInstance(), db, version);
	        	helper.setOnUpgradeListener(new DaoMaster.DatabaseOnUpgradeListener() {					
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						UpdateUtil.checkDbUpgrade(db, oldVersion, newVersion);						
					}
				});
				childMaster  = new DaoMaster(helper.getWritableDatabase(), version);
			}
			childSession  = childMaster.newSession();
		}
	}
	
	/**
	 * 检验大人版本地数据库
	 */
	private static void checkAdultDb(UserInfo user){
		// Same lazy open as checkChildDb, used for every non-child profile.
		if(adultSession == null){
			if(adultMaster == null){
				String db = Session.getInstance().getDbName(user.profile);
				LogUtil.d("-----> 连结到家长版数据库 db name = " + db);
				int version = WaquApplication.getInstance().getVersionCode();
	        	DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(WaquApplication.getInstance(), db, version);
	        	helper.setOnUpgradeListener(new DaoMaster.DatabaseOnUpgradeListener() {					
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						UpdateUtil.checkDbUpgrade(db, oldVersion, newVersion);						
					}
				});
				adultMaster  = new DaoMaster(helper.getWritableDatabase(), version);
			}
			adultSession  = adultMaster.newSession();
		}
	}
	
	/**
	 * 切换用户数据库, 清空缓存的用户信息
	 */
	public static void closeDb() {
		adultMaster = null;
		if (adultSession != null) {
			// Ending an open transaction without marking it successful rolls its changes back
			// before the database is closed.
			if (adultSession.getDatabase().inTransaction()) {
				adultSession.getDatabase().endTransaction();
			}
			adultSession.getDatabase().close();
			adultSession = null;
		}
		childMaster = null;
		if (childSession != null) {
			if (childSession.getDatabase().inTransaction()) {
				childSession.getDatabase().endTransaction();
			}
			childSession.getDatabase().close();
			childSession = null;
		}
	}
	
	/**
	 * 保存重新发起请求的已收藏视频， 如果是sid用户
	 */
	public static void saveLocalKeptVideos(UserInfo sidUser, List<KeepVideo> kvs){
		// Only sid users are saved; for a null or logged-in user the list is dropped without
		// notice.
		if(sidUser != null && sidUser.isSidUser()){
			getDaoSession(sidUser).getKeepVideoDao().save(kvs, false);
		}
	}	
	
	
	/**
	 * 清空登录用户另一个版本(家长/儿童)的本地数据
	 */
	public static void clearUidOtherProfileData(UserInfo uidUser){
		if(uidUser != null && ! uidUser.isSidUser()){
			// The copy gets the opposite profile so getDaoSession selects the other database: an
			// adult user clears the child database, and a non-adult user clears the adult one.
			UserInfo uiRedo = UserUtil.copyLoginUserInfo(uidUser);
			if(uidUser.isAdult()){
				uiRedo.profile = "general_child";
			}else{
				uiRedo.profile = "general_adult";
			}
			// After the first call each getDaoSession call returns the same cached session.
			getDaoSession(uiRedo).getHisVideoDao().deleteAll();
			getDaoSession(uiRedo).getTopicDao().deleteAll();
			getDaoSession(uiRedo).getSearchHistoryDao().deleteAll();
			getDaoSession(uiRedo).getCategoryDao().deleteAll();
		}
	}
}
