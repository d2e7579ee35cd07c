/*
 * Response data read by Gson: a message, success flag, last_pos and a list of friend entries, each
 * with identity fields, a time, amounts given on agreement and the current wadiamond.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ApplyAttendAnchor extends  DataContent {
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public int last_pos;
    @Expose
    public List<ApplyAttendAnchorContent>  friends;
    /**
     * A non-static inner class, so each entry holds a reference to its enclosing object.
     */
    public class ApplyAttendAnchorContent{
       public @Expose String  uid;
       public @Expose String  nickName;
       public @Expose String  remarks;
       public @Expose String  picAddress;
       /**
        * Kept as a long, unlike the int amounts below.
        */
       public @Expose long time;
        //同意后赠送
       public @Expose int giveWacoin;
       public @Expose int giveWadiamond;
        //现有
       public @Expose int wadiamond;

    }

    @Override
    public String toString() {
        // Prints friends under the label "mApplyAttendAnchorContents"; entries use Object's
        // default toString.
        return "ApplyAttendAnchor{" +
                "msg='" + msg + '\'' +
                ", success=" + success +
                ", last_pos=" + last_pos +
                ", mApplyAttendAnchorContents=" + friends +
                '}';
    }
}
