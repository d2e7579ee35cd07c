/*
 * One exposure event for a post, stored until it is sent and keyed by post, page and an int hash.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 动态曝光 Event model.
 */
public class LddEvent implements Serializable {

    public String id;
    public String trId;
    public String refer;
    public long rseq;//标识某一个搜索session
    public int position;
    public int isSend;
    public String ctag;
    public String uid;

    public LddEvent() {
    }

    /**
     * The id is trId + refer + hashCode with no separator.
     */
    public LddEvent(String trId, int hashCode, String refer, long rseq) {
        // For example, trId "t3", refer "feed" and hashCode 11 give "t3feed11"; ctag and uid are
        // left null and must be set afterwards.
        this.id = trId + refer + hashCode;
        this.trId = trId;
        this.refer = refer;
        this.rseq = rseq;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
