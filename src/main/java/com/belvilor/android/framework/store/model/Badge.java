/*
 * A badge as sent by the server; the @Expose marks mean that a Gson instance built to exclude
 * unannotated fields reads and writes every field here except serialVersionUID.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 徽章 model.
 */
public class Badge implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String badgeId;

    @Expose
    public String name;

    /** Small picture shown next to the user's name. */
    @Expose
    public String pic;

    @Expose
    public String bigPic;

    @Expose
    public String remark;

    /** Expiry time; a negative value means the badge never expires. */
    @Expose
    public long endTime;

    /** Whether the user wears this badge now. */
    @Expose
    public boolean isCurrentOn;
}
