/*
 * A home-page tab as parsed from the server, with two client-only fields that carry no @Expose and
 * so are never filled from JSON. The seven-argument constructor sets only the server fields.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 频道 model, one tab of the home page.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String cid;

    @Expose
    public String name;

    @Expose
    public int ver;

    @Expose
    public int seq;

    /** 1 when subscribed, 0 when not. */
    @Expose
    public int fav;

    @Expose
    public int hot;

    @Expose
    public int init_line;

    /** Fixed tabs built by the app are not editable. */
    public boolean isEditable = true;

    /** Position of the tab in the tab bar. */
    public int indexOfCategoryTab;

    /**
     * Gson uses this no-arg constructor when one exists, so field initializers run and isEditable
     * starts true; the other constructor also leaves isEditable true and indexOfCategoryTab 0.
     */
    public Category() {
    }

    public Category(String cid, String name, int ver, int seq, int fav, int hot, int init_line) {
        this.cid = cid;
        this.name = name;
        this.ver = ver;
        this.seq = seq;
        this.fav = fav;
        this.hot = hot;
        this.init_line = init_line;
    }
}
