/*
 * Serializable, Gson-annotated record of one gift action: its action id and type, plus the roles
 * of the giver and the receiver.
 */
package com.belvilor.android.vertical_streetdance.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 组装送礼请求参数数据
 */

public class WaquXiuImInfo implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String actionId;//扭蛋的actionId
    @Expose
    public int yindexType;//扭蛋的类型
    @Expose
    public WaquXiuRole donateRole;//送礼人角色
    @Expose
    public WaquXiuRole targetRole;//被送人角色

}
