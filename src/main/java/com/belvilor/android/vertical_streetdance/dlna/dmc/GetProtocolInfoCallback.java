package com.belvilor.android.vertical_streetdance.dlna.dmc;

import android.os.Handler;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * First step of a cast: asks the renderer which formats it plays; handler 1 (connected) or 0 (failed).
 */
public class GetProtocolInfoCallback extends ActionCallback {

	private String mMimeType;
	private Handler mHandler;

	public GetProtocolInfoCallback(Service service, ControlPoint controlPoint, String mimeType, Handler handler) {
		super(new ActionInvocation(service, "GetProtocolInfo"), controlPoint);
		mMimeType = mimeType;
		mHandler = handler;
	}

	@Override
	public void success(ActionInvocation invocation) {
		// A renderer that lists its sink formats must list the one asked for; one that lists none
		// is taken to accept it.
		Object sink = invocation.getOutput("Sink");
		mHandler.sendEmptyMessage(sink == null || sink.toString().contains(mMimeType) ? 1 : 0);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		mHandler.sendEmptyMessage(0);
	}
}
