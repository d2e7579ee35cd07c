/*
 * Holds the Gson-mapped reply for a person's profile page, on top of the fields it inherits from
 * AdDataContent. It carries the user, two card lists with a dynamics total, top users, photo album
 * entries, a video count, a messaging flag, a live record and a paging position.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.content.AdDataContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;

import java.util.List;

public class PersonInfoContent extends AdDataContent {

	@Expose
	public boolean success;
	@Expose
	public Anchor user;
	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public int dynamicTotal;
	@Expose
	public List<CardContent.Card> dynamics;
	@Expose
	public List<Anchor> topUsers;
	@Expose
	public List<PhotoAlbum> photoAlbum;
	@Expose
	public int pgcVideoCount;
	@Expose
	public boolean sendImAble;
	@Expose
	public Live live;
	@Expose
	public int last_pos;
}
