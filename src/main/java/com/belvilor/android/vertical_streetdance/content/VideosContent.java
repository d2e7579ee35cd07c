/*
 * Gson result for video lists: a playlist and recommQudan, an advertisement, topic lists, and two
 * ScanVideo lists under the keys data and videos.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;

import java.util.ArrayList;

public class VideosContent extends DataContent{

	@Expose
	public int last_pos;
	@Expose
	public PlayList playlist;
	@Expose
	public PlayList recommQudan;
	@Expose
	public WaquAdvertisement advert;
	/**
	 * Private but Expose-annotated, so Gson still fills it by reflection; other classes read it
	 * only through getRecomTopics.
	 */
	@Expose
	private ArrayList<Topic> recomm_topics;
	@Expose
	public ArrayList<ScanVideo> data;
	@Expose
	public ArrayList<Topic> topics;
	@Expose
	public ArrayList<ScanVideo> videos;
	
	/**
	 * Returns the field's own list, not a copy, so a caller's changes show up here. It is null
	 * when the key was absent.
	 */
	public ArrayList<Topic> getRecomTopics(){
		return recomm_topics;
	}
}
