/*
 * Connects the Getui push SDK to the shared push handling. It acknowledges each delivered message
 * to the SDK, then parses the JSON payload into a PushMessageContent tagged with this source and
 * passes it to handleMessage. When the SDK reports a client id, the id is stored and a
 * PushBindTask is started.
 */
package com.belvilor.android.vertical_streetdance.push.receive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.push.PushBindTask;

/**
 * push回调
 */
public class GetuiReceiver extends AbsReceiver {

	/**
	 * Written into each message's pushSource, which ends up in the saved dedup record and in every
	 * "sc:" analytics field.
	 */
	private static final int PUSH_SOURCE_GETUI = 1;

	@Override
	public void receive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle == null) {
			return;
		}

		// The SDK's "action" extra selects between a delivered message and a client-id report.
		// Other values are ignored.
		switch (bundle.getInt("action")) {
		case PushConsts.GET_MSG_DATA:
			String taskid = bundle.getString("taskid");
			byte[] payload = bundle.getByteArray("payload");
			String messageid = bundle.getString("messageid");
			// Feedback is sent before the payload is checked, so even an empty or unparseable
			// message is acknowledged.
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, PushConsts.THIRDPART_FEEDBACK);
			LogUtil.d("call sendFeedbackMessage = " + ((result) ? "success" : "failed"));
			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);
				LogUtil.d("----- push data : " + data);
				PushMessageContent pushMessage = JsonUtil.fromJson(data, PushMessageContent.class);
				// A payload that does not parse into a PushMessageContent is dropped after
				// logging.
				if(pushMessage != null) {
					pushMessage.pushSource = PUSH_SOURCE_GETUI;
					handleMessage(pushMessage, context);
				}
			}
			break;
		case PushConsts.GET_CLIENTID:
			String cid = bundle.getString("clientid");
			// An empty client id is ignored. Otherwise it is stored first, so PushBindTask can
			// read it.
			if(StringUtil.isNotNull(cid)) {
				PrefsUtil.saveCommonStringPrefs("push_bind_cid_value", cid);
				LogUtil.d("---------getui cid: "+cid);
				new PushBindTask().start();
			}
			break;
		default:
			break;
		}
	}
}
