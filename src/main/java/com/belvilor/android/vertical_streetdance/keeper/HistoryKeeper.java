/*
 * Keeps video watch history in step between the local HisVideo table and the server. A save writes
 * locally and broadcasts first, then posts to the server only for a logged-in session. A delete
 * does the reverse: nothing local changes until the server reports success. After that it prunes
 * the unsynced prefs copy and the table, empties the caller's list and broadcasts. Snap views are
 * posted to the server without any local record.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HistoryKeeper {
    private static final String ACTION_DEL_HIS = "0";
    private static final String ACTION_SAVE_HIS = "1";

    public interface OnDelHisListener {
        void onDelHisFail();

        void onDelHisSuccess();
    }

    /**
     * 保存视频播放历史
     */
    public void saveVideoHistory(final HisVideo video) {
        // The local write and broadcast happen before and regardless of login, so the history
        // screen refreshes even for guests.
        DaoManager.getDao(HisVideoDao.class).update(video);
        sendChangeHisVideoBroadcast();
        if (Session.getInstance().isLogined()) {
            // Fields are joined by ':' and end with ';'; e.g. wid "w1", no playlist, topic cid
            // "c2", msec 3000 and update time 1234 give "w1::c2:3000:1234;".
            final String playHistory = video.wid + ":" + (StringUtil.isNull(video.playlist) ? "" : video.playlist) + ":"
                    + (video.getTopic() == null || StringUtil.isNull(video.getTopic().cid) ? "" : video.getTopic().cid)
                    + ":" + video.msec + ":" + video.getUpdateTime() + ";";
            // Fire-and-forget: no callbacks are overridden, so a failed sync leaves only the local
            // record.
            new SimpleGsonRequestWrapper<ResultInfoContent>() {

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().USER_SYNC_PLAY_HISTORY;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = PostParams.getPostParams();
                    params.put("videoArray", playHistory);
                    return params;
                }
            }.start(Request.Method.POST, ResultInfoContent.class);
        }
    }

    /**
     * 删除选中的播放历史视频
     */
    public synchronized void delHisCardList(final List<CardContent.Card> cardList, final OnDelHisListener onDelHisListener) {
        // A null or empty list sends no request and calls neither listener method.
        if (!CommonUtil.isEmpty(cardList)) {
            StringBuilder sb = new StringBuilder();
            // The wids are copied out here because cardList is cleared in onSuccess before the DAO
            // delete could otherwise read it.
            final List<String> ids = new ArrayList<>();
            for (CardContent.Card card : cardList) {
                sb.append(card.video.wid);
                sb.append(";");
                ids.add(card.video.wid);
            }
            // Drops the trailing ';'; safe because the list is non-empty, e.g. cards "a","b" give
            // "a;b".
            final String wids = sb.deleteCharAt(sb.length() - 1).toString();
            new GsonRequestWrapper<ResultInfoContent>() {
                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().USER_SYNC_PLAY_HISTORY;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = PostParams.getPostParams();
                    params.put("deleteVideoArray", wids);
                    return params;
                }

                @Override
                protected void onAuthFailure(int errorCode) {
                    if (onDelHisListener != null) {
                        onDelHisListener.onDelHisFail();
                    }
                }

                @Override
                protected void onError(int errorCode, VolleyError error) {
                    if (onDelHisListener != null) {
                        onDelHisListener.onDelHisFail();
                    }
                }

                @Override
                protected void onSuccess(ResultInfoContent response) {
                    // A response that is null or not successful calls no listener method and
                    // leaves local data untouched.
                    if (response != null && response.success) {
                        // The prefs copy is pruned while cardList still holds the cards; clearing
                        // it first would make this a no-op.
                        delHisCardListFromSP(cardList);
                        DaoManager.getDao(HisVideoDao.class).deleteIds(ids, HisVideo.class);
                        // Clears the caller's own list, so a UI adapter sharing it sees the
                        // deleted cards gone.
                        cardList.clear();
                        if (onDelHisListener != null) {
                            onDelHisListener.onDelHisSuccess();
                        }
                        sendChangeHisVideoBroadcast();
                    }
                }
            }.start(Request.Method.POST, ResultInfoContent.class);
        }
    }

    /**
     * 发送播放历史视频列表该变的广播
     */
    private void sendChangeHisVideoBroadcast() {
        // Receivers must register this exact action string to refresh after a save or delete.
        final Intent intent = new Intent("action_change_history_video");
        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * 从SP中删除未同步的播放历史记录
     */
    private void delHisCardListFromSP(Collection<CardContent.Card> videoList) {
        // Removes the deleted cards from the unsynced history kept in prefs for the current
        // non-sid user. HisVideo entries are matched to the cards' videos by wid.
        if (videoList == null || videoList.size() <= 0) {
            return;
        }
        final UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null && !userInfo.isSidUser()) {
            // Only the prefs entry for this user is read, so unsynced history of other accounts is
            // never touched.
            final String hisVideoJson = PrefsUtil.getSyncData(userInfo, "flag_uid_unsync_his_data");
            if (StringUtil.isNotNull(hisVideoJson)) {
                List<HisVideo> hisVideoList = JsonUtil.fromJson(hisVideoJson, new TypeToken<List<HisVideo>>() {
                }.getType());
                if (!CommonUtil.isEmpty(hisVideoList)) {
                    final List<Video> delVideos = new ArrayList<>();
                    for (CardContent.Card card : videoList) {
                        delVideos.add(card.video);
                    }
                    hisVideoList.removeAll(delVideos);
                    // An emptied list is stored as an empty string rather than "[]", so the
                    // isNotNull check above skips parsing next time.
                    PrefsUtil.saveSyncData(userInfo, "flag_uid_unsync_his_data",
                            CommonUtil.isEmpty(hisVideoList) ? "" : JsonUtil.toJson(hisVideoList));
                }
            }
        }
    }

    /**
     * 记录快拍主页观看记录
     */
    public void recordSnapHis(final Snap snap) {
        // Sent on every call with no local dedupe; a missing topic sends an empty cid.
        new SimpleGsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().RECORD_SNAP_HIS;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("qudianId", snap.qudianId);
                params.put("cid", snap.getTopic() == null ? "" : snap.getTopic().cid);
                return params;
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }
}
