/*
 * Uploads locally kept videos not yet copied to the account as favorites of the current user,
 * until one upload succeeds for that profile. uploadWids checks the network, a global preference
 * and a per-profile success flag, then sends the list through VideoFavor. A response that parses
 * with success set deletes the local list and sets the flag to true. Any other response stores
 * false, so the next call tries again.
 */
package com.belvilor.android.vertical_streetdance.sync;

import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.components.VideoFavor;
import com.belvilor.android.vertical_streetdance.content.FavoriteContent;

import java.util.List;

/**
 * 上传本地的视频关联
 */
public class UploadVideoLinkTask {

    // 准备上传wid
    public void uploadWids() {
        // The global preference defaults to true, so it blocks only when it has been set to false.
        if (!NetworkUtil.isConnected(WaquApplication.getInstance())
                || !PrefsUtil.getCommonBooleanPrefs("flag_need_upload_local_wids_for_update", true))
            return;

        // 当前的用户
        final UserInfo userInfo = Session.getInstance().getCurUserInfo();

        // Once the per-profile success flag is true, later calls return here without loading
        // anything.
        if (userInfo == null || PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_upload_local_wids_success", false)) {
            return;
        }

        // Only the videos this DAO call returns are sent, and they are deleted again only on
        // success.
        List<KeepVideo> keepVideoList = DaoManager.getDao(KeepVideoDao.class).getUnCopyKeptVideos();

        // A null or empty list sends no request and leaves the success flag as it is.
        if (!CommonUtil.isEmpty(keepVideoList)) {
            VideoFavor.doFavorVideoAction(keepVideoList, new RequestListener() {
                @Override
                public void onComplete(int state, String response) {
                    // An empty response, JSON that fails to parse, or success set to false all
                    // fall through to the false write below.
                    if (StringUtil.isNotNull(response)) {
                        FavoriteContent favorContent = JsonUtil.fromJson(response, FavoriteContent.class);
                        if (favorContent != null && favorContent.success) {
                            // 通知服务器更新视频收藏与服务器同步成功，清除本地需要提交的所有视频关联
                            DaoManager.getDao(KeepVideoDao.class).delUnCopyKeptVideos(userInfo);
                            // 记录上传成功的标志
                            PrefsUtil.saveProfileBooleanPrefs(userInfo, "flag_upload_local_wids_success", true);
                            // Returning here skips the failure write below.
                            return;
                        }
                    }
                    // 通知服务器更新视频收藏与服务器同步失败
                    PrefsUtil.saveProfileBooleanPrefs(userInfo, "flag_upload_local_wids_success", false);
                }
            });
        }
    }
}
