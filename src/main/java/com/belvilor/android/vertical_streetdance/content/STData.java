/*
 * Wraps an int code and an STSData payload from a response.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.STSData;

public class STData extends DataContent {

    @Expose
    public int code;

    @Expose
    public STSData data;
}
