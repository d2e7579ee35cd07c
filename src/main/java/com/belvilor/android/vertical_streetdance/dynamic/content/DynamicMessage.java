/*
 * Describes one dynamic entry as public Gson-exposed fields: text, picture fields, user and record
 * ids, nickname, a numeric creation time and two type strings. Being Serializable, it can pass
 * through Java serialization.
 */
package com.belvilor.android.vertical_streetdance.dynamic.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DynamicMessage implements Serializable{
    @Expose
    public String context;
    @Expose
    public String pic;
    @Expose
    public String picAddress;
    @Expose
    public String uid;
    @Expose
    public long createTime;
    @Expose
    public String rid;
    @Expose
    public String nickName;
    @Expose
    public String type;
    @Expose
    public String trendType;
}
