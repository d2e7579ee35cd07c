/*
 * Feedback as the user wrote it, stored on the device before it is sent. It has no @Expose fields
 * and no constructors, so all values are set field by field.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * Feedback kept on the device until the server accepts it. The id is given when it is saved.
 */
public class Feedback implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public long id;

    public String info;

    public String contact;

    public String videoWid;

    public String videoTitle;

    public String videoUrl;

    /** Comma-separated ids of the preset answers picked. */
    public String preInfoIds;

    /**
     * sessId and messageId link a reply to an existing FbMessageSession; messageId is a String
     * here but a long there.
     */
    public String sessId;

    public String messageId;

    public int feedbackType;

    public String pageSource;
}
