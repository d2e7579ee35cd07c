/*
 * Describes one download job: the source URL, the destination path, an optional version, a type
 * code and a priority. The fields are plain and have no Gson annotations.
 */
package com.belvilor.android.vertical_streetdance.content;

public class DownloadContent {
	public String url;
	public String desFilePath;
	public String version;
	public int type; //0下载完成后覆盖，1 下载文件列表
	/**
	 * Neither constructor sets priority, so it stays 0 unless it is assigned later.
	 */
	public int priority = 0;
	
	/**
	 * This is the short form. It sets type to 0 and leaves version null.
	 */
	public DownloadContent(String u, String f) {
		url = u;
		desFilePath = f;
		type = 0;
	}
	
	public DownloadContent(String u, String f, String version, int type) {
		url = u;
		desFilePath = f;
		this.type = type;
		this.version = version;
	}
}
