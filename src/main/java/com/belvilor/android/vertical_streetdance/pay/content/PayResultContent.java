/*
 * Gson response describing a finished payment: a success flag, the order id, diamond and coin
 * counts, and a level.
 */
package com.belvilor.android.vertical_streetdance.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class PayResultContent extends DataContent {

	@Expose
	public boolean paySuccess;

	@Expose
	public long wadiamond;

	@Expose
	public int waCoinCount;
	
	@Expose
	public String orderId;
	
	@Expose
	public int level;
}
