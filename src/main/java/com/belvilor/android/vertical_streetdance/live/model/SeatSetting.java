/*
 * Seat price settings read by Gson: the wadiamond bounds and current value, with a float
 * changeStep and an int changeDiff.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatSetting implements Serializable {
	@Expose
	public int minWadiamond;
	@Expose
	public int maxWadiamond;
	@Expose
	public float changeStep;
	@Expose
	public int currentWadiamond;
	@Expose
	public int changeDiff;
}
