/*
 * Wraps the GuestInfo of a guest user; guest stays null when the response has no guest key.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.GuestInfo;

public class GuestUserContent extends DataContent {

    @Expose
    public GuestInfo guest;
}
