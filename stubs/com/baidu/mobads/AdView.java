// Stand-in for the Baidu ad SDK (not available here): only the app id setter the app calls; no ad is ever shown.
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    public static void setAppSid(Context context, String sid) {
    }
}
