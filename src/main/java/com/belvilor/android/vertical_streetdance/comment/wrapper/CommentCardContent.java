/*
 * Gson response model for a comment screen. Only the @Expose fields are mapped: a success flag and
 * message, one comment card, three card lists (commentInfoList, normal, hot), a DynamicInfo trend
 * and an integer last_pos.
 */
package com.belvilor.android.vertical_streetdance.comment.wrapper;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;

import java.util.List;

public class CommentCardContent extends DataContent {


	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public CardContent.Card commentInfo;
	@Expose
	public List<CardContent.Card> commentInfoList;
	@Expose
	public List<CardContent.Card> normal;
	@Expose
	public List<CardContent.Card> hot;
	@Expose
	public DynamicInfo trend;
	
	@Expose
	public int last_pos;
}
