/*
 * Dispatches broadcasts by action: a connectivity change while Wi-Fi is unavailable goes to
 * LocalReceiver, and the app's own pull action goes to WaquPullReceiver. Every other action,
 * including a null one, is dropped.
 */
package com.belvilor.android.vertical_streetdance.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.push.receive.AbsReceiver;
import com.belvilor.android.vertical_streetdance.push.receive.LocalReceiver;
import com.belvilor.android.vertical_streetdance.push.receive.WaquPullReceiver;

public class WaquPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            AbsReceiver receiver = null;
            // A connectivity change with Wi-Fi available matches neither branch and is ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !NetworkUtil.isWifiAvailable()) {
                receiver = new LocalReceiver();
            } else if ("com.belvilor.android.vertical_streetdance.WaquPullReceiver".equals(action)) {
                receiver = new WaquPullReceiver();
            }
            // A new receiver is created for each broadcast and handed the original context and
            // intent.
            if (receiver != null) {
                receiver.receive(context, intent);
            }
        }
    }
}
