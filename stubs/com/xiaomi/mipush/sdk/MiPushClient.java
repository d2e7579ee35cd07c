// Stand-in for the Xiaomi push SDK (not available here): the app has no Xiaomi push receiver, so a
// registration has no one to answer and does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /**
     * An empty body here, unlike the Xiaomi SDK, whose registerPush starts registering the app
     * with Xiaomi's push service.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
