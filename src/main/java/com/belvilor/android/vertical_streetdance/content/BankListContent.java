/*
 * Holds a reply listing bound banks as a string-to-string map, with a success flag.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.HashMap;

/**
 * 已经绑定的银行列表
 *
 */
public class BankListContent extends DataContent{

	@Expose
	public boolean success;
	@Expose
	public HashMap<String, String> bankArray;
}
