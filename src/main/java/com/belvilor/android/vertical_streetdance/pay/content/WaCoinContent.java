/*
 * Gson response listing the WaDeal products that can be bought, with activityMsg holding the
 * accompanying activity text.
 */
package com.belvilor.android.vertical_streetdance.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.WaDeal;

import java.util.List;

public class WaCoinContent extends DataContent {

	@Expose
	public List<WaDeal> productList;
	
	/**
	 * 活动文案
	 */
	@Expose
	public String activityMsg;
}
