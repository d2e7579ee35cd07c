/*
 * Looks up the DAO instance for a requested DAO class in the application's shared DaoSession.
 * getDao compares the class's simple name against a fixed chain of strings and calls the matching
 * session getter. Names with no branch give null. Because the method is static synchronized,
 * concurrent lookups take turns on the DaoManager class lock.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.db.DaoSession;

import de.greenrobot.dao.AbstractDao;

/**
 * dao管理类
 * NOTE:每增加一个dao，需要在此处注册
 */
public class DaoManager {

    /**
     * The generic bound lets a caller write getDao(SongDao.class) and receive
     * daoSession.getSongDao() already typed as SongDao. Callers must handle a null result for any
     * class not listed below.
     */
    public static synchronized <T extends AbstractDao> T getDao(Class<T> clazz) {
        // Only the simple name is compared, without the package. Two DAO classes with the same
        // simple name in different packages would therefore resolve to the same getter.
        String clazzName = clazz.getSimpleName();
        AbstractDao dao = null;
        // The session is fetched from the Application singleton on every call rather than kept in
        // a field of this class.
        DaoSession daoSession = Application.getInstance().getDaoSession(null);
        // The comparisons are exact and case-sensitive, so "LPlwEventDao" and "LpwEventDao" are
        // separate entries. A newly added DAO needs its own branch here, or its lookup falls
        // through to null.
        if ("AppInfoDao".equals(clazzName)) {
            dao = daoSession.getAppInfoDao();
        } else if ("ChannelDao".equals(clazzName)) {
            dao = daoSession.getChannelDao();
        } else if ("EventDao".equals(clazzName)) {
            dao = daoSession.getEventDao();
        } else if ("FbMessageDao".equals(clazzName)) {
            dao = daoSession.getFbMessageDao();
        } else if ("FbMessageSessionDao".equals(clazzName)) {
            dao = daoSession.getFbMessageSessionDao();
        } else if ("FeedbackDao".equals(clazzName)) {
            dao = daoSession.getFeedbackDao();
        } else if ("HisVideoDao".equals(clazzName)) {
            dao = daoSession.getHisVideoDao();
        } else if ("KeepVideoDao".equals(clazzName)) {
            dao = daoSession.getKeepVideoDao();
        } else if ("LcwEventDao".equals(clazzName)) {
            dao = daoSession.getLcwEventDao();
        } else if ("LdwEventDao".equals(clazzName)) {
            dao = daoSession.getLdwEventDao();
        } else if("LPlwEventDao".equals(clazzName)){
            dao = daoSession.getLPlwEventDao();
        } else if ("LpwEventDao".equals(clazzName)) {
            dao = daoSession.getLpwEventDao();
        } else if ("PlaylistDao".equals(clazzName)) {
            // The getter's capitalization differs from the class name here: PlaylistDao maps to
            // getPlayListDao.
            dao = daoSession.getPlayListDao();
        }else if ("ScanVideoDao".equals(clazzName)) {
            dao = daoSession.getScanVideoDao();
        }else if ("SearchHistoryDao".equals(clazzName)) {
            dao = daoSession.getSearchHistoryDao();
        } else if ("SearchTopicHistoryDao".equals(clazzName)) {
            dao = daoSession.getSearchTopicHistoryDao();
        } else if ("SongDao".equals(clazzName)) {
            dao = daoSession.getSongDao();
        } else if ("TopicDao".equals(clazzName)) {
            dao = daoSession.getTopicDao();
        } else if ("ZeromVideoDao".equals(clazzName)) {
            dao = daoSession.getZeromVideoDao();
        } else if ("AdvertisementDao".equals(clazzName)) {
            dao = daoSession.getAdvertisementDao();
        } else if("LadEventDao".equals(clazzName)){
            dao = daoSession.getLadEventDao();
        } else if("CategoryDao".equals(clazzName)){
            dao = daoSession.getCategoryDao();
        } else if("UserInfoDao".equals(clazzName)){
            dao = daoSession.getUserInfoDao();
        } else if("MTDownloadSplitterDao".equals(clazzName)){
            dao = daoSession.getMTDownloadSplitterDao();
        }else if("LBanEventDao".equals(clazzName)){
            dao = daoSession.getLBanEventDao();
        } else if("UploadingVideoDao".equals(clazzName)){
            dao = daoSession.getUploadingVideoDao();
        } else if("LpLiveEventDao".equals(clazzName)){
            dao = daoSession.getLpLiveEventDao();
        } else if("DynamicPicDao".equals(clazzName)){
            dao = daoSession.getDynamicPicDao();
        } else if("LddEventDao".equals(clazzName)){
            dao = daoSession.getLddEventDao();
        } else if("PushSimpleMessageDao".equals(clazzName)){
            dao = daoSession.getPushSimpleMessageDao();
        } else if("SnapDao".equals(clazzName)){
            dao = daoSession.getSnapDao();
        } else if("LquDianEventDao".equals(clazzName)){
            dao = daoSession.getLquDianEventDao();
        } else if("LarticleEventDao".equals(clazzName)){
            dao = daoSession.getLarticleEventDao();
        }

        if (dao == null) {
            dao = null;
        }
        // T is erased, so this cast performs no check at runtime. A null result passes straight
        // through, and a type mismatch would only surface where the caller assigns the value.
        return (T) dao;
    }
}
