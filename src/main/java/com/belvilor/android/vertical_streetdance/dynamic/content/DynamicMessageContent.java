/*
 * A list reply that carries a success flag and a message, the int lastpos returned by the server,
 * and the DynamicMessage entries themselves.
 */
package com.belvilor.android.vertical_streetdance.dynamic.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class DynamicMessageContent extends  DataContent{
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public int lastpos;
    @Expose
    public List<DynamicMessage> dynamics;
}
