/*
 * Follows or unfollows an anchor, choosing between them by the anchor's current isFocus flag. A
 * user who is not logged in is sent to login instead. Otherwise an analytics event is logged, a
 * progress dialog is shown when the context is an Activity, and a POST is sent. The one
 * dismissDialog callback closes the dialog and handles every outcome. On success it flips the
 * anchor's flags in place, adjusts the current user's focusCount, notifies the listener and sends
 * a local "attend_receiver" broadcast carrying the anchor. On failure it toasts the server message
 * or a default text.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendMediaTask {
    /**
     * Convenience overload that passes an empty source refer.
     */
    public void doAction(Context context, final Anchor anchor, String refer, final AttendMediaListener listener) {
        doAction(context,anchor,refer,"",listener);
    }

    public void doAction(final Context context, final Anchor anchor, String refer, String sourRefer,final AttendMediaListener listener) {
        // A user who is not logged in goes to login instead, and no request is sent. Login is
        // only opened when the context is an Activity.
        if(!Session.getInstance().isLogined()){
            if(context instanceof Activity){
                LoginControllerActivity.invoke((Activity) context, 0,refer,WaquApplication.getInstance().getString(R.string
                                .login_tip_attention_anchor)
                        ,"lp");
            }
        }else{
            // A null context or anchor makes a logged-in call do nothing at all: no event, toast
            // or callback.
            if(context != null && anchor != null){
                // The event name tells unfollow ("ulp") from follow ("lp") using the flag as it is
                // before the request.
                if(anchor.isFocus){
                    Analytics.getInstance().event("ulp",
                            "refer:" + refer,
                            "source:" + sourRefer,
                            "ctag:" + anchor.ctag,
                            "anchor:" + anchor.uid
                    );
                }else {
                    Analytics.getInstance().event("lp",
                            "refer:" + refer,
                            "source:" + sourRefer,
                            "ctag:" + anchor.ctag,
                            "anchor:" + anchor.uid
                    );
                }
                // The dialog stays null for non-Activity contexts. dismissDialog casts context to
                // Activity only when the dialog is non-null, so it depends on this.
                ProgressDialog dialog = null;
                if(context instanceof Activity){
                    dialog = MProgressDialog.dialog(context,anchor.isFocus ? "正在取消关注..." : "正在关注...");
                }
                final ProgressDialog finalDialog = dialog;
                StringRequestWrapper stringRequestWrapper = new StringRequestWrapper(){

                    @Override
                    protected String generalUrl() {
                        // isFocus is read when the URL is built: a followed anchor gets the cancel
                        // endpoint, any other anchor gets the attend endpoint.
                        return anchor.isFocus?WaquAPI.getInstance().CANCEL_ATTEND_ANCHOR : WaquAPI.getInstance().ATTEND_ANCHOR;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        params.put("anchorId", anchor.uid);
                        PostParams.generalPubParams(params);
                        return params;
                    }

                    @Override
                    protected void onError(int errorNo, VolleyError error) {
                        // Network and auth failures pass the existing isFriend and an empty msg,
                        // so the default failure toast is shown.
                        dismissDialog(false,anchor.isFriend,"");
                    }

                    @Override
                    protected void onAuthFailure(int eCode) {
                        dismissDialog(false,anchor.isFriend,"");
                    }

                    @Override
                    protected void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean success = jsonObject.optBoolean("success");
                            if(success){
                                // Only a true success flag counts. The response's isFriend becomes
                                // the new follow state; for example
                                // {"success":true,"isFriend":true} marks a mutual follow.
                                dismissDialog(true,jsonObject.optBoolean("isFriend"),"");
                            }else{
                                // A non-empty server msg replaces the default failure text.
                                dismissDialog(false,anchor.isFriend,jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            LogUtil.e(e);
                            // A reply that is not valid JSON is handled like a failed request.
                            dismissDialog(false,anchor.isFriend,"");
                        }
                    }
                    private  void dismissDialog(boolean isSuccess,boolean isFriend,String msg){
                        // Skips dismissing while the Activity is finishing.
                        if(finalDialog != null && ((Activity)context).isFinishing()==false){
                            finalDialog.dismiss();
                        }
                        if(isSuccess){
                            UserInfo curUser = Session.getInstance().getCurUserInfo();
                            // isFocus still holds its pre-request value here, so true means the
                            // request was an unfollow.
                            if(anchor.isFocus){//取消关注
                                CommonUtil.showToast("取消关注成功");
                                anchor.isFocus = false;
                                anchor.isFriend = false;
                                // focusCount never goes below zero; a count of 0 stays 0 after an
                                // unfollow.
                                if(curUser != null && curUser.focusCount > 0){
                                    curUser.focusCount --;
                                }
                            }else{//添加关注
                                CommonUtil.showToast("关注成功");
                                // A follow takes isFriend from the server reply, while an unfollow
                                // always clears it.
                                anchor.isFriend = isFriend;
                                anchor.isFocus = true;
                                if(curUser != null){
                                    curUser.focusCount ++;
                                }
                            }
                            // The listener runs after the anchor is updated, so it sees the new
                            // isFocus.
                            if(listener != null){
                                listener.onAttendMediaSuccess();
                            }
                            // Sent through the application-wide LocalBroadcastManager after the
                            // listener, carrying the same anchor instance that was just updated.
                            Intent intent = new Intent("attend_receiver");
                            intent.putExtra("extra_anchor",anchor);
                            LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                        }else{
                            if(StringUtil.isNull(msg)){
                                // The default text depends on isFocus, which a failure leaves
                                // unchanged.
                                msg = anchor.isFocus?"取消关注失败,请重试":"关注失败,请重试";
                            }
                            CommonUtil.showToast(msg);
                        }
                    }


                };
                stringRequestWrapper.start(Request.Method.POST);
            }
        }
    }

    /**
     * Called only on success, after the anchor's flags and the user's focusCount are updated.
     */
    public interface AttendMediaListener{
        void onAttendMediaSuccess();
    }
}
