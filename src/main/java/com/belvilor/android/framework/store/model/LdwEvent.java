/*
 * Records one video event with its source page, position, search query and offline capability
 * flags. Three constructors build a new keyed event from different sets of context. A no-argument
 * constructor, an id-only constructor and a full constructor cover restored records.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 搜索 Event model.
 */
public class LdwEvent implements Serializable {

    public String id;
    public String wid;
    public String refer;
    public String referWid;
    public String referCid;
    public int position;
    public String cid;
    public int isSend;
    public long rseq;//标识某一个搜索session
    public String ctag;

    public String query;
    public String otherInfo;
    public int offlineable;//可离线缓存否
    public int keepable;//可长期离线否
    public int autoOffline;//自动离线否

    public LdwEvent() {
    }

    public LdwEvent(String id) {
        this.id = id;
    }

    /**
     * id is wid + refer + hashCode. cid and ctag are stored but not part of the id, so events for
     * the same wid, refer and number but different cid share one id.
     */
    public LdwEvent(String wid, String cid, String ctag, int hashCode, String refer) {
        super();
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.refer = refer;
        this.id = wid + refer + hashCode;
    }

    /**
     * Same id rule as the constructor above, also recording the video that led here in referWid.
     */
    public LdwEvent(String wid, String cid, String ctag, int hashCode, String refer, String refer_wid) {
        super();
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.refer = refer;
        this.referWid = refer_wid;
        this.id = wid + refer + hashCode;
    }

    /**
     * Unlike the others, query comes before hashCode here. id still uses only wid, refer and the
     * number; for example, "W9", "search" and 3 give "W9search3".
     */
    public LdwEvent(String wid, String cid, String ctag, String query, int hashCode, String refer) {
        super();
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.refer = refer;
        this.query = query;
        this.id = wid + refer + hashCode;
    }

    /**
     * Sets every field. The parameter order puts ctag and refer before cid, so positional String
     * arguments are easy to swap without a compile error.
     */
    public LdwEvent(String id, String wid, String ctag, String refer, String cid, String refer_wid,
                    String refer_cid, long rseq, String query, int isSend, int position, int offlineable,
                    int keepable, int autoOffline, String other_info) {
        super();
        this.id = id;
        this.wid = wid;
        this.ctag = ctag;
        this.refer = refer;
        this.cid = cid;
        this.referWid = refer_wid;
        this.referCid = refer_cid;
        this.rseq = rseq;
        this.query = query;
        this.isSend = isSend;
        this.position = position;
        this.offlineable = offlineable;
        this.keepable = keepable;
        this.autoOffline = autoOffline;
        this.otherInfo = other_info;

    }

    private static final long serialVersionUID = -1227939717518142102L;
}
