/*
 * Data holder for a private-message response that carries a success flag and two integer counts
 * set by Gson.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ImPrivateMsgContent extends DataContent{
	@Expose
	public boolean success;
	@Expose
	public int wadiamond;
	@Expose
	public int applyCount;
}
