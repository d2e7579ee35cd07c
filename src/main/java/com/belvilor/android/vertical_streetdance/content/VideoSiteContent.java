/*
 * Gson result carrying success, msg and a list of Site entries.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.model.Site;

import java.util.List;

public class VideoSiteContent extends DataContent {

	@Expose
	public String msg;
	@Expose
	public boolean success;
	@Expose
	public List<Site> dataList;

}
