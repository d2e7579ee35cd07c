/*
 * Gson result with a boolean result and recomm_topics, a Topic list that stays null when the key
 * is missing.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class TopicLikeContent extends DataContent{

	@Expose
	public List<Topic> recomm_topics;
	@Expose
	public boolean result;
}
