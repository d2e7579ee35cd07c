// Stand-in for the Cling UPnP stack: one service holding the configuration, registry and control point; no network.
package com.belvilor.android.vertical_streetdance.dlna.cling;

import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.vertical_streetdance.dlna.cling.registry.Registry;

public class UpnpService {

    private final UpnpServiceConfiguration configuration = new UpnpServiceConfiguration();
    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint(registry);

    public UpnpServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    /**
     * Only the registry is shut down; there is no network router to stop, unlike in Cling.
     */
    public void shutdown() {
        registry.shutdown();
    }
}
