/*
 * Serializable, Gson-annotated description of one character: user id, nickname, role show id and
 * the array of dress ids it wears.
 */
package com.belvilor.android.vertical_streetdance.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 挖趣秀角色类
 */

public class WaquXiuRole implements Serializable {
    private static final long serialVersionUID = 2055321063521756310L;
    @Expose
    public String uid;//用户唯一标识
    @Expose
    public String nickName;//用户昵称
    @Expose
    public String roleXiuId;//角色秀id
    @Expose
    public int[] dressIds;//patternDresserShow的id数组
}
