// Stand-in for the Cling UPnP stack: a service of a device; its values are the device's state (what it was
// last told, or what a test set).
package com.belvilor.android.vertical_streetdance.dlna.cling.model.meta;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceId;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Service {

    private final ServiceType serviceType;
    private final ServiceId serviceId;
    /**
     * Cling's Service has no such map; it declares state variables instead.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
    Device device;

    public Service(ServiceType serviceType, ServiceId serviceId) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
