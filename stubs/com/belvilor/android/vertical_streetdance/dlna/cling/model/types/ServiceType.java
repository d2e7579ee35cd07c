// Stand-in for the Cling UPnP stack: a service type (namespace, type, version).
package com.belvilor.android.vertical_streetdance.dlna.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /** Same namespace and type, and at least the version asked for. */
    public boolean implementsVersion(ServiceType that) {
        // A null argument throws here; Cling's implementsVersion returns false.
        return namespace.equals(that.namespace) && type.equals(that.type) && version >= that.version;
    }
}
