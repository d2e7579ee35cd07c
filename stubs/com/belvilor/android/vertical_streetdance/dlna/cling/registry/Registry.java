// Stand-in for the Cling UPnP stack: the devices found so far; listeners hear each one added or removed.
package com.belvilor.android.vertical_streetdance.dlna.cling.registry;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class Registry {

    private final Set<RegistryListener> listeners = new CopyOnWriteArraySet<RegistryListener>();
    private final CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<Device>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public void addDevice(Device device) {
        if (devices.addIfAbsent(device)) {
            for (RegistryListener listener : listeners) {
                listener.deviceAdded(this, device);
            }
        }
    }

    public void removeDevice(Device device) {
        if (devices.remove(device)) {
            for (RegistryListener listener : listeners) {
                listener.deviceRemoved(this, device);
            }
        }
    }

    public void removeAllRemoteDevices() {
        // Removes every device, local ones too; Cling's removes only remote devices.
        for (Device device : devices) {
            removeDevice(device);
        }
    }

    /** Nothing is ever paused in the stand-in. */
    public void resume() {
    }

    public void shutdown() {
        // Listeners hear nothing here; Cling's shutdown notifies them.
        devices.clear();
    }
}
