/*
 * Serializable model with two Gson-exposed strings, name and pic; its serialVersionUID has the
 * same value as HotKey's.
 */
package com.belvilor.android.vertical_streetdance.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Site implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String name;

	@Expose
	public String pic;

}
