/*
 * One card exposure event, stored until it is sent, keyed by card type, page and an int hash.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 卡片曝光 Event model.
 */
public class LcwEvent implements Serializable {

    public String id;
    public String ct;//卡片类型
    public String refer;
    public long rseq;//标识某一个搜索session
    public int position;
    public int isSend;
    public String otherinfo;

    public LcwEvent() {
    }

    /**
     * The id is ct + refer + hashCode with no separator.
     */
    public LcwEvent(String ct, int hashCode, String refer, long rseq) {
        // For example, ct "big", refer "home" and hashCode 5 give "bighome5"; a null ct or refer
        // becomes "null" inside the id.
        this.id = ct + refer + hashCode;
        this.ct = ct;
        this.refer = refer;
        this.rseq = rseq;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
