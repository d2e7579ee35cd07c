// Stand-in for the Cling UPnP stack: the service configuration; the stand-in has no settings.
package com.belvilor.android.vertical_streetdance.dlna.cling;

public class UpnpServiceConfiguration {
}
