/*
 * Serializable holder for a share's title, description, icon, URL and callback string. Each field
 * carries @Expose, so Gson includes it when the Gson instance is set to skip fields without that
 * annotation.
 */
package com.belvilor.android.vertical_streetdance.share.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class CommonShare extends DataContent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * 分享标题
	 */
	@Expose
	public String shareTitle;

	/**
	 * 分享描述
	 */
	@Expose
	public String shareDesc;

	/**
	 * 分享图标
	 */
	@Expose
	public String shareIcon;

	/**
	 * 分享的URL
	 */
	@Expose
	public String shareUrl;
	
	/**
	 * 分享回调
	 */
	@Expose
	public String shareCallback;
}
