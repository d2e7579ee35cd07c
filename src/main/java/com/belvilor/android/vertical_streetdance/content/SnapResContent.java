/*
 * Gson response holding snap tabs and resource entries; getSnapTabs always hands callers a list to
 * iterate and add to.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnapResContent extends DataContent{
	
	@Expose
	public List<SnapTab> tabs;
	@Expose
	public List<SnapRes> dataList;
	@Expose
	public boolean success;
	@Expose
	public String msg;
	
	
	public List<SnapTab> getSnapTabs() {
		// When CommonUtil.isEmpty reports tabs empty, the field itself is replaced. Items added to
		// the returned list therefore stay in tabs, and later calls return that same list.
		if(CommonUtil.isEmpty(tabs)){
			tabs = new ArrayList<SnapTab>();
		}
		return tabs;
	}
	
	/**
	 * One resource entry: downloadUrl, pic, seq, four float margins and fontColor come from JSON.
	 */
	public class SnapRes implements Serializable{
		@Expose
		public String id;
		@Expose
		public String downloadUrl;
		@Expose
		public String pic;
		@Expose
		public int seq;
		@Expose
		public float marginLeft;
		@Expose
		public float marginTop;
		@Expose
		public float marginRight;
		@Expose
		public float marginBottom;
		@Expose
		public String fontColor;
		
		/**
		 * text and type carry no Expose, so with Gson set to require the annotation they are
		 * neither read nor written and are left for local code to set.
		 */
		public String text;
		public int type;
	}
}
