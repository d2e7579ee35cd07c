/*
 * Logs a user in with third-party account details as a POST request whose reply is parsed into
 * UserInfoContent. On success it settles the user's profile before passing the result to the
 * listener, while auth failures and other errors go to separate listener callbacks along with
 * their status. Static helpers check profile names and reset the first-entry tip flags.
 */
package com.belvilor.android.vertical_streetdance.account.action;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.account.IAccountAction;
import com.belvilor.android.vertical_streetdance.account.auth.AuthUserInfo;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.UserInfoContent;

public class LoginAction extends GsonRequestWrapper<UserInfoContent> implements IAccountAction {

    private AuthUserInfo mUserInfo;
    private OnLoginListener mListener;

    public LoginAction(AuthUserInfo userInfo, OnLoginListener listener) {
        this.mUserInfo = userInfo;
        this.mListener = listener;
    }

    @Override
    public void doAction() {
        start(Request.Method.POST, UserInfoContent.class);
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> pb = new ArrayMap<String, String>();
        // mUserInfo must be non-null; its fields form the body, and the shared public parameters
        // are added after them.
        pb.put("thirdPartyId", mUserInfo.snsId);
        pb.put("source", mUserInfo.type);
        pb.put("picAddress", mUserInfo.profileUrl);
        pb.put("nickName", mUserInfo.nickname);
        // unionId is sent only for source type 02; other sources leave the key out.
        if ("02".equals(mUserInfo.type)) {
            pb.put("unionId", mUserInfo.unionid);
        }
        PostParams.generalPubParams(pb);
        return pb;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().USER_LOGIN;
    }

    @Override
    protected void onAuthFailure(int status) {
        if (mListener != null) {
            mListener.onLoginAuthFailure(status);
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        if (mListener != null) {
            mListener.onLoginFail(status);
        }
    }

    @Override
    protected void onSuccess(UserInfoContent response) {
        // A null response or a null user skips the profile step, but the listener is still called
        // with the response unchanged.
        if (response != null) {

            if (response.user != null) {
                // fall back to the locally chosen profile when the server one is not recognised
                response.user.profile = isLegalProfile(response.user.last_profile) ? response.user.last_profile : PrefsUtil.getProfile();
            }

        }
        if (mListener != null) {
            mListener.onLoginSuccess(response);
        }
    }

    public static boolean isLegalProfile(String profile) {
        // Checks whether the string is a prefix of one of four profile names, not an exact match:
        // general_men and general_m both pass, while general_and fails because none of the listed
        // names starts with it; anything StringUtil.isNotNull rejects returns false.
        if (StringUtil.isNotNull(profile) && ("general_child".startsWith(profile)
                || "general_aged".startsWith(profile)
                || "general_men".startsWith(profile)
                || "general_women".startsWith(profile))) {

            return true;

        }

        return false;
    }

    /**
     * 每次登录显示提示标签类(主题/播放历史/播放列表)的tip
     *
     */
    public static void initLoginTip() {
        // Each call sets all three flags back to true, whatever they held before.
        PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_topic", true);
        PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_his_video", true);
        PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_playlist", true);
    }

    public interface OnLoginListener {

        public void onLoginAuthFailure(int status);

        public void onLoginFail(int status);

        public void onLoginSuccess(UserInfoContent userInfo);
    }
}
