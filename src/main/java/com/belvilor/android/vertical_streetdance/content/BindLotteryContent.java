/*
 * Holds the reply that returns an anchor for the lottery bind page: an int type, a message, a
 * success flag and the Anchor itself.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

/**
 * 从趣点相应弹出主播页面，用来点亮按钮
 *
 */
public class BindLotteryContent extends DataContent{

	@Expose
	public int type;
	@Expose
	public String msg;
	@Expose
	public boolean success;
	@Expose
	public Anchor anchor;
}
