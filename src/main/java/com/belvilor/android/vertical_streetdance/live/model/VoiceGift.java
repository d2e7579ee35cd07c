/*
 * Holds a voice gift's long maxTime and its wadiamond value, both read by Gson and 0 when absent.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VoiceGift implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public long maxTime;
	@Expose
	public int wadiamond;
}
