/*
 * Runs on its own thread to count the videos recorded as downloaded for which
 * FileHelper.downloadVideo returns false, and reports when every one does. It keeps
 * flag_pre_download_url as the downloads directory seen on the previous run, so the analytics
 * event can show both the old and the current directory before the pref is moved to the current
 * one.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;

import java.util.List;

/**
 * 统计数据下载状态
 */
public class AnalyticsDownloadDataTask extends Thread {

    @Override
    public void run() {
        //初始化一次, 用于判断用户是否删除过视频
        PrefsUtil.saveCommonBooleanPrefs("flag_active_delete_video", false);

        // On the first run the previous directory is seeded with the current one, so the
        // comparisons below start from equal values.
        String preUrl = PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "");
        if (StringUtil.isNull(preUrl)) {
            PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
        }

        //获取所有状态为下载完成的数据
        List<KeepVideo> keepVideoList = DaoManager.getDao(KeepVideoDao.class).getDownloadedStatusList();
        // With nothing downloaded there is nothing to check, but the directory pref is still
        // brought up to date before returning.
        if (CommonUtil.isEmpty(keepVideoList)) {
            if (!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
                PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
            }
            return; //数据为空
        }

        //判断已缓存数据文件是否存在
        int count = 0;
        for (KeepVideo keepVideo : keepVideoList) {
            if (!FileHelper.downloadVideo(keepVideo.wid)){
                count ++;
            }
        }

        //全部缓存文件丢失时上报并通知主界面
        if (count == keepVideoList.size()) {
            // Fires only when every entry fails: 3 of 3 sends c:3 and total:3, while 2 of 3 sends
            // nothing. The pre value is read here, before the update at the end overwrites it.
            Analytics.getInstance().event("dvlc", "c:"+count, "total:"+keepVideoList.size()
                    , "pre:"+PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "")
                    , "cur:"+FileHelper.getRealDownloadsDir());
            // The main handler may be absent, in which case the tip is skipped.
            if (WaquApplication.getInstance().getMainMessageHandler() != null) {
                WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.LOST_VIDEO_TIP);
            }
        }

        if (!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
            PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
        }
    }
}
