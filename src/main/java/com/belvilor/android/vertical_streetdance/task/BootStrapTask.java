/*
 * Performs the startup bootstrap call: a POST carrying the stored conf value, whose response lists
 * actions that are accumulated into per-user profile prefs by type. sync does nothing without a
 * current user. On success it dispatches each action to one of four save methods, notifies the
 * given handler so the main screen can show offline data, and stores the server's conf_op for the
 * next request. Each save method merges the new action with the one already saved under its own
 * key and writes the result back as JSON.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BootStrapContent;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;

import java.util.ArrayList;

/**
 * 启动任务
 * 根据服务器返回值执行对应任务
 */
public class BootStrapTask {

    /**
     * The handler may be null; it receives SHOW_OFFLINE_DATA only after a successful response.
     */
    public void sync(final Handler handler) {
        final UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if(userInfo != null) {
            new SimpleGsonRequestWrapper<BootStrapContent>() {
                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().BOOTSTRAP_GENERAL;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> postParams = new ArrayMap<String, String>();
                    PostParams.generalPubParams(postParams);
                    // The conf value is the conf_op saved from the previous successful response,
                    // or 0 before there is one.
                    String conf = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general", "0");
                    postParams.put("conf", conf);
                    postParams.put("isSyncZhuanji2Qudan", "true");
                    return postParams;
                }

                @Override
                protected void onSuccess(BootStrapContent responseContent) {
                    if(responseContent != null && !CommonUtil.isEmpty(responseContent.actions)) {
                        for (BootStrapContent.Action action : responseContent.actions) {
                            // Types 1 to 4 each map to one prefs key; any other type is skipped
                            // without error.
                            if(1 == action.type) {
                                savePl2AlbumData(userInfo, action);
                            } else if(2 == action.type) {
                                saveAlbum2PlData(userInfo, action);
                            } else if (3 == action.type) {
                                saveOfflinePl(userInfo, action);
                            } else if (4 == action.type) {
                                saveOfflineAlbum(userInfo, action);
                            }
                        }
                    }
                    // Sent even when the body is null or has no actions, so the handler is
                    // notified after every successful response.
                    if (handler != null) {
                        handler.sendEmptyMessage(MainTabActivity.SHOW_OFFLINE_DATA);
                    }

                    //设置标记
                    if(responseContent != null) {
                        // Saved after the actions are processed, so a response's conf_op only
                        // affects the following request.
                        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general", responseContent.conf_op);
                    }
                }
            }.start(Request.Method.POST, BootStrapContent.class);
        }
    }

    /**
     * Merges into flag_bootstrap_general_pl: counts are summed and the new titles come first,
     * followed by the saved ones. Example: saved count 2 with titles [a, b] plus new count 1 with
     * [c] stores count 3 with [c, a, b]. The action object from the response is modified in place
     * before being serialized.
     */
    private void savePl2AlbumData(UserInfo userInfo, BootStrapContent.Action action) {
        //保存本地数据
        String savedJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_pl", "");
        if(StringUtil.isNotNull(savedJson)) {
            BootStrapContent.Action savedAction = JsonUtil.fromJson(savedJson, BootStrapContent.Action.class);
            // Added on top of the stored total, so counts keep growing across successive bootstrap
            // responses.
            action.count += savedAction.count;
            // The response may carry no titles; a list is created so the saved titles can still be
            // appended.
            if(action.titles == null) {
                action.titles = new ArrayList<String>();
            }
            if(savedAction.titles != null) {
                action.titles.addAll(savedAction.titles);
            }
        }
        String json = JsonUtil.toJson(action);
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_pl", json);
    }
    /**
     * Same merge as savePl2AlbumData, kept under flag_bootstrap_general_album.
     */
    private void saveAlbum2PlData(UserInfo userInfo, BootStrapContent.Action action) {
        //保存本地数据
        String savedJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_album", "");
        if(StringUtil.isNotNull(savedJson)) {
            BootStrapContent.Action savedAction = JsonUtil.fromJson(savedJson, BootStrapContent.Action.class);
            action.count += savedAction.count;
            if(action.titles == null) {
                action.titles = new ArrayList<String>();
            }
            if(savedAction.titles != null) {
                action.titles.addAll(savedAction.titles);
            }
        }
        String json = JsonUtil.toJson(action);
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_album",json);
    }

    /**
     * 保存离线歌单数据
     *
     * @param userInfo        用户
     * @param offlinePlAction 服务器返回的离线歌单行为
     */
    private void saveOfflinePl(UserInfo userInfo, BootStrapContent.Action offlinePlAction) {
        // Same summing merge under flag_bootstrap_general_offline_pl; an empty stored value means
        // the new action is saved unchanged.
        String savedJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_pl", "");
        if(StringUtil.isNotNull(savedJson)) {
            BootStrapContent.Action savedAction = JsonUtil.fromJson(savedJson, BootStrapContent.Action.class);
            offlinePlAction.count += savedAction.count;
            if(offlinePlAction.titles == null) {
                offlinePlAction.titles = new ArrayList<String>();
            }
            if(savedAction.titles != null) {
                offlinePlAction.titles.addAll(savedAction.titles);
            }
        }

        String json = JsonUtil.toJson(offlinePlAction);
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_pl",json);
    }

    /**
     * 保存离线专辑数据
     *
     * @param userInfo            用户
     * @param offlineAlbumAction 服务器返回的离线专辑行为
     */
    private void saveOfflineAlbum(UserInfo userInfo, BootStrapContent.Action offlineAlbumAction) {
        // Same merge under flag_bootstrap_general_offline_album; repeated responses keep growing
        // the stored count and title list.
        String savedJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_album", "");
        if(StringUtil.isNotNull(savedJson)) {
            BootStrapContent.Action savedAction = JsonUtil.fromJson(savedJson, BootStrapContent.Action.class);
            offlineAlbumAction.count += savedAction.count;
            if(offlineAlbumAction.titles == null) {
                offlineAlbumAction.titles = new ArrayList<String>();
            }
            if(savedAction.titles != null) {
                offlineAlbumAction.titles.addAll(savedAction.titles);
            }
        }

        String json = JsonUtil.toJson(offlineAlbumAction);
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_album",json);
    }
}
