/*
 * Maps a proxied video URL to its cache file name, which is the text after the last "&videoId="
 * marker.
 */
package com.belvilor.android.vertical_streetdance.player.httpproxy;

import com.danikula.videocache.file.FileNameGenerator;

/**
 * 以url中拼接的videoId作为缓存文件名，没有videoId时使用原始url
 */
class DPFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String url) {
		int lastIndexId = url.lastIndexOf("&videoId=");
		if (lastIndexId != -1) {
			return url.substring(lastIndexId + 9);
		} else {
			return url;
		}
	}
}
