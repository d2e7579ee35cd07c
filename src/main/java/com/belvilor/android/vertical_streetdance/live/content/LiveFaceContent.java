/*
 * Face list response read by Gson: a success flag and the face products.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.LiveFace;

import java.util.List;

/**
 * 表情列表接口返回数据
 *
 */
public class LiveFaceContent extends DataContent{
	@Expose
	public boolean success;
	@Expose
	public List<LiveFace> productList;
}
