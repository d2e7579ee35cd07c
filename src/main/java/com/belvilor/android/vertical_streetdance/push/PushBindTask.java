/*
 * Reports the push client id kept in preferences to the server. start checks a saved bound flag
 * and the stored id, then sends a POST whose URL generalUrl builds from that id. Only onSuccess
 * sets the flag that stops later attempts.
 */
package com.belvilor.android.vertical_streetdance.push;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

/*
 将推送标识(clientId)提交给服务端，成功后记录为已绑定，之后不再重复提交。
 */

public class PushBindTask extends StringRequestWrapper {

    private String mGetuiCid;

    @Override
    public void start() {
        boolean bind = PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false);
        if (!bind) {
            // generalUrl reads this field, so it is filled before the request starts.
            mGetuiCid = PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null);
            // With no stored id nothing is sent and the flag stays false.
            if (!TextUtils.isEmpty(mGetuiCid)) {
                super.start(Request.Method.POST);
            }
        }
    }

    @Override
    protected void onSuccess(String response) {
        PrefsUtil.saveCommonBooleanPrefs("push_identifier_binded", true);
    }

    /**
     * Errors and auth failures leave the flag false, so the next start tries again.
     */
    @Override
    protected void onError(int errorCode, VolleyError volleyError) {
    }

    @Override
    protected void onAuthFailure(int errorCode) {
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        pb.append("clientId", mGetuiCid);
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PUSH_CONFIG);
    }
}
