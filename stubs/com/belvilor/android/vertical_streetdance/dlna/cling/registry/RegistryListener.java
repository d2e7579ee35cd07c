// Stand-in for the Cling UPnP stack: told when the registry gains or loses a device.
package com.belvilor.android.vertical_streetdance.dlna.cling.registry;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;

/**
 * Cling's separates remote and local devices.
 */
public interface RegistryListener {

    void deviceAdded(Registry registry, Device device);

    void deviceRemoved(Registry registry, Device device);
}
