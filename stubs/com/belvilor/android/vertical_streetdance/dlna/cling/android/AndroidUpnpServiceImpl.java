// Stand-in for the Cling UPnP stack: the bound Android service that hands out an AndroidUpnpService.
package com.belvilor.android.vertical_streetdance.dlna.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.vertical_streetdance.dlna.cling.UpnpService;
import com.belvilor.android.vertical_streetdance.dlna.cling.UpnpServiceConfiguration;
import com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint.ControlPoint;
import com.belvilor.android.vertical_streetdance.dlna.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds a service with no network at all. Cling's version builds it from an overridable
        // configuration and joins the local network.
        upnpService = new UpnpService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        public UpnpService get() {
            return upnpService;
        }

        public UpnpServiceConfiguration getConfiguration() {
            return upnpService.getConfiguration();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }
    }
}
