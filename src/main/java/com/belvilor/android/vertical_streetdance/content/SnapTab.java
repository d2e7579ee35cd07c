/*
 * Serializable tab with an id and a display name, mapped by Gson.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SnapTab implements Serializable{
	
	@Expose
	public String tabId;
	@Expose
	public String name;
}
