/*
 * Gson-exposed id and colour pair for a chat bubble; getCustomExtElemInLive copies backgroudColor
 * and charColor into outgoing JSON.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ChatEffect implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;

	@Expose
	public String backgroudColor;
	
	@Expose
	public String charColor;
}
