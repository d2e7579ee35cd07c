/*
 * Describes an upload result. Gson reads msg and the big and small image URLs. type, which holds
 * one of the UPLOAD_ values, and success, path, pos and data have no @Expose and are not taken
 * from JSON.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadLiveData implements Serializable {
	private static final long serialVersionUID = 5856278089705568718L;

	public static int UPLOAD_OTHER = 0;
	public static int UPLOAD_LIVE_POSTER = 1;//主播单独封面
	public static int UPLOAD_SNAP = 2;//老虎机截图 图片
	public static int UPLOAD_ALBUM= 3;//个人相册
	
	public int type;

	public boolean success;
	@Expose
	public String msg;
	@Expose
	public String bigUrl;
	@Expose
	public String smallUrl;

	public String path;
	

	public int pos;
	public int data;

}
