/*
 * Response model for a zuanzuanle round query: a success flag, the current ZuanzuanLe round, the
 * user's int join status and a msg string.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.ZuanzuanLe;

public class GameContent extends DataContent {

    /**
     * 请求状态
     */
    @Expose
    public boolean success;

    /**
     * 踩钻乐期数信息
     */
    @Expose
    public ZuanzuanLe zuanzuanle;

    /**
     * 当前用户是否加入 0：未加入 1：已加入
     */
    @Expose
    public int zzlJoinStatus;

    /**
     * 成功返回汇
     */
    @Expose
    public String msg;

}
