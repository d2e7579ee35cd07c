package com.belvilor.android.vertical_streetdance.dlna.dmc;

import android.os.Handler;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Starts playback on the renderer; tells DlnaHelper's handler 15 (playing) or 17 (play failed).
 */
public class PlayerCallback extends ActionCallback {

	private Handler mHandler;

	public PlayerCallback(Service service, Handler handler) {
		super(new ActionInvocation(service, "Play"));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("Speed", "1");
		mHandler = handler;
	}

	@Override
	public void success(ActionInvocation invocation) {
		mHandler.sendEmptyMessage(15);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		mHandler.sendEmptyMessage(17);
	}
}
