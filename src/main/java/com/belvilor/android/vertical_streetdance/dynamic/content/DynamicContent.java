/*
 * Holds a server reply reduced to a success flag and a message, both marked for Gson mapping.
 */
package com.belvilor.android.vertical_streetdance.dynamic.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class DynamicContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String msg;
}
