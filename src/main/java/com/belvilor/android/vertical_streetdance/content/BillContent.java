/*
 * Holds one page of bill records, with a success flag and a last_pos paging value.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.BillRecord;

import java.util.List;

public class BillContent extends DataContent {
    @Expose
    public boolean success;

    @Expose
    public List<BillRecord> bills;

    @Expose
    public int last_pos;
}
