/*
 * Serializable, Gson-annotated holder of the default stand, welcome and lie action ids, together
 * with the anchor's role and the viewer's own role.
 */
package com.belvilor.android.vertical_streetdance.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 挖趣秀默认配置信息
 */

public class WaquXiuDefaultInfo implements Serializable {

    private static final long serialVersionUID = 2055321063521756310L;
    @Expose
    public String standActionId;//站立动作
    @Expose
    public String welcomeActionId;//欢迎动作
    @Expose
    public String lieActionId;//躺下动作
    @Expose
    public WaquXiuRole anchorRole;//主播
    @Expose
    public WaquXiuRole myRole;//自己
}
