/*
 * One snap exposure event, stored until it is sent and keyed by snap, page and an int hash. cid
 * and ctag are stored but take no part in the key.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 趣点曝光 Event model.
 */
public class LquDianEvent implements Serializable {

    public String id;
    public String qudianId;
    public String cid;
    public String ctag;
    public String refer;
    public String referCid;
    public String query;
    public long rseq;//标识某一个搜索session
    public int position;
    public int isSend;

    public LquDianEvent() {
    }

    /**
     * The id is qudianId + refer + hashCode with no separator; cid and ctag do not affect it.
     */
    public LquDianEvent(String qudianId, String cid, String ctag, int hashCode, String refer) {
        // For example, "q9", refer "home" and hashCode 4 give "q9home4". Events that differ only
        // in cid or ctag get the same id.
        this.id = qudianId + refer + hashCode;
        this.qudianId = qudianId;
        this.cid = cid;
        this.ctag = ctag;
        // The constructor takes no rseq, so rseq stays 0 unless it is set afterwards; referCid and
        // query also stay null.
        this.refer = refer;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
