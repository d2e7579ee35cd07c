/*
 * One article exposure event, stored until it is sent, with an id built from the article, the page
 * and an int hash.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 文章曝光 Event model.
 */
public class LarticleEvent implements Serializable {

    public String id;
    public String articleId;
    public String refer;
    public long rseq;//标识某一个搜索session
    public int position;
    public int isSend;
    public String ctag;

    public LarticleEvent() {
    }

    /**
     * The id is articleId + refer + hashCode with no separator.
     */
    public LarticleEvent(String articleId, int hashCode, String refer, long rseq) {
        // For example, articleId "a7", refer "feed" and hashCode 42 give "a7feed42"; position,
        // isSend and ctag stay at their defaults.
        this.id = articleId + refer + hashCode;
        this.articleId = articleId;
        this.refer = refer;
        this.rseq = rseq;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
