/*
 * Result of a seat action: success, msg, the affected SeatMember and a showType string.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.SeatMember;

public class OnLineSeatActionContent extends DataContent {

    /**
     * Values for showType; compare with equals, since showType is a parsed String and not one of
     * these instances.
     */
    public static final String TYPE_OFFMIC = "offMic";

    public static final String TYPE_ONMIC = "onMic";

    public static final String TYPE_BAN = "ban";

    public static final String TYPE_UNBAN = "unban";

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public SeatMember info;

    @Expose
    public String showType;
}
