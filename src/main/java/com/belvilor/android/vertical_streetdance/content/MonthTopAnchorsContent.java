/*
 * Response model for a monthly anchor ranking: success, the Anchor list and a msg.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class MonthTopAnchorsContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public List<Anchor> anchors;

    @Expose
    public String msg;

}
