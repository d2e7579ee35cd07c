/*
 * Binds the Android UPnP service to DlnaHelper. On connect it hands the binder to the helper as
 * upnpService, registers the device listener, and starts a fresh search into the shared device
 * list; on disconnect it clears the helper's upnpService.
 */
package com.belvilor.android.vertical_streetdance.dlna.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvilor.android.vertical_streetdance.dlna.cling.android.AndroidUpnpService;
import com.belvilor.android.vertical_streetdance.dlna.content.DeviceItem;
import com.belvilor.android.vertical_streetdance.dlna.listener.DeviceRegistryListener;

import java.util.List;

public class MySerceConnection implements ServiceConnection {
	private AndroidUpnpService mUpnpService;
	private DeviceRegistryListener mListener;
	private List<DeviceItem> mDeviceItems;

	public MySerceConnection(DeviceRegistryListener listener,List<DeviceItem> mDeviceItems) {
		this.mListener = listener;
		// The same list object that DlnaHelper holds, so clearing it here also clears the helper's
		// list.
		this.mDeviceItems = mDeviceItems;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if(mDeviceItems != null){
			mDeviceItems.clear();
		}
		mUpnpService = (AndroidUpnpService) service;
		DlnaHelper.getInstance().upnpService = (AndroidUpnpService) service;
		mUpnpService.getRegistry().addListener(mListener);
		// Adds the helper's mRegistryListener, which is the same object as mListener when
		// getServiceConnection built this connection.
		DlnaHelper.getInstance().addRegistryListener();
		// As in a refresh, the registry forgets its devices too, so that the search announces
		// again those still there and the emptied list is filled and its adapter told.
		mUpnpService.getRegistry().removeAllRemoteDevices();
		mUpnpService.getControlPoint().search();
		// Picks the first device only when no target is set and the list already has entries at
		// this point.
		if(mDeviceItems != null && mDeviceItems.size() > 0 && DlnaHelper.getInstance().mTargetDeviceItem == null){
			DlnaHelper.getInstance().mTargetDeviceItem = mDeviceItems.get(0);
		}
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the helper's reference is cleared; mUpnpService here keeps the old one.
		DlnaHelper.getInstance().upnpService = null;
	}
}
