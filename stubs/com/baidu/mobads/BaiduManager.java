// Stand-in for the Baidu ad SDK (not available here): set-up has nothing to do.
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

    public static void init(Context context) {
    }
}
