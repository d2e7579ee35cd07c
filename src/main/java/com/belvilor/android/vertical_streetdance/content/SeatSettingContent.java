/*
 * Result of a seat setting call: success, msg and the single SeatSetting.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.SeatSetting;

public class SeatSettingContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public SeatSetting single;
}
