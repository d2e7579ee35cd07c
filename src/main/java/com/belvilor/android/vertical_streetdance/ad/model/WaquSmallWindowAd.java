/*
 * Gson-serialised small-window ad block: a list of adverts with ids, category ids, the
 * close-button flag and the cycle value.
 */
package com.belvilor.android.vertical_streetdance.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WaquSmallWindowAd implements Serializable{
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String detailId;
	@Expose
	public String ruleId;
	@Expose
	public boolean showClose;
	@Expose
	public List<WaquAdvertisement> ads;
	@Expose
	public List<String> cids;
	@Expose
	public int cycle;
}
