/*
 * Keeps the current user and the storage root for the whole process in one lazily created
 * instance. User info is cached in memory. When the cache is empty it is reloaded from the user
 * DAO, and login and level updates write it back there. The root path is cached from a shared
 * preference and is the base of every per-user folder, laid out as root + separator + (sid or
 * "uid_" + uid) + a profile subfolder. logout clears only the in-memory fields, so a later read
 * reloads whatever the DAO still returns.
 */
package com.belvilor.android.framework.session;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

public class Session {

	/**
	 * Preference key for the root path; login, getRootPath and saveRootPath all read or write
	 * through it.
	 */
	private static final String ROOT_FILE_PATH = "root_file_path";
	/**
	 * Prefix for non-guest user folders, so uid "42" gives the folder name "uid_42".
	 */
	public static final String UID_PRE_FIX = "uid_";
	/**
	 * volatile makes a user set or cleared on one thread visible to the others that read it
	 * through the getters.
	 */
	private volatile UserInfo userInfo;
	private String rootPath;

	private Session() {
		LogUtil.d("--------create session--------");
	}

	/**
	 * Holder idiom: the instance is built when SessionHolder is first loaded, i.e. on the first
	 * getInstance call, and the JVM's class initialisation makes that happen once.
	 */
	private static class SessionHolder {
		private static Session instance = new Session();
	}

	public static Session getInstance() {
		return SessionHolder.instance;
	}

	/******************
	 * login   start  *
	 ******************/
	public void login(final UserInfo uinfo) {
		userInfo = uinfo;
		// Each login re-reads the root path from preferences, replacing any cached value.
		rootPath = PrefsUtil.getCommonStringPrefs(ROOT_FILE_PATH,"");
		PrefsUtil.saveStoreName(getNewDbName());
		DaoManager.getDao(UserInfoDao.class).saveUser(userInfo);
	}

	public void logout() {
		// Only memory is cleared; the DAO record is untouched, so getCurUserInfo will load it
		// again.
		userInfo = null;
		rootPath = null;
	}
	/******************
	 * login   end  *
	 ******************/


	/******************
	 * userinfo   start  *
	 ******************/
	/**
	 * 获取当前用户信息
	 * @throws IllegalUserException
     */
	@Deprecated
	public UserInfo getUserInfo() throws IllegalUserException{
		// Falls back to the stored user, and throws below only when the DAO also has none.
		if(userInfo == null){
			userInfo = DaoManager.getDao(UserInfoDao.class).getUser();
		}
		if(userInfo == null){
			throw new IllegalUserException("userinfo is empty !!!");
		}
		return userInfo;
	}

	public UserInfo getCurUserInfo(){
		if(userInfo == null){
			UserInfoDao userInfoDao = DaoManager.getDao(UserInfoDao.class);
			// Guards against getDao returning null, so this getter returns null instead of
			// throwing.
			if(userInfoDao != null){
				userInfo = userInfoDao.getUser();
			}
		}
		return userInfo;
	}
	/**
	 * 更新userinfo中的用户等级
	 * @param level
     */
	public void updateUserLevel(int level){
		try{
			UserInfo uinfo = getUserInfo();
			// Guests, users with no uid and levels of 0 or less are skipped; a missing user is
			// swallowed by the catch, so the call is then a silent no-op.
			if(isLogined() && level > 0){
				uinfo.level = level;
				DaoManager.getDao(UserInfoDao.class).saveOrUpdate(uinfo);
			}
		}catch(IllegalUserException e){
		}
	}
    
    /**
     * 是否是当前用户
     * @param uid
     * @return
     */
	public boolean isCurrentUser(String uid){
		// Uses only the cached field without reloading; guests never count as the current user,
		// even with a matching uid.
		return userInfo != null && !userInfo.isSidUser() && StringUtil.isNotNull(uid) && uid.equals(userInfo.uid);
	}

	/**
	 *
	 * @Title: isLogined
	 * @Description: 当前用户是否登录
	 * @return boolean true:已登录false:未登录
	 */
	public boolean isLogined(){
		boolean isLogined = false;
		UserInfo uinfo = null;
		try {
			uinfo = getUserInfo();
			// Logged in means a non-guest user with a non-empty uid; when no user exists the
			// exception is logged and false is returned.
			isLogined = uinfo != null && !uinfo.isSidUser() && StringUtil.isNotNull(uinfo.uid);
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
		return isLogined;
	}
	/******************
	 * userinfo   end  *
	 ******************/


	/******************
	 * root path  start  *
	 ******************/
	public String getRootPath(){
		if(StringUtil.isNull(rootPath)){
			rootPath = PrefsUtil.getCommonStringPrefs(ROOT_FILE_PATH,"");
		}
		return rootPath;
	}

	/**
	 * 获取最新需使用或新创建的数据库名字
	 * @return
         */
	public String getNewDbName(){
		return "wq_general_adult.db";
	}

	@Deprecated
	public String getDbName(String profile){
		return StringUtil.isNotNull(profile) && "general_child".equals(profile) ? "wq_general_child.db" : "wq_general_adult.db";
	}

	/**
	 * 当前用户私有目录的路径
	 * 游客用户: root + sid + 后缀
	 * 其他用户: root + "uid_" + uid + 后缀
	 * 后缀为 "general_child" 或 "general_adult" 子目录
	 * @Title: getUserPath 
	 * @return String
	 */
	public String getUserPath(UserInfo ui){
		// Example with root "/r", separator "/", uid "42" and an adult profile:
		// "/r/uid_42/general_adult/". A null ui gives "".
		String path = "";
		if(ui != null){
			//如果是游客用户
			if(ui.isSidUser()){
				path = ui.sid + getUserFileSuffix(ui);
			}else{
				path = UID_PRE_FIX + ui.uid + getUserFileSuffix(ui);
			}
			path = this.getRootPath() + File.separator + path;
		}
		return path;
	}

	/**
	 * 获取用户在rootdir下面的目录
	 * @param ui
	 * @param rootdir
	 * @return
	 */
	public String getUserPath(UserInfo ui, String rootdir) {
		String path = "";
		if(ui != null){
			if(ui.isSidUser()){
				path = ui.sid + getUserFileSuffix(ui);
			}else{
				path = UID_PRE_FIX + ui.uid + getUserFileSuffix(ui);
			}
			// Same layout as the one-argument overload, but built under the caller's rootdir
			// instead of getRootPath().
			path = rootdir + File.separator + path;
		}
		return path;
	}
	/**
	 * 获取大人小孩目录区分后缀
	 * @param ui
	 * @return 返回文件夹名称包含“/”
     */
	private String getUserFileSuffix(UserInfo ui){
		String fileSuffix;
		// Only the exact profile "general_child" gets its own folder; any other value, null
		// included, maps to "general_adult". The suffix both starts and ends with a separator.
		if("general_child".equals(ui.profile)){
			fileSuffix = File.separator + ui.profile + File.separator;
		}else{
			fileSuffix = File.separator + "general_adult" + File.separator;
		}
		return fileSuffix;
	}

	/**
	 * 保存根目录路径
	 * @param rootPath
     */
	public void saveRootPath(String rootPath){
		// Updates the cache and persists the path, so later logins and getRootPath see it.
		this.rootPath = rootPath;
		PrefsUtil.saveCommonStringPrefs(ROOT_FILE_PATH, rootPath);
	}
	/******************
	 * root path  end  *
	 ******************/
}
