// Stand-in for the Cling UPnP stack: the status a device answered a failed action with.
package com.belvilor.android.vertical_streetdance.dlna.cling.model.message;

public class UpnpResponse {

    private final int statusCode;
    private final String statusMessage;

    /**
     * There are no getters, unlike Cling's, so callbacks cannot read these.
     */
    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
}
