package com.belvilor.android.framework.parser;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放地址解析器（同步，须在子线程调用）
 * 视频自带地址时直接使用；否则向授权地址 Config.getAuthUrl() + 来源 请求，
 * 如 GET {url_picstat_api}au/app/?id=wid&resolu=normal&seq=1&play=1，返回
 * {"urls":[{"type":1,"url":"...","hasSelfMark":false}],"resolus":["normal","high"],"msg":"..."}
 */
public class VideoUrlAuther {

	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 解析候选地址并选出 resolu.index 对应的地址
	 * @param isPlay true 为播放，false 为下载（优先使用下载地址）
	 */
	public void parse(Parseable parseable, VideoResolu resolu, boolean isPlay) {
		List<PlayUrl> list = getOwnUrls(parseable, isPlay);
		if (CommonUtil.isEmpty(list)) {
			list = requestUrls(parseable, resolu, isPlay);
		}
		resolu.playUrls = list == null ? new ArrayList<PlayUrl>() : list;
		parseByType(parseable, resolu, isPlay);
	}

	/**
	 * 按 resolu.index 从已解析的候选地址中选出地址，序号越界时 playUrl 为 null
	 */
	public void parseByType(Parseable parseable, VideoResolu resolu, boolean isPlay) {
		if (resolu.playUrls == null) {
			parse(parseable, resolu, isPlay);
			return;
		}
		if (resolu.index >= 0 && resolu.index < resolu.playUrls.size()) {
			resolu.playUrl = resolu.playUrls.get(resolu.index);
			resolu.resoluType = String.valueOf(resolu.playUrl.type);
			resolu.hasSelfMark = resolu.playUrl.hasSelfMark;
		} else {
			resolu.playUrl = null;
		}
	}

	private List<PlayUrl> getOwnUrls(Parseable parseable, boolean isPlay) {
		if (!(parseable instanceof Video)) {
			return null;
		}
		Video video = (Video) parseable;
		List<PlayUrl> list = isPlay ? null : toList(video.getDownloadUrlStr());
		return CommonUtil.isEmpty(list) ? toList(video.getPlayUrls()) : list;
	}

	private List<PlayUrl> toList(String json) {
		if (StringUtil.isNull(json)) {
			return null;
		}
		List<PlayUrl> list = JsonUtil.fromJson(json, new TypeToken<List<PlayUrl>>() {}.getType());
		return withUrl(list);
	}

	/** 去掉没有 url 的项 */
	private List<PlayUrl> withUrl(List<PlayUrl> list) {
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) == null || StringUtil.isNull(list.get(i).url)) {
					list.remove(i);
				}
			}
		}
		return list;
	}

	private List<PlayUrl> requestUrls(Parseable parseable, VideoResolu resolu, boolean isPlay) {
		HttpURLConnection conn = null;
		try {
			String url = Uri.parse(Config.getAuthUrl() + parseable.getParseSource()).buildUpon()
					.appendQueryParameter("id", parseable.getParseId())
					.appendQueryParameter("resolu", StringUtil.getValueOrDefault(resolu.resolu, ""))
					.appendQueryParameter("seq", String.valueOf(parseable.getSequenceId()))
					.appendQueryParameter("play", isPlay ? "1" : "0").build().toString();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			AuthResult result = JsonUtil.fromJson(IOUtils.toString(is, "UTF-8"), AuthResult.class);
			is.close();
			if (result == null) {
				return null;
			}
			resolu.urls = result.resolus;
			resolu.message = result.msg;
			return withUrl(result.urls);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static class AuthResult {
		@Expose
		List<PlayUrl> urls;
		@Expose
		List<String> resolus;
		@Expose
		String msg;
	}
}
