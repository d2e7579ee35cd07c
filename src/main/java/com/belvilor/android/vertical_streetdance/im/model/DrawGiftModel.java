/*
 * Gson-exposed draw gift settings: a draw type, the allowed give count range minNum to maxNum, a
 * name and the wadiamond cost.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DrawGiftModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@Expose
	public int drawType;
	//最小赠送数量
	@Expose
	public int minNum;
	//最大赠送数量
	@Expose
	public int maxNum;
	//名称
	@Expose
	public String name;
	//需要的钻石数量
	@Expose
	public int wadiamond;	
}
