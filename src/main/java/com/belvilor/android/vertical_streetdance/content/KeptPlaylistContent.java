/*
 * Collects several PlayList lists told apart by their JSON keys, with topics, cards, FavPids
 * entries, a suggestQuery string, and the counters last_pos, hot_last_pos and total.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class KeptPlaylistContent extends DataContent {

	/**
	 * Filled from the JSON key qudans, not from playlists.
	 */
	@Expose
	@SerializedName(value = "qudans")
	public List<PlayList> playlists;

	@Expose
	public List<Topic> topics;

	@Expose
	public List<CardContent.Card> cards;

	@Expose
	public List<FavPids> data;

	@Expose
	public int last_pos;

	@Expose
	public int hot_last_pos;

	@Expose
	public int total;

	@Expose
	public String suggestQuery;

	@Expose
    public List<PlayList> pgc_qudans;

	@Expose
	public List<PlayList> liveQudans;

	@Expose
	public List<PlayList> hotQudans;

	@Expose
	public List<PlayList> relatedQudans;

	public class FavPids {
		@Expose
		public String name;
		public String cid;
	}
}
