/*
 * Exposes one UPnP service stack and, through separate accessors, its configuration, control point
 * and registry, so Android clients reach each part through a single handle.
 */
package com.belvilor.android.vertical_streetdance.dlna.cling.android;

import com.belvilor.android.vertical_streetdance.dlna.cling.UpnpService;
import com.belvilor.android.vertical_streetdance.dlna.cling.UpnpServiceConfiguration;
import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.vertical_streetdance.dlna.cling.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    ControlPoint getControlPoint();

    Registry getRegistry();

}
