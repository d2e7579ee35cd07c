// Stand-in for the Cling UPnP stack: a service id (namespace and id).
package com.belvilor.android.vertical_streetdance.dlna.cling.model.types;

/**
 * No equals, unlike Cling's ServiceId.
 */
public class ServiceId {

    private final String namespace;
    private final String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }
}
