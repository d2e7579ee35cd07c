/*
 * One feedback session summary from the server: the opening message, the presets the user picked,
 * and how many replies are unread.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A feedback session: the user's first message and the replies it got.
 */
public class FbMessageSession implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String sessId;

    /**
     * A long here, while Feedback.messageId is a String, so moving a value between the two classes
     * needs a conversion.
     */
    @Expose
    public long messageId;

    @Expose
    public String message;

    /** The preset answers the user picked, shown under the message. */
    @Expose
    public String selectedPresets;

    @Expose
    public long createTime;

    /** Replies not read yet. */
    @Expose
    public int newCount;

    @Expose
    public int type;
}
