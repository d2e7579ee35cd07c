/*
 * Fetches guest-user information. When the reply parses into content with a guest object, it
 * caches the raw JSON reply in preferences and passes the guest to GuestInfoManager.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.GuestUserContent;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

public class SyncGuestInfoTask extends StringRequestWrapper {

    @Override
    protected void onSuccess(String response) {
        if (!StringUtil.isNull(response)) {
            try {
                GuestUserContent contents = JsonUtil.fromJson(response, GuestUserContent.class);
                if (contents != null && contents.guest != null) {
                    // The whole response string is cached, and only after the guest check, so a
                    // reply without a guest leaves the earlier cached copy untouched.
                    PrefsUtil.saveCommonStringPrefs("flag_guest_user_info", response);
                    GuestInfoManager.getInstance().updateGuestInfo(contents.guest);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        // No extra parameters are appended; the empty builder list is passed to parseGetUrl as it
        // is.
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GUEST_USER_INFO);
    }

    @Override
    protected void onAuthFailure(int code) {
    }

    @Override
    protected void onError(int code, VolleyError error) {

    }
}
