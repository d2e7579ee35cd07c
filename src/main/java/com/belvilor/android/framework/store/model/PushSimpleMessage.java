/*
 * One push that has already been received, stored so that a later push carrying the same pushId
 * can be recognised.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A push already received, kept so that the same pushId is shown once.
 */
public class PushSimpleMessage implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String pushId;

    public int pushSource;

    /** When it was received. */
    public long time;

    public PushSimpleMessage() {
    }

    /**
     * Assigns all three fields; the no-arg constructor leaves pushId null and pushSource and time
     * at 0.
     */
    public PushSimpleMessage(String pushId, int pushSource, long time) {
        this.pushId = pushId;
        this.pushSource = pushSource;
        this.time = time;
    }
}
