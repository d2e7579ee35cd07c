/*
 * Gson result for a top-comment request: success flag, message, an int minWadiamond and an
 * ImExtUserInfo read from the key imMsg.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

public class TopCommentContent extends DataContent{
	@Expose
	public ImExtUserInfo imMsg;
	@Expose
	public boolean success;
	@Expose
	public int minWadiamond;
	@Expose
	public String msg;
}
