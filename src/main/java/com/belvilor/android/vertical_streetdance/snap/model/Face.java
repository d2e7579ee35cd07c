/*
 * Serializable holder for a face record (id, name, picture and two long positions), with every
 * field marked @Expose for Gson.
 */
package com.belvilor.android.vertical_streetdance.snap.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Face implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String faceId;
	@Expose
	public String name;
	@Expose
	public long start;
	@Expose
	public String pic;
	@Expose
	public long startPos;
}
