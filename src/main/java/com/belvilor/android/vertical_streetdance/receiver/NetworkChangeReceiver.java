/*
 * Reacts to network broadcasts by re-registering polling events on every action. On a connectivity
 * change it starts or stops downloads and uploads and refreshes DLNA devices. Downloads resume
 * only on Wi-Fi with no open activity and a valid storage root, and uploads run only on Wi-Fi for
 * a logged-in user. Losing the connection stops both.
 */
package com.belvilor.android.vertical_streetdance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;
import com.belvilor.android.vertical_streetdance.feedback.FeedbackTask;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.utils.SdChangeUtil;

/**
 * 网络状态改变的接收器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("---------------NetworkChangeReceiver.action: " + action);

        //注册轮询请求
        Settings.registFlushEvents(context);

        // The polling registration above runs for every action, but only connectivity changes
        // reach changeNet.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            changeNet(context);
        }
    }

    private void changeNet(Context context) {
        if (NetworkUtil.isConnected(context)) {
            FeedbackTask.getInstance().execute();
            if (NetworkUtil.isWifiAvailable()) {
                // On Wi-Fi with an activity open, downloads are left untouched. Otherwise they are
                // stopped and then restarted with startAll, and if the root path check fails they
                // stay stopped.
                if (WaquApplication.getInstance().isActivityEmpty()) {
                    DownloadHelper.getInstance().stop();
                    if(SdChangeUtil.isRootPathCorrect()) {
                        DownloadHelper.getInstance().startAll();
                    }
                }
            } else {
                // When connected without Wi-Fi, for example on mobile data, downloads stop.
                DownloadHelper.getInstance().stop();
            }

            // Uploads are stopped and restarted only on Wi-Fi for a logged-in user; every other
            // connected case calls stop(0).
            if (NetworkUtil.isWifiAvailable() && Session.getInstance().isLogined()) {
                UploadHelper.getInstance().stop();
                UploadHelper.getInstance().startUpload();
            } else {
                UploadHelper.getInstance().stop(0);
            }

            //刷新DLNA设备列表
            DlnaHelper.getInstance().refreshDevices();
        } else {
            UploadHelper.getInstance().stop(0);
            DownloadHelper.getInstance().stop();
        }
    }
}
