// Stand-in for the Cling UPnP stack: a service type in the UPnP forum's namespace.
package com.belvilor.android.vertical_streetdance.dlna.cling.model.types;

public class UDAServiceType extends ServiceType {

    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        super(DEFAULT_NAMESPACE, type, version);
    }
}
