/*
 * Reports a live-stream share using the stream id and share source saved in preferences. On a
 * successful reply it stores the user's updated share count and sends a local broadcast so
 * listeners can refresh.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAddWaCoinTask extends StringRequestWrapper {

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().SHARE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> pb = new ArrayMap<>();
        pb.put("lsid", PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", ""));
        // A missing source type is sent as "-1" and a missing lsid as an empty string.
        pb.put("target", String.valueOf(PrefsUtil.getCommonIntPrefs("flag_share_source_type", -1)));
        PostParams.generalPubParams(pb);
        return pb;
    }

    @Override
    protected void onAuthFailure(int status) {
    }

    @Override
    protected void onError(int status, VolleyError volleyError) {
    }

    @Override
    protected void onSuccess(String result) {
        LogUtil.d("----share add wacoin result = " + result);
        if (!StringUtil.isNull(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt returns 0 when ownShareNum is absent, so a reply with success true but no
                // count stores 0. A negative count skips both the save and the broadcast.
                if (jsonObject.optBoolean("success") && jsonObject.optInt("ownShareNum") >= 0) {
                    //更新分享的直播的自己的总的分享数
                    PrefsUtil.saveCommonIntPrefs("flag_live_share_count", jsonObject.optInt("ownShareNum"));
                    // The intent carries no extras; the new count is available only through the
                    // flag_live_share_count preference written above.
                    Intent intent = new Intent("action_change_share_live_count");
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }
}
