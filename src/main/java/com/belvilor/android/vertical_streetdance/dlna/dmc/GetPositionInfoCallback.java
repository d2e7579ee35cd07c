package com.belvilor.android.vertical_streetdance.dlna.dmc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

/**
 * Polls the renderer's playing position; handler 24 with it, or 22 when the renderer is gone.
 */
public class GetPositionInfoCallback extends ActionCallback {

	private Handler mHandler;
	private Activity mActivity;

	public GetPositionInfoCallback(Service service, Handler handler, Activity activity) {
		super(new ActionInvocation(service, "GetPositionInfo"));
		getActionInvocation().setInput("InstanceID", "0");
		mHandler = handler;
		mActivity = activity;
	}

	@Override
	public void success(ActionInvocation invocation) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// Handler 24 with the track length and position as "HH:MM:SS" strings.
		Message msg = mHandler.obtainMessage(24);
		Bundle data = new Bundle();
		data.putString("duration", toText(invocation.getOutput("TrackDuration")));
		data.putString("progress", toText(invocation.getOutput("RelTime")));
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		mHandler.sendEmptyMessage(22);
	}

	private static String toText(Object value) {
		return value == null ? null : value.toString();
	}
}
