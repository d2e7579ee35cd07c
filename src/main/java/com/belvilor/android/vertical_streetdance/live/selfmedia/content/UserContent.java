/*
 * Gson-mapped reply that carries a user, their cards and topics, a live record and a paging
 * position. Unlike PersonInfoContent, it extends DataContent directly rather than going through
 * AdDataContent.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.util.List;

public class UserContent extends DataContent {

	@Expose
	public Anchor user;
	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public List<Topic> topics;
	@Expose
	public int last_pos;
	@Expose
	public Live live;
}
