/*
 * One Gson-exposed x, y float coordinate; ImExtUserInfo carries a list of these as pointList.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DrawPoint implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public float x;
	@Expose
	public float y;
}
