/*
 * Groups the lists returned with a history response: HisVideo entries, cards, topics and
 * rootTopics, with an int last_pos.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class HistoryContent extends DataContent {

    @Expose
    public int last_pos;

    @Expose
    public List<HisVideo> videos;

    /**
     * Uses the Card type nested in CardContent, the same card shape other responses here carry.
     */
    @Expose
    public List<CardContent.Card> cards;

    @Expose
    public List<Topic> topics;

    @Expose
    public List<Topic> rootTopics;

}
