/*
 * Response data read by Gson: a list of anchor cards plus a live entry and a last_pos value.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class AnchorContent extends DataContent {

    @Expose
    public List<AnchorCard> anchors;
    @Expose
    public Live live;
    @Expose
    public int last_pos;

    /**
     * One card: a ct string with the anchor and its live entry.
     */
    public static class AnchorCard {

        @Expose
        public String ct;

        @Expose
        public Anchor anchor;

        @Expose
        public Live live;
    }

}
