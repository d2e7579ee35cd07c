/*
 * Holds one page of FbMessage entries with the current page, the total pages and a hasMore value.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.FbMessage;

import java.util.ArrayList;

public class FbMessageContent extends DataContent {

    @Expose
    public ArrayList<FbMessage> datas;

    @Expose
    public int currentPage;

    @Expose
    public int totalPage;

    /**
     * This is an int, not a boolean, so Gson expects a numeric JSON value here.
     */
    @Expose
    public int hasMore;
}
