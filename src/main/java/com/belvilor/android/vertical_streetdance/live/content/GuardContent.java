/*
 * Guard and chat list response read by Gson, with two card lists, a first card and paging
 * positions.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.util.List;

/**
 * 守护，陪聊列表Content
 *
 */
public class GuardContent extends DataContent{
	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public List<CardContent.Card> notCards;
	@Expose
	public CardContent.Card firstCard;
	/**
	 * The -2 default stays when the response omits the field, so it can be told apart from 0.
	 */
	@Expose
	public int last_pos = -2;
	@Expose
	public int first_pos = -2;
}
