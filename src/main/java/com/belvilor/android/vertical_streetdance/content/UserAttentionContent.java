/*
 * Gson result holding firstSeq and lastSeq strings, a Topic list, and cards typed as CardContent's
 * nested Card class.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class UserAttentionContent extends DataContent{
	
	@Expose
	public String firstSeq;
	@Expose
	public String lastSeq;
	@Expose
	public List<Topic> topics;
	@Expose
	public List<CardContent.Card> cards;
}
