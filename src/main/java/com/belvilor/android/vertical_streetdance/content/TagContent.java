/*
 * Gson result carrying a success flag, a message and an array of tag strings, which is null when
 * the key is absent.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class TagContent extends DataContent{

	@Expose
	public String msg;

	@Expose
	public boolean success;
	
	@Expose
	public String[] tags;
}
