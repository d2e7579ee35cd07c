/*
 * Sends edited profile fields (avatar, nickname, signature, gender) to the server. On success it
 * reports them to the listener, copies them into the session's current UserInfo and saves it
 * through UserInfoDao. A progress dialog runs for the request and is dismissed on every outcome
 * unless the activity is finishing. Any non-empty server msg in a non-null reply is toasted,
 * whether or not the save succeeded.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.task;

import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public class SaveUserInfoTask {

    /**
     * 保存用户信息
     * @param activity
     * @param picAddress
     * @param nickName
     * @param autoGraph
     * @param gender
     * @param source
     * @param listener
     */
    public void saveUserInfo(final BaseActivity activity, final String picAddress, final String nickName, final String autoGraph, final String gender,final String source, final OnSaveUserListener listener){
        // Returns before creating the dialog, so a finishing activity sends no request.
        if(activity.isFinishing()){
            return;
        }
        final ProgressDialog dialog = MProgressDialog.dialog(activity, "正在保存用户信息...");

        GsonRequestWrapper<ResultInfoContent> requestWrapper = new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().EDIT_USER_INFO;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The shared post parameters come first, and the profile fields are added to that
                // same map.
                ArrayMap<String, String> pMap = PostParams.getPostParams();
                pMap.put("avatar", picAddress);
                pMap.put("nickName", nickName);
                // Null or empty signature and gender are sent as empty strings, while avatar and
                // nickname go as given.
                pMap.put("autograph", StringUtil.isNull(autoGraph)?"":autoGraph);
                pMap.put("gender", StringUtil.isNull(gender)?"":gender);
                return pMap;
            }

            @Override
            protected void onAuthFailure(int eCode) {
                // Auth and network failures only close the dialog: no toast and no callback
                // follows.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onError(int errorNo, VolleyError error) {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onSuccess(ResultInfoContent content) {
                if(!activity.isFinishing()){
                    dialog.dismiss();
                }
                if(content != null){
                    if(content.success){
                        //保存数据
                        if(listener != null){
                            // The listener runs before the session copy is updated and receives
                            // the raw arguments.
                            listener.onSaveUserSuc(picAddress,nickName,autoGraph,gender);
                        }
                        UserInfo user = Session.getInstance().getCurUserInfo();
                        if(user != null) {
                            user.nickName = nickName;
                            user.picAddress = picAddress;
                            // Stores the arguments as passed, not the empty-string form sent to
                            // the server.
                            user.signature = autoGraph;
                            user.gender = gender;
                            // Writes the updated session user through UserInfoDao as well as
                            // changing it in memory.
                            DaoManager.getDao(UserInfoDao.class).saveOrUpdate(user);
                        }
                    }
                    if(StringUtil.isNotNull(content.msg)){
                        CommonUtil.showToast(content.msg);
                    }
                }
            }
        };
        requestWrapper.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Receives the arguments as they were passed in, and only after the server reports success.
     */
    public interface OnSaveUserListener{
        void onSaveUserSuc(String picAddress,String name,String autoGraph,String gender);
    }

}
