/*
 * Web-view activity that listens for local pay-success and share-success broadcasts for as long as
 * it exists. Both receivers are registered right after the base onCreate and unregistered in
 * onDestroy. A pay success reloads the page with user info added to its url. A share success, for
 * a logged-in user, calls the page's JavaScript share callback with the share target and a success
 * status.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseReceiverWebviewActivity extends BaseWebviewActivity {

    protected PayReceiver mPayReceiver;

    private ShareReceiver mShareReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceiver();
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process, and each
     * receiver gets its own filter and action.
     */
    private void initReceiver() {
        mPayReceiver = new PayReceiver();
        IntentFilter attendIntentFilter = new IntentFilter();
        attendIntentFilter.addAction("action_pay_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPayReceiver, attendIntentFilter);

        mShareReceiver = new ShareReceiver();
        IntentFilter shareIntentFilter = new IntentFilter();
        shareIntentFilter.addAction("action_share_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mShareReceiver,
                shareIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks let onDestroy run safely even if registration never took place.
        if (mPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayReceiver);
        }
        if (mShareReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareReceiver);
        }
    }

    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_pay_success".equals(action)) {
                // The rewritten url replaces message.url, so the stored url keeps the added user
                // info for later loads, not just this reload.
                message.url = UserUtil.contactUserInfoUrl(message.url);
                reLoad(message.url);
            }
        }
    }

    public class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A finishing activity is skipped so no script is sent to a page that is closing.
            if (!StringUtil.isNull(action) && !isFinishing() && "action_share_success".equals(action)) {

                if (Session.getInstance().isLogined()) {
                    int flag = PrefsUtil.getCommonIntPrefs("flag_share_type", -1);
                    // The callback runs only for the stored common-callback share type and only
                    // when the page supplied a share callback name.
                    if (flag == ShareActivity.SHARE_COMMON_CALLBACK_TYPE && mShareContent != null &&
                            StringUtil.isNotNull(mShareContent.shareCallback)) {
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        // "target" carries the stored share source type, defaulting to -1 if none
                        // was saved. "status" is always "success".
                        list.add(new BasicNameValuePair("target",
                                String.valueOf(
                                        PrefsUtil.getCommonIntPrefs("flag_share_source_type", -1))));
                        list.add(new BasicNameValuePair("status",
                                "success"));

                        if (mWebView != null) {
                            // parseBackJsonValue turns the name/value pairs into the value passed
                            // to the named page callback.
                            mWebView.nativeCallBackJs(mShareContent.shareCallback,
                                    WaquAPI.getInstance().parseBackJsonValue(list));
                        }

                    }
                }
            }
        }
    }
}
