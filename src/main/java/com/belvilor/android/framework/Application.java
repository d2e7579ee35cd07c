package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * Application基类
 * Application类在Android中用于全局性变量控制。
 * 通过Application类可以避免一些不必要的参数传递、单例类创建等。最关键的是,
 * 如果启动一个新的Activity，无论怎么销毁都不会影响Application类的变量，因此变量数据还会继续存在。
 */
public abstract class Application extends android.app.Application {

	public DaoMaster mDaoMaster;
	public DaoSession mDaoSession;

	/**
	 * 当前APP版本名
	 */
	private String mVersionName;

	private static Application singleton;

	/**
	 * 默认的APP图片颜色列表
	 */
	private String[] mImageColorArray;

	public static Application getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static instance is set before Config.init runs, because Config reads assets and
		// application info through getInstance; moving this line later leaves Config with a null
		// instance.
		singleton = this;
		// Starts empty so getImageColor falls back to Config.IMAGE_DEF_COLOR if config.xml never
		// sets a color list.
		mImageColorArray = new String[0];
		Config.init();
		ServiceManager.init(singleton);
	}

	/**
	 * DaoSession获取
	 * @param listener  用于数据库升级，DatabaseOnUpgradeListener 数据库升级回调函数
	 * @return DaoSession  
	 */
	public synchronized DaoSession getDaoSession(DaoMaster.DatabaseOnUpgradeListener listener){
		// The master is built lazily only when no session exists; the listener passed on later
		// calls is ignored once a session is open.
		if (mDaoSession == null) {
			if (mDaoMaster == null) {
				mDaoMaster = getDaoMaster(listener);
			}
			mDaoSession = mDaoMaster.newSession();
		}
		return mDaoSession;
	}
	
	/**
	 * 会话管理器获取
	 * @param listener  用于数据库升级，DatabaseOnUpgradeListener 数据库升级回调函数 
	 * @return DaoMaster
	 */
	private synchronized DaoMaster getDaoMaster(DaoMaster.DatabaseOnUpgradeListener listener){
		if (mDaoMaster == null) {
			LogUtil.d("-----> to open db name is : " + PrefsUtil.getStoreName());
			// The schema version is the app version code, so every new app build can trigger the
			// upgrade listener; a missing package gives -1.
			DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, PrefsUtil.getStoreName(), getVersionCode());
			helper.setOnUpgradeListener(listener);
			mDaoMaster = new DaoMaster(helper.getWritableDatabase(), getVersionCode());
		}
		return mDaoMaster;
	}

	/**
	 * 切换数据库
	 * @param daoMaster
	 * @param daoSession
	 * @param listener  用于数据库升级，DatabaseOnUpgradeListener 数据库升级回调函数
	 */
	public synchronized void switchDb(DaoMaster daoMaster, DaoSession daoSession, DaoMaster.DatabaseOnUpgradeListener listener){
		// The current database is always closed first, even when the caller supplies a replacement
		// master and session.
		closeDb();
		// If either argument is null, both are discarded and a fresh session is opened on the
		// store name from PrefsUtil.
		if(daoMaster == null || daoSession == null){
			getDaoSession(listener);
		} else {
			mDaoMaster = daoMaster;
			mDaoSession = daoSession;
		}
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void closeDb(){
		if (mDaoSession != null) {
			LogUtil.d("-----> to close db path is ; " + mDaoSession.getDatabase().toString());
			mDaoSession.clear();
			// An open transaction is ended before close so the handle is not closed
			// mid-transaction; the transaction is not marked successful, so its changes roll back.
			if (mDaoSession.getDatabase().inTransaction()) {
				mDaoSession.getDatabase().endTransaction();
			}
			mDaoSession.getDatabase().close();
			mDaoSession = null;
		}
		// Cleared even when there was no session, so the next getDaoSession rebuilds the master
		// too.
		mDaoMaster = null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		// 清空内存中的 ImageLoader 缓存图片
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		super.onLowMemory();
	}

	/**
	 * 发送广播
	 * @param intent 
	 */
	@Override
	public void sendBroadcast(Intent intent) {
		// Every broadcast carries the sender package under the "package" extra, which overwrites
		// any value the caller set.
		intent.putExtra("package", getPackageName());
		super.sendBroadcast(intent);
	}
	
	/**
	 * 发送本地广播
	 * @param intent
	 */
	public void sendLocalBroadcast(Intent intent){
		intent.putExtra("package", getPackageName());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 获取APP版本码
	 * @return versionCode
	 */
	public int getVersionCode() {
		// Returns -1 when the package lookup fails.
		int versionCode = -1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 获取APP的版本名称
	 * @return mVersionName
	 */
	public String getVersionName() {
		if (StringUtil.isNotNull(mVersionName)) {
			return mVersionName;
		}
		try {
			mVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			return mVersionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// An empty result is not cached, so the next call retries the lookup.
		return "";
	}

	/**
	 * 判断目标进程是否处于前台
	 * @param context  应用程序上下文
	 * @param packageName 目标进程名（包名）
	 * @return false or true 
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (CommonUtil.isEmpty(appProcesses)) {
			return result;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Matches the process name, which equals the package name only for the default
			// process; a match in any lower importance counts as false.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断目标服务是否已经启动
	 * @param context 应用程序上下文
	 * @param className 服务类名
	 * @return true or false 
	 */
	public static boolean isRuningService(Context context, String className) {
		boolean isRuning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 400 running services are examined, so a service beyond that limit reports
		// false.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(400);
		if (CommonUtil.isEmpty(serviceList)) {
			return isRuning;
		}
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (serviceInfo.service.getClassName().equals(className)) {
				isRuning = true;
				break;
			}
		}
		return isRuning;

	}

	/**
	 * 传入图片默认颜色数组，为空时使用 Config.IMAGE_DEF_COLOR
	 * @param imgColorArray
	 */
	public void setImageColor(String[] imgColorArray) {
		if(imgColorArray == null || imgColorArray.length == 0) {
			mImageColorArray = Config.IMAGE_DEF_COLOR.split(";");
		}else {
			mImageColorArray = imgColorArray;
		}
	}

	/**
	 * 从图片默认颜色数组中随机取一个颜色
	 * @return 颜色值
	 */
	public String getImageColor() {
		if(mImageColorArray == null || mImageColorArray.length == 0) {
			mImageColorArray = Config.IMAGE_DEF_COLOR.split(";");
		}
		// Math.random is in [0, 1), so the index stays in range; with 6 colors, 0.999 * 6 gives
		// index 5.
		return mImageColorArray[(int)(Math.random() * mImageColorArray.length)];
	}
}
