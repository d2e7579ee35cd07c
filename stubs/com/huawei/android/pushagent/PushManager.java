// Stand-in for the Huawei push SDK (not available here): the app has no Huawei push receiver, so a token
// request has no one to answer and does nothing.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
