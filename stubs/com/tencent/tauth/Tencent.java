// Stand-in for the QQ (Tencent open) SDK (not available here): shares are accepted and their listeners told
// they completed; a log-in result is cancelled unless a test gives a log-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

    private static volatile JSONObject login;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests: the log-in (openid, access_token, expires_in) that the next log-in results give; null for none. */
    public static void setLogin(JSONObject result) {
        login = result;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    private void shared(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    /** No QQ activity is ever started here, so no result is the SDK's own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        JSONObject result = login;
        if (result != null) {
            listener.onComplete(result);
        } else {
            listener.onCancel();
        }
    }
}
