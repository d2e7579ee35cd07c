// Stand-in for the Cling UPnP stack: a registry listener that ignores everything; override what is needed.
package com.belvilor.android.vertical_streetdance.dlna.cling.registry;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;

/**
 * Cling's routes remote and local callbacks here.
 */
public class DefaultRegistryListener implements RegistryListener {

    @Override
    public void deviceAdded(Registry registry, Device device) {
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
    }
}
