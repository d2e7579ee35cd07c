package com.belvilor.android.vertical_streetdance.dlna.dmc;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Stops the renderer; the outcome is only logged.
 */
public class StopCallback extends ActionCallback {

	public StopCallback(Service service) {
		super(new ActionInvocation(service, "Stop"));
		getActionInvocation().setInput("InstanceID", "0");
	}

	@Override
	public void success(ActionInvocation invocation) {
		LogUtil.d("dlna stop ok");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		LogUtil.d("dlna stop failed: " + defaultMsg);
	}
}
