package com.belvilor.android.vertical_streetdance.dlna.dmc;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Seeks the renderer to a "HH:MM:SS" time; handler 16 closes the progress either way, and a failure is toasted.
 */
public class SeekCallback extends ActionCallback {

	private Activity mActivity;
	private Handler mHandler;

	public SeekCallback(Activity activity, Service service, String seekTime, Handler handler) {
		super(new ActionInvocation(service, "Seek"));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("Unit", "REL_TIME");
		getActionInvocation().setInput("Target", seekTime);
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void success(ActionInvocation invocation) {
		mHandler.sendEmptyMessage(16);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		mHandler.sendEmptyMessage(16);
		if (mActivity != null && !mActivity.isFinishing()) {
			CommonUtil.showToast(mActivity, "\u6295\u5c4f\u8df3\u8f6c\u5931\u8d25", Toast.LENGTH_SHORT);
		}
	}
}
