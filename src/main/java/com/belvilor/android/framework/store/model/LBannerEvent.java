/*
 * Records one banner-list exposure or click event. The id is either a string concatenation or,
 * when the event is restored, a value passed in. isSend is stored beside the rest of the data.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 搜索 Event model.
 */
public class LBannerEvent implements Serializable {

    public String id;
    public String refer;
    public String opid;
    public int isSend;
    public String qdid;
    public int position;
    public String type;//视频, 糗点
    public long rseq;//标识某一个搜索session
    public String referCid;

    public LBannerEvent() {
    }

    /**
     * id is just the three strings joined together. For example, hashCode "12", opid "op" and
     * refer "home" give "12ophome". The opid field itself stays null, and so do qdid, type and
     * referCid.
     */
    public LBannerEvent(String hashCode, String opid, String refer, long rseq) {
        this.id = hashCode + opid + refer;
        this.refer = refer;
        this.rseq = rseq;
    }

    /**
     * Sets every field from the given values. The refer_cid parameter goes to referCid.
     */
    public LBannerEvent(String id, String opid, String qdid, String refer, long rseq, int position, int isSend, String type, String refer_cid) {
        super();
        this.id = id;
        this.opid = opid;
        this.qdid = qdid;
        this.refer = refer;
        this.position = position;
        this.isSend = isSend;
        this.type = type;
        this.rseq = rseq;
        referCid = refer_cid;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
