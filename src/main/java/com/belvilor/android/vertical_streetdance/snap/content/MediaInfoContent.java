/*
 * Data holder for the media info of one snap: a success flag, the snap and its list, its anchor,
 * source card, topics, upvote and activity flags, an app ad and video info. Every field carries
 * Gson's @Expose mark, so a Gson instance that honours that mark reads and writes each one.
 */
package com.belvilor.android.vertical_streetdance.snap.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.util.List;

public class MediaInfoContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public Snap qudianInfo;
    @Expose
    public Anchor pgc;
    @Expose
    public CardContent.Card sourceVideo;
    @Expose
    public List<Topic> topics;
    @Expose
    public boolean isUpvoted;
    @Expose
    public WaquAdvertisement appAd;
    @Expose
    public Video videoInfo;
    @Expose
    public List<Snap> qudianList;

    @Expose
    public boolean isInActivity;
}
