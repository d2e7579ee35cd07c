/*
 * Holds a recommended Anchor, a list of CardContent cards and an int last_pos.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class RecomLiveContent extends DataContent {

    @Expose
    public int last_pos;

    @Expose
    public Anchor anchor;

    @Expose
    public List<CardContent.Card> cards;
}
