/*
 * Receives callbacks from the push SDK's intent service. Message data and non-empty client ids are
 * repacked into Intents and passed straight to a new GetuiReceiver, while the service pid, online
 * state and command results are only logged. Each callback handles its event on its own, with no
 * state shared between them.
 */
package com.belvilor.android.vertical_streetdance.push;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.push.receive.AbsReceiver;
import com.belvilor.android.vertical_streetdance.push.receive.GetuiReceiver;

public class WqIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.d("onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        LogUtil.d("onReceiveMessageData -> GTTransmitMessage = " + message);
        // The push message is repacked into an Intent tagged with action GET_MSG_DATA so GetuiReceiver
        // can handle it through the same receive entry point as client-id events.
        Intent intent = new Intent();
        // The Intent is never broadcast, so the event kind rides in the "action" extra instead of
        // the Intent's own action.
        intent.putExtra("action", PushConsts.GET_MSG_DATA);
        // Task id, payload and message id are copied under these exact keys, which GetuiReceiver
        // must read by the same names.
        intent.putExtra("taskid", message.getTaskId());
        intent.putExtra("payload", message.getPayload());
        intent.putExtra("messageid", message.getMessageId());
        AbsReceiver receiver = new GetuiReceiver();
        receiver.receive(context, intent);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.d("onReceiveClientId -> clientid = " + clientid);
        // Empty client ids are dropped here, so GetuiReceiver only ever gets a usable id under
        // action GET_CLIENTID.
        if (!StringUtil.isNull(clientid)) {
            Intent intent = new Intent();
            intent.putExtra("action", PushConsts.GET_CLIENTID);
            intent.putExtra("clientid", clientid);
            AbsReceiver receiver = new GetuiReceiver();
            receiver.receive(context, intent);
        }
    }

    /**
     * Online state changes only reach the log; nothing here reacts to going offline.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.d("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * Command results are logged and otherwise ignored.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.d("onReceiveCommandResult -> " + cmdMessage);
    }

}
