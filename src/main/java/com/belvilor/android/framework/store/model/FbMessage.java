/*
 * One message in a feedback session, as parsed from the server.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One message of a feedback session.
 */
public class FbMessage implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public Long id;

    @Expose
    public String message;

    /** 1 for a message the user sent, otherwise a reply. */
    @Expose
    public int owner;

    @Expose
    public long createTime;
}
