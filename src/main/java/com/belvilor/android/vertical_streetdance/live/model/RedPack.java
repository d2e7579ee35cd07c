/*
 * Describes a red packet read by Gson, with its value and count kept as strings.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RedPack implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String redpackId;
	@Expose
	public String redpackValue;
	@Expose
	public String redpackNum;
	@Expose
	public String causeUid;
	@Expose
	public String lsid;
	@Expose
	public String donateType;
	@Expose
	public String donateName;

	public String sendNickName;
}
