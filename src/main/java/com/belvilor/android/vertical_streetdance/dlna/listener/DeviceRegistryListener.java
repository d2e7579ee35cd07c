package com.belvilor.android.vertical_streetdance.dlna.listener;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.UDAServiceType;
import com.belvilor.android.vertical_streetdance.dlna.cling.registry.DefaultRegistryListener;
import com.belvilor.android.vertical_streetdance.dlna.cling.registry.Registry;
import com.belvilor.android.vertical_streetdance.dlna.content.DeviceItem;

/**
 * Passes renderers (devices with an AVTransport service) that join or leave the registry on to
 * the device list; other devices are ignored. May be called off the UI thread.
 */
public class DeviceRegistryListener extends DefaultRegistryListener {

	private DeviceAdOrRemLis mListener;

	public DeviceRegistryListener(DeviceAdOrRemLis listener) {
		this.mListener = listener;
	}

	@Override
	public void deviceAdded(Registry registry, Device device) {
		if (mListener != null && isRenderer(device)) {
			mListener.deviceAdd(new DeviceItem(device));
		}
	}

	@Override
	public void deviceRemoved(Registry registry, Device device) {
		if (mListener != null && isRenderer(device)) {
			mListener.deviceRem(new DeviceItem(device));
		}
	}

	private boolean isRenderer(Device device) {
		return device.findService(new UDAServiceType("AVTransport")) != null;
	}
}
