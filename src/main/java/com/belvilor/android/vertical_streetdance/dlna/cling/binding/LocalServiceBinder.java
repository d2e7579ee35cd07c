/*
 * Defines how local service metadata is built from a service class. The five-argument overload
 * also takes an explicit service id and type plus the string-convertible type settings, and both
 * overloads report failures as LocalServiceBindingException.
 */
package com.belvilor.android.vertical_streetdance.dlna.cling.binding;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.LocalService;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceId;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.ServiceType;

/**
 * Creates local service metadata from a service class.
 */
public interface LocalServiceBinder {

    public LocalService read(Class<?> serviceClass) throws LocalServiceBindingException;

    public LocalService read(Class<?> serviceClass,
                             ServiceId serviceId,
                             ServiceType serviceType,
                             boolean stringConvertibleTypes,
                             Class[] stringConvertibleTypeClasses) throws LocalServiceBindingException;
}
