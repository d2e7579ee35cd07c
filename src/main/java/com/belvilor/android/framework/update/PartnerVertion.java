/*
 * Carries the version info parsed from the update response. Gson fills only the @Expose fields,
 * and remoteVersionCode is compared with the installed version code to decide whether an update
 * exists.
 */
package com.belvilor.android.framework.update;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 升级接口返回的版本信息，如
 * {"remoteVersionCode":120,"remoteVersionName":"1.2.0","description":"...","mustUpdate":false,"url":"http://.../app.apk"}
 */
public class PartnerVertion implements Serializable {

	private static final long serialVersionUID = 3523411085378417021L;

	@Expose
	public int remoteVersionCode;

	@Expose
	public String remoteVersionName;

	/** 升级说明，换行写作 \n 两个字符 */
	@Expose
	public String description;

	/** 是否强制升级 */
	@Expose
	public boolean mustUpdate;

	/** 安装包下载地址 */
	@Expose
	public String url;
}
