/*
 * Adapts a Gson history request so that, when built with request type 1, the user's local, not yet
 * synced history videos are folded into what the server returns. Each framework callback
 * (onSuccess, onError with a VolleyError, onAuthFailure) is funnelled into the two abstract
 * callbacks success and onError(int) that subclasses implement. For type 1, getHisVideoList reads
 * the unsynced list from prefs. A non-empty local list turns a failed or unauthorized request into
 * a success carrying only local data. A successful response gets the local entries placed ahead of
 * the server ones.
 */
package com.belvilor.android.vertical_streetdance.sync.wrapper;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.content.HistoryContent;
import com.belvilor.android.vertical_streetdance.utils.WriteLog2SDUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryVideoRequestWrapper extends GsonRequestWrapper<HistoryContent> {
    /**
     * Only the value 1 enables merging; any other value passes callbacks straight through to the
     * subclass.
     */
    private int requestType = -1; //请求类型, 为1时合并sp中未同步的历史记录
    protected HistoryVideoRequestWrapper(int requestType){
        this.requestType = requestType;
    }

    /**
     * For type 1, a network error is hidden from the subclass when local history exists: two
     * unsynced entries and a timeout yield success with those two entries. An IllegalUserException
     * thrown inside the try is only logged, so neither abstract callback runs.
     */
    @Override
    protected void onError(int errorCode, VolleyError error) {
        try {
            if (requestType != 1) {
                onError(errorCode);
            } else {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                ArrayList<HisVideo> hisVideos = getHisVideoList(userInfo);
                if (CommonUtil.isEmpty(hisVideos)) {
                    onError(errorCode);
                    return;
                }
                HistoryContent hisContent = new HistoryContent();
                hisContent.videos = hisVideos;
                // Delivered directly, since onSuccess would read the prefs again and prepend the
                // same list.
                success(hisContent);
            }
        }catch (IllegalUserException ex) {
            LogUtil.e(ex);
        }
    }

    @Override
    protected void onSuccess(HistoryContent responseContent) {
        try {
            if (requestType != 1) {
                success(responseContent);
            } else {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                ArrayList<HisVideo> hisVideos = getHisVideoList(userInfo);
                // A null body becomes a new content holding just the local list, which may be
                // empty.
                if (responseContent == null) {
                    responseContent = new HistoryContent();
                    responseContent.videos = hisVideos;
                } else {
                    if (CommonUtil.isEmpty(responseContent.videos)) {
                        responseContent.videos = hisVideos;
                    } else if(!CommonUtil.isEmpty(hisVideos)){
                        // Local entries go first: server [A, B] with local [C] is delivered as [C,
                        // A, B].
                        responseContent.videos.addAll(0, hisVideos);
                    }
                }
                success(responseContent);
            }
        }catch (IllegalUserException ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * Same rule as onError: a non-empty local list turns the auth failure into success with local
     * data only; otherwise the code is forwarded.
     */
    @Override
    protected void onAuthFailure(int errorCode) {
        try {
            if (requestType != 1) {
                onError(errorCode);
            } else {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                ArrayList<HisVideo> hisVideos = getHisVideoList(userInfo);
                if (CommonUtil.isEmpty(hisVideos)) {
                    onError(errorCode);
                    return;
                }
                HistoryContent hisContent = new HistoryContent();
                hisContent.videos = hisVideos;
                success(hisContent);
            }
        }catch (IllegalUserException ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * Receive the outcome after any merging; onError(int) gets the framework's error code
     * unchanged.
     */
    protected abstract void success(HistoryContent responseContent);
    protected abstract void onError(int errorCode);

    /**
     * Returns a new empty list for sid users or once prefs mark the sync as done, since local data
     * is then not merged. Otherwise it parses the JSON kept under flag_uid_unsync_his_data; if
     * parsing throws, the exception is logged and the empty list is returned. userInfo must be
     * non-null, as it is dereferenced first.
     */
    public ArrayList<HisVideo> getHisVideoList(UserInfo userInfo) {
        ArrayList<HisVideo> hisVideos = new ArrayList<>();
        //如果是sid用户或者已同步完成, 直接返回, 不需要sp中的数据;
        if (userInfo.isSidUser() || PrefsUtil.isSyncSuc(userInfo, "flag_sync_data_status")) {
            return hisVideos;
        }

        try {
            String json = PrefsUtil.getSyncData(userInfo, "flag_uid_unsync_his_data");
            WriteLog2SDUtil.append("-----> sp his video json "+json);
            hisVideos = (ArrayList<HisVideo>) JsonUtil.fromJson(json, new TypeToken<List<HisVideo>>() {}.getType());
            printHisVideo(hisVideos);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return hisVideos;
    }

    /**
     * Writes each title to the SD-card log, and does nothing when Config.LOG_CLOSED is set or the
     * list is empty.
     */
    public void printHisVideo(List<HisVideo> hisVideos) {
        if (Config.LOG_CLOSED || CommonUtil.isEmpty(hisVideos)) {
            return;
        }

        for (HisVideo hisVideo : hisVideos) {
            WriteLog2SDUtil.append("-----> his video title : " + hisVideo.title);
        }
    }
}
