// Stand-in for the Cling UPnP stack: the control point. The "network" is NETWORK, empty unless a test adds a
// renderer; search() puts what is there into the registry, and execute() runs an action against it.
package com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;
import com.belvilor.android.vertical_streetdance.dlna.cling.registry.Registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {

    /** Devices reachable on the stand-in network. */
    public static final List<Device> NETWORK = new CopyOnWriteArrayList<Device>();

    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public void search() {
        for (Device device : NETWORK) {
            registry.addDevice(device);
        }
    }

    /** Runs the action at once; the callback hears success or failure before this returns. */
    public void execute(ActionCallback callback) {
        // Cling instead hands the callback to its executor and returns a Future at once.
        callback.setControlPoint(this);
        callback.run();
    }
}
