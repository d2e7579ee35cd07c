/*
 * Show component response read by Gson and Serializable: a list of substances, each with an id,
 * download URL and version.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;
import java.util.List;

/**
 * 秀场组件Content
 *
 */
public class WaquShowContent extends DataContent implements Serializable{
	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = -1027779488561291703L;
	/**
	 * The JSON key is the field name, mSubstances, unless Gson uses a naming policy.
	 */
	@Expose
	public List<Substance> mSubstances;
	
	/**
	 * A non-static inner class, so serializing it also serializes the enclosing content.
	 */
	public class Substance implements Serializable{
		/**
		 * 如果后面升级, 那么 5(1.0) 大于4(0.5) downloadUrl 进行修改, id进行秀场下载的唯一标示
		 */
		@Expose
		public String id;
		@Expose
		public String downloadUrl;
		/**
		 * Kept as a string, not a number.
		 */
		@Expose
		public String version;
	}
	
}
