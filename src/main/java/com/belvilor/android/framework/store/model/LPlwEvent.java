/*
 * Records one play-list event, with the request context (cid, ctag, syb, hot, query) and the list
 * of wids shown. A short constructor builds a keyed event; a long one restores a stored record.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 播单集列表 Event model.
 */
public class LPlwEvent implements Serializable {
    public String id;
    public String refer;
    public String plid;
    public int isSend;
    public long rseq;//标识某一个搜索session
    public String referWid;
    public String referCid;
    public int position;
    public String wids;

    public long syb;//请求0-1
    public String cid;//请求的cid
    public String ctag;//请求ctag
    public int hot;//是否缓存
    public String query;//搜索词，如果是搜索视频
    public String otherInfo;

    /**
     * id is plid followed by refer and the number. For example, "P1", "home" and 7 give "P1home7".
     * All other fields stay at their defaults.
     */
    public LPlwEvent(String plid, int hashCode, String refer) {
        super();
        this.plid = plid;
        this.refer = refer;
        this.id = plid + refer + hashCode;
    }

    /**
     * The parameter order does not follow the field order: cid comes before syb, and wids before
     * refer_wid. Callers pass them by position, so a swapped String compiles without error.
     * other_info goes to otherInfo.
     */
    public LPlwEvent(String id, String plid, String refer, String cid, long syb, String wids, String refer_wid, String referCid, long rseq, String query, int isSend, int position, String ctag, int hot, String other_info) {
        super();
        this.id = id;
        this.plid = plid;
        this.refer = refer;
        this.cid = cid;
        this.syb = syb;
        this.wids = wids;
        this.referWid = refer_wid;
        this.referCid = referCid;
        this.rseq = rseq;
        this.query = query;
        this.isSend = isSend;
        this.position = position;
        this.ctag = ctag;
        this.hot = hot;
        this.otherInfo = other_info;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
