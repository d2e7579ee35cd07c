/*
 * One deal read by Gson, with id, name and sales as strings and the price as a double.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaDeal implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public double price;
	@Expose
	public String sales;
}
