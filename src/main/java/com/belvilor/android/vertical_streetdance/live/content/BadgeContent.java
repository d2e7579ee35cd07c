/*
 * Badge list response read by Gson, holding a chat badge and two badge lists.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;

import java.util.List;

/**
 * Badge列表接口返回数据
 *
 */
public class BadgeContent extends DataContent {
    @Expose
    public boolean success;

    /**
     * A single badge apart from the two lists.
     */
    @Expose
    public Badge chatBigBadge;

    @Expose
    public String msg;

    //当前才用的Badge
    @Expose
    public List<Badge> disBigBadges;
    //所有Badge
    @Expose
    public List<Badge> allBigBadges;

}
