/*
 * Page of videos in one playlist, on top of AbstractPlayCardContent: the PlayList read from key
 * qudan, ScanVideo items, cards and topics, a window given by start_pos, last_pos and total, like
 * flags, and a flow ad Page.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaylistVideosContent extends AbstractPlayCardContent implements Serializable {

    /**
     * Fixed so serialized copies survive compatible edits.
     */
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    @SerializedName("qudan")
    public PlayList playlist;

    @Expose
    public ArrayList<ScanVideo> videos;

    @Expose
    public String query;

    @Expose
    public List<CardContent.Card> cards;

    @Expose
    public List<Topic> topics;

    @Expose
    public int total;

    @Expose
    public int start_pos;

    @Expose
    public int last_pos;

    @Expose
    public boolean isLike;

    @Expose
    public boolean isLikeAble;

    @Expose
    public BaseAdConfigContent.Page flowPage;
}
