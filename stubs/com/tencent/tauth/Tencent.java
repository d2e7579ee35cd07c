// Stand-in for the QQ (Tencent open) SDK (not available here): a share opens QQ (the stand-in QqActivity) for a
// result, and QQ's answer comes back through the activity result: to the share's listener when the app hands the
// result to onActivityResultData, else to the listener given to handleResultData. QQ's answer is a cancel
// unless a test gives another.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Tencent {

    private static final Map<Integer, IUiListener> shares = new ConcurrentHashMap<>();
    private static volatile JSONObject answer;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests: QQ's answer to the next log-in or share (openid, access_token, expires_in for a log-in); null for a cancel. */
    public static void setAnswer(JSONObject result) {
        answer = result;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, 10103);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, 10104);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        shares.put(requestCode, listener);
        activity.startActivityForResult(new Intent(activity, QqActivity.class).putExtras(params), requestCode);
    }

    /** A share's result goes to that share's listener; any other result is not the SDK's own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener share = shares.remove(requestCode);
        if (share == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            handleResultData(data, share);
        } else {
            share.onCancel();
        }
        return true;
    }

    /** QQ's answer, given once. */
    public static void handleResultData(Intent data, IUiListener listener) {
        JSONObject result = answer;
        answer = null;
        if (result != null) {
            listener.onComplete(result);
        } else {
            listener.onCancel();
        }
    }
}
