/*
 * Describes one face item read by Gson: its identity, type, picture and gif, plus int times,
 * randMax and seq that default to 0 if absent.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveFace implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String name;
	@Expose
	public String id;
	@Expose
	public int type;
	@Expose
	public String pic;
	@Expose
	public String gif;
	@Expose
	public int times;
	@Expose
	public int randMax;
	@Expose
	public int seq;
}
