/*
 * Profile response: UserInfo, two PlayList lists qudans and received, topics, last_pos and a
 * lottery page address string.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.List;

public class PgcUserContent extends DataContent {

	@Expose
	public UserInfo userInfo;

	@Expose
	public List<PlayList> qudans;

	@Expose
	public List<PlayList> received;

	@Expose
	public List<Topic> topics;

	@Expose
	public int last_pos;

	@Expose
	public String lotteryHtmlAdress;

}
