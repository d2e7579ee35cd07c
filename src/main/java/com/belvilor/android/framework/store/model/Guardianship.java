/*
 * One guardian entry of a live room, parsed from the server, covering both the current guardian
 * and ranking rows. It has no constructor, so every value comes from JSON through the @Expose
 * fields.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 守护 model: the guardian of a live room and the ranking of guardians.
 */
public class Guardianship implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String uid;

    /**
     * A separate id from uid; the class itself never links the two.
     */
    @Expose
    public String guid;

    @Expose
    public String lsid;

    @Expose
    public String nickName;

    @Expose
    public String picAddress;

    /** 守护头像. */
    @Expose
    public String gpicAddress;

    @Expose
    public String declaration;

    @Expose
    public int rank;

    @Expose
    public int wadiamond;

    @Expose
    public int markup;

    /** Whether this is the current guardian. */
    @Expose
    public boolean current;
}
