// Stand-in for the Cling UPnP stack: a service this app itself would offer.
package com.belvilor.android.vertical_streetdance.dlna.cling.model.meta;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceId;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceType;

/**
 * Unlike Cling's, it takes no actions or state variables.
 */
public class LocalService extends Service {

    public LocalService(ServiceType serviceType, ServiceId serviceId) {
        super(serviceType, serviceId);
    }
}
