package com.belvilor.android.vertical_streetdance.dlna.dmc;

import android.os.Handler;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Reads the renderer's transport state (CurrentTransportState) and moves the cast on.
 */
public class GetTransportInfoCallback extends ActionCallback {

	private Handler mHandler;
	private boolean mIsPlay;
	private int mType;

	public GetTransportInfoCallback(Service service, Handler handler, boolean isPlay, int type) {
		super(new ActionInvocation(service, "GetTransportInfo"));
		getActionInvocation().setInput("InstanceID", "0");
		mHandler = handler;
		mIsPlay = isPlay;
		mType = type;
	}

	@Override
	public void success(ActionInvocation invocation) {
		// Before a cast (isPlay false) the next step is setting the URI (2). Otherwise a renderer
		// already playing is reported (25), and one that is not is sent the given step.
		if (!mIsPlay) {
			mHandler.sendEmptyMessage(2);
		} else {
			mHandler.sendEmptyMessage("PLAYING".equals(String.valueOf(invocation.getOutput("CurrentTransportState"))) ? 25 : mType);
		}
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		mHandler.sendEmptyMessage(0);
	}
}
