// Stand-in for the Xiaomi push SDK's logger (not available here), used by commonutils.file.a.
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class b {

    private static final String TAG = "MiPush";

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.e(TAG, msg);
    }
}
