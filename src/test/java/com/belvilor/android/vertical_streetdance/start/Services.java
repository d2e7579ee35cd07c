/*
 * Two shadows change the service lifecycle that tests see. SelfStopping rewrites ActivityManager's
 * running list when a service stops itself, dropping the entries of its class. Binding keeps two
 * maps per context: bound, one created ServiceController per component, and connections, the
 * component each connection is bound to. bindService creates the service and registers its binder
 * before Robolectric's own binding delivers it, and unbindService destroys the controller once no
 * connection to it remains.
 */
package com.belvilor.android.vertical_streetdance.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Services as Android runs them. A service that stops itself is off the running list at once, as the system drops
 * its record in stopSelf (AppHost destroys it on its next pass). A bound service is created when it is first bound,
 * its binder goes to each connection (on the main looper, as on a device), and it is destroyed when its last
 * connection is unbound. Robolectric's own shadows keep a stopped service listed and hand a connection no binder.
 */
public final class Services {

    @Implements(Service.class)
    public static class SelfStopping extends ShadowService {
        @RealObject
        private Service service;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            // The list is copied because entries must be removed from it; Integer.MAX_VALUE asks
            // for every running entry.
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
            // Entries are matched by class name, so if two listed entries share this service's
            // class, both are removed.
            running.removeIf(info -> info.service.getClassName().equals(service.getClass().getName()));
            shadowOf(am).setServices(running);
        }
    }

    @Implements(className = "android.app.ContextImpl")
    public static class Binding extends ShadowContextImpl {
        /**
         * Both maps belong to this context's shadow, so bindings made through another context are
         * tracked apart.
         */
        private final Map<ComponentName, ServiceController<? extends Service>> bound = new HashMap<>();
        private final Map<ServiceConnection, ComponentName> connections = new HashMap<>();

        @Implementation
        @Override
        @SuppressWarnings("unchecked")
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ComponentName name = intent.getComponent();
            // An intent without an explicit component, or a connection that is already bound,
            // skips this setup and goes straight to Robolectric's binding.
            if (name != null && !connections.containsKey(connection)) {
                ServiceController<? extends Service> s = bound.get(name);
                try {
                    // The service is created once per component; a second connection reuses it,
                    // though onBind runs again for that connection.
                    if (s == null) bound.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create());
                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded binds nothing and reports failure.
                    return false;
                }
                connections.put(connection, name);
                // Registering the binder for this intent lets super.bindService hand it to the
                // connection on the main looper.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, s.get().onBind(intent));
            }
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            super.unbindService(connection);
            ComponentName name = connections.remove(connection);
            // The service is torn down only when its last connection is gone; with two
            // connections, one unbind keeps it created.
            if (name != null && !connections.containsValue(name)) {
                // unbind drives the service's onUnbind and destroy drives its onDestroy through
                // the controller.
                bound.remove(name).unbind().destroy();
            }
        }
    }

    private Services() {
    }
}
