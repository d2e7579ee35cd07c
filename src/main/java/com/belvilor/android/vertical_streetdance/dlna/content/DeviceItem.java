package com.belvilor.android.vertical_streetdance.dlna.content;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;

/**
 * One renderer in the device list. Two items are equal when they wrap the same device (same UDN),
 * and the list shows the device's display name.
 */
public class DeviceItem {

	private Device mDevice;

	public DeviceItem(Device device) {
		this.mDevice = device;
	}

	public Device getDevice() {
		return mDevice;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceItem && mDevice.getUdn().equals(((DeviceItem) o).mDevice.getUdn());
	}

	@Override
	public int hashCode() {
		return mDevice.getUdn().hashCode();
	}

	@Override
	public String toString() {
		return mDevice.getDisplayString();
	}
}
