/*
 * Plain Serializable holder of seven Gson-exposed strings: content and line values each split into
 * left, mid and right parts, plus a font. There is no constructor, so all of them start null.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class JoinEffect implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String contentLeft;
    @Expose
    public String contentMid;
    @Expose
    public String contentRight;
    @Expose
    public String font;
    @Expose
    public String lineLeft;
    @Expose
    public String lineMid;
    @Expose
    public String lineRight;
}
