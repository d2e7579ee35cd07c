/*
 * Holds a ticket count and a wadiamond value, both read by Gson and 0 when absent.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftTicket implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public int num;
	@Expose
	public int wadiamond;
}
