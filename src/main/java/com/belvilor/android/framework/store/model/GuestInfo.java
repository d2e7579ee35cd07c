/*
 * Holds one live-room guest record that Gson fills, with display data, spent amounts and a
 * signature string.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 直播嘉宾
 */
public class GuestInfo implements Serializable {
    @Expose
    public String id;//加入直播间返回的uid
    @Expose
    public String nickName;
    @Expose
    public String picAddress;
    @Expose
    public long payAmount;
    @Expose
    public int wacoin;
    @Expose
    public String tlsSig;
    @Expose
    public long wadiamond;
    private static final long serialVersionUID = -1227939717518142102L;

}
