/*
 * Reads downloaded videos from the keep-video store synchronously on the caller's thread and hands
 * them to the listener, or calls onEmpty when there are none; with a null listener the store is
 * still read but nothing is reported.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.List;

/**
 * 多条目下载的主界面加载数据
 */
public class DownVideosPresenter {

    public void getDownVideos(PresenterListener<Object> listener) {
        List allVideos= DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();

        if (listener != null) {
            if (CommonUtil.isEmpty(allVideos)) {
                listener.onEmpty();
            } else {
                listener.onProvideVideos(allVideos, true);
            }
        }
    }
}
