// Stand-in for the Cling UPnP stack: one call of a named action on a service, with its input and output values.
package com.belvilor.android.vertical_streetdance.dlna.cling.model.action;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

public class ActionInvocation {

    private final Service service;
    private final String actionName;
    private final Map<String, Object> inputs = new HashMap<String, Object>();

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public void setInput(String name, Object value) {
        inputs.put(name, value);
    }

    public Map<String, Object> getInputs() {
        return inputs;
    }

    /** The device's answer: the value it holds under that name, or null. */
    public Object getOutput(String name) {
        // Outputs come from the service's shared values, so every invocation on that service sees
        // the same outputs; Cling keeps them per invocation.
        return service.getValues().get(name);
    }
}
