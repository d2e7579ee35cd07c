/*
 * Gson-serialised settings for a small-window ad: the close-button flag and the cycle value.
 */
package com.belvilor.android.vertical_streetdance.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaquSmallWindowAdConfig implements Serializable{
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public boolean showClose;
	@Expose
	public int cycle;
}
