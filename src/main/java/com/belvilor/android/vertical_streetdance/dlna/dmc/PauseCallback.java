package com.belvilor.android.vertical_streetdance.dlna.dmc;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Pauses the renderer; the outcome is only logged.
 */
public class PauseCallback extends ActionCallback {

	public PauseCallback(Service service) {
		super(new ActionInvocation(service, "Pause"));
		getActionInvocation().setInput("InstanceID", "0");
	}

	@Override
	public void success(ActionInvocation invocation) {
		LogUtil.d("dlna pause ok");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		LogUtil.d("dlna pause failed: " + defaultMsg);
	}
}
