/*
 * DataContent subclass holding the user's wadiamond balance as a long; ImExtUserInfo.asset carries
 * it.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ImAsset extends DataContent {
	//用户钻石余额
	@Expose
	public long wadiamond;

}
