// Stand-in for the SenseTime beauty SDK's helpers: there are no model files to copy.
package com.belvilor.android.vertical_streetdance.live.wq.st;

import android.content.Context;

public class STUtils {

    public static void copyModelFiles(Context context) {
    }
}
