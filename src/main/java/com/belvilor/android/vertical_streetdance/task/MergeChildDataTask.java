/*
 * Moves the data in the guest child database into the current database on a background thread,
 * then deletes the old database file. startMerge acts only when that file exists. It opens the
 * file with an upgrade hook so the schema matches the current version before anything is read.
 * doMergeData copies browsing history, kept videos, downloads and subscribed topics through
 * DaoManager, and may log in the stored guest user. Any exception is logged and skips the file
 * deletion, so the file stays and a later startMerge tries again.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.utils.UpdateUtil;

import java.io.File;

/**
 * 合并游客数据的子线程
 */
public class MergeChildDataTask {

	/**
	 * 合并启动
	 */
	public void startMerge() {
		LogUtil.d("-----> start merge child data");
		final String oldDBName = Session.getInstance().getDbName("general_child");
		final File oldDBFile =  Application.getInstance().getDatabasePath(oldDBName);
		if(oldDBFile != null && oldDBFile.exists()){
			LogUtil.d("-----> child db path : " + oldDBFile.getAbsolutePath());
			// The class lock is held only while the thread is created and started. The merge
			// itself runs after the lock is released.
			synchronized (MergeChildDataTask.class) {
				new Thread(()->{
                    LogUtil.d("-----> do merge child data");
                    try{
                        // The app version code is passed as the target schema version, so an older
                        // file goes through the upgrade listener and UpdateUtil.checkDbUpgrade
                        // before it is read.
                        DaoMaster.OpenHelper oldHelper = new DaoMaster.OpenHelper(WaquApplication.getInstance(), oldDBName, WaquApplication.getInstance().getVersionCode());
                        oldHelper.setOnUpgradeListener(new DaoMaster.DatabaseOnUpgradeListener() {
                            @Override
                            public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
                                UpdateUtil.checkDbUpgrade(db, fromVersion, toVersion);
                            }
                        });
                        DaoMaster oldDaoMaster = new DaoMaster(oldHelper.getReadableDatabase(), WaquApplication.getInstance().getVersionCode());
                        DaoSession sessionOld = oldDaoMaster.newSession();

                        //执行数据合并相关操作
                        doMergeData(sessionOld);

                        // Deletion is reached only after doMergeData returns normally. If
                        // File.delete fails, FileHelper.delete is tried on the same path.
                        if(!oldDBFile.delete()){
                            FileHelper.delete(oldDBFile.getAbsolutePath());
                        }

                        // The journal is found by this fixed name in the database's directory, not
                        // derived from oldDBName.
                        File oldDBJournal = new File(oldDBFile.getParentFile(), "wq_general_child.db-journal");
                        if(!oldDBJournal.delete()){
                            FileHelper.delete(oldDBJournal.getAbsolutePath());
                        }
                    }catch(Exception e){
                        LogUtil.e(e);
                    }
                    // Logged whether or not the merge threw.
                    LogUtil.d("-----> merge child data and delete db file finish");
                }).start();
			}
		}else{
            LogUtil.d("-----> child db null or don't exist");
        }
	}
	
	/**
	 * 执行数据合并相关操作
	 */
	private void doMergeData(DaoSession sessionOld) {
		/*合并浏览记录*/
		DaoManager.getDao(HisVideoDao.class).save(sessionOld.getHisVideoDao().getAll());
		
		/*合并保存视频*/
		DaoManager.getDao(KeepVideoDao.class).save(sessionOld.getKeepVideoDao().getAll(), true);
		
		/*合并下载视频*/
		DaoManager.getDao(MTDownloadSplitterDao.class).save(sessionOld.getMTDownloadSplitterDao().getAll(), true);
		
		/*合并订阅数据*/
		DaoManager.getDao(TopicDao.class).save(sessionOld.getTopicDao().getAll(), true);
		
		//获取游客用户信息
        UserInfo oldUser = sessionOld.getUserInfoDao().getUser();
        // The guest user is logged in only if it is not a sid user and no one is logged in now, so
        // an existing session is never replaced.
        if(oldUser != null && !oldUser.isSidUser() && !Session.getInstance().isLogined()){
            Session.getInstance().login(oldUser);
        }
	}
}
