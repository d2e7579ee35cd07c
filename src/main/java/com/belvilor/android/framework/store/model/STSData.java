/*
 * Carries upload credentials read from JSON. It splits the combined host into a bucket part and
 * the remaining host, and decodes the Base64 callback field before parsing it into an STSCallBack.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

public class STSData implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String signature;
	
	@Expose
	public String key; 
	
	@Expose
	public String wid;
	
	@Expose
	public String host;
	
	@Expose
	public String accessid;
	
	@Expose
	public String secret;
	
	@Expose
	public String callback;
	
	@Expose
	public long expire;
	
	/**
	 * Takes the text before the first dot, so the host "a.b.c" gives the bucket key "a".
	 */
	public String getBucketKey() {
		String[] hosts = host.split("\\.");
		return host.substring(0, hosts[0].length());
	}
	
	/**
	 * Takes the text after the first dot, so "a.b.c" gives "b.c". It uses the same split as
	 * getBucketKey, so the two results joined by a dot rebuild the host.
	 */
	public String getHost() {
		String[] hosts = host.split("\\.");
		return host.substring(hosts[0].length()+1, host.length());
	}
	
	public STSCallBack getCallBack() {
		String callbackBody = StringUtil.getFromBase64(callback);
		Gson gson = new Gson();
		return gson.fromJson(callbackBody, STSCallBack.class);
	}
	
	public class STSCallBack {
		public String callbackUrl; 
		public String callbackBody;
			
		public String callbackBodyType;
	}
}
