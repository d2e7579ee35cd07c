// Stand-in for the Cling UPnP stack: base of the control callbacks. A device on the network answers with
// success (it keeps the inputs as its state, Play, Pause and Stop set its CurrentTransportState, and a Seek
// sets its position, RelTime, to the Seek's target; outputs read that state); otherwise the callback hears failure.
package com.belvilor.android.vertical_streetdance.dlna.cling.controlpoint;

import com.belvilor.android.vertical_streetdance.dlna.cling.model.action.ActionInvocation;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.message.UpnpResponse;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;

public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    protected ActionCallback(ActionInvocation actionInvocation) {
        this(actionInvocation, null);
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * Runs on the caller's thread and sends nothing; in Cling, run() sends the action to the
     * device and waits for its reply.
     */
    @Override
    public void run() {
        Device device = actionInvocation.getService().getDevice();
        if (device != null && ControlPoint.NETWORK.contains(device)) {
            actionInvocation.getService().getValues().putAll(actionInvocation.getInputs());
            String action = actionInvocation.getActionName();
            if (action.equals("Play") || action.equals("Pause") || action.equals("Stop")) {
                String state = action.equals("Play") ? "PLAYING" : action.equals("Pause") ? "PAUSED_PLAYBACK" : "STOPPED";
                actionInvocation.getService().getValues().put("CurrentTransportState", state);
            }
            if (action.equals("Seek")) {
                actionInvocation.getService().getValues().put("RelTime", actionInvocation.getInputs().get("Target"));
            }
            success(actionInvocation);
        } else {
            // Every failure carries this same 404 status and message, whatever the cause; Cling
            // reports the actual error.
            failure(actionInvocation, new UpnpResponse(404, "Not Found"), "Device not reachable");
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
