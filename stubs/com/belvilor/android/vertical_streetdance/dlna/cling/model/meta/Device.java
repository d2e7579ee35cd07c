// Stand-in for the Cling UPnP stack: a device (renderer) with a name and its services.
package com.belvilor.android.vertical_streetdance.dlna.cling.model.meta;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceType;

public class Device {

    private final String udn;
    private final String friendlyName;
    private final Service[] services;

    public Device(String udn, String friendlyName, Service... services) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.services = services;
        for (Service service : services) {
            service.device = this;
        }
    }

    public String getUdn() {
        return udn;
    }

    public String getDisplayString() {
        return friendlyName != null ? friendlyName : udn;
    }

    /** The first service of that type in the same or a later version, or null. */
    public Service findService(ServiceType serviceType) {
        // Searches only this device's own services; Cling's findService also searches embedded
        // devices.
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
