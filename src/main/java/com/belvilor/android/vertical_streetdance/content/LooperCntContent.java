/*
 * Polled counters: comment and praise counts, the delay before the next poll as a long, and a tip
 * shown on forced logout.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class LooperCntContent extends DataContent {

    @Expose
    public int commentCount;

    @Expose
    public int praiseCount;

    @Expose
    public long nextPollInterval;

    /**
     * 强制下线需要提示的信息
     */
    @Expose
    public String forceLogoutTip;

}
