package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;

import java.util.List;

/**
 * 一次播放/下载的地址解析结果：候选地址列表、当前使用的地址及清晰度信息
 */
public class VideoResolu {

	public String wid;

	/** 请求的清晰度：normal/high/super */
	public String resolu;

	/** 当前地址的格式类型（PlayUrl.type） */
	public String resoluType = "";

	/** 当前使用的候选地址序号 */
	public int index;

	/** 当前使用的地址，没有可用地址时为 null */
	public PlayUrl playUrl;

	/** 解析出的候选地址 */
	public List<PlayUrl> playUrls;

	/** 该资源可选的清晰度 */
	public List<String> urls;

	/** 当前地址失败后可换下一个候选地址 */
	public boolean retryable = true;

	/** 当前地址带自有水印 */
	public boolean hasSelfMark;

	/** 服务端给出的失败提示 */
	public String message;

	public VideoResolu(String wid, String resolu) {
		this.wid = wid;
		this.resolu = resolu;
	}
}
