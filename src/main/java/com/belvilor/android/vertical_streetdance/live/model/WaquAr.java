/*
 * Describes one AR gift resource: Gson reads its ids, download URL and version, while path has no
 * @Expose and stays null until assigned.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * ar 礼物
 *
 */
public class WaquAr implements Serializable {
	private static final long serialVersionUID = 854779596099925813L;
	@Expose
	public String arId;
	@Expose
	public String giftId;
	@Expose
	public String downloadUrl;
	@Expose
	public String version;
	public String path;
}
