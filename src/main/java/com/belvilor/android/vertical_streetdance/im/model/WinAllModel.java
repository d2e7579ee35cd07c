/*
 * Serializable record with Gson-exposed fields: lotteryWadiamond and status as ints, and gId and
 * html5Url as strings. They default to zero or null.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WinAllModel implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public int lotteryWadiamond;
    @Expose
    public String gId;
    @Expose
    public String html5Url;
    @Expose
    public int status;
}
