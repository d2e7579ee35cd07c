/*
 * Draw-machine response read by Gson: a success flag and a product list.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.DrawGiftModel;

import java.util.List;

/**
 * 摸奖机数据返回
 *
 */
public class DrawGiftContent extends DataContent {
	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	public boolean success;
	@Expose
	public List<DrawGiftModel> productList;
	
}
