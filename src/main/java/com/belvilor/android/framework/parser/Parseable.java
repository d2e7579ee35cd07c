package com.belvilor.android.framework.parser;

/**
 * 可解析播放地址的资源（视频、音乐）
 */
public interface Parseable {

	/** 资源id，如视频wid */
	String getParseId();

	/** 解析来源路径，如 "app/" */
	String getParseSource();

	/** 事件序号 */
	long getSequenceId();
}
