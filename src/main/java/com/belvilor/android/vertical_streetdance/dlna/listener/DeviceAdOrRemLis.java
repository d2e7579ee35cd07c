/*
 * Callback pair notifying a listener that a device item was added or removed.
 */
package com.belvilor.android.vertical_streetdance.dlna.listener;

import com.belvilor.android.vertical_streetdance.dlna.content.DeviceItem;

public interface DeviceAdOrRemLis {
	public void deviceAdd(DeviceItem deviceItem);

    public void deviceRem(DeviceItem deviceItem);
}
