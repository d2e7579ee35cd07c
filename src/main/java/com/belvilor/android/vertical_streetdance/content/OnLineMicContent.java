/*
 * Result of a mic request: success, msg, an ImExtUserInfo message, and an int minWadiamond.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

public class OnLineMicContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public ImExtUserInfo imMsg;

    @Expose
    public String msg;

    @Expose
    public int minWadiamond;

}
