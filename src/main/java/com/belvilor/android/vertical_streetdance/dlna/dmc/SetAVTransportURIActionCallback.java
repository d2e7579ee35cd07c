package com.belvilor.android.vertical_streetdance.dlna.dmc;

import android.os.Handler;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Hands the video URL to the renderer; handler 17 on failure.
 */
public class SetAVTransportURIActionCallback extends ActionCallback {

	private Handler mHandler;
	private int mControlType;

	public SetAVTransportURIActionCallback(Service service, String url, String metaData, Handler handler, int controlType) {
		super(new ActionInvocation(service, "SetAVTransportURI"));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("CurrentURI", url);
		getActionInvocation().setInput("CurrentURIMetaData", metaData);
		mHandler = handler;
		mControlType = controlType;
	}

	@Override
	public void success(ActionInvocation invocation) {
		// Type 1 casts: the new URI is played at once (handler 3); otherwise only the progress closes.
		mHandler.sendEmptyMessage(mControlType == 1 ? 3 : 16);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		mHandler.sendEmptyMessage(17);
	}
}
