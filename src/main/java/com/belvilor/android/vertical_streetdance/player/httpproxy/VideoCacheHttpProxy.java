/*
 * Plays videos through a local caching proxy built once on first use, storing up to 256 MB in the
 * app's download directory. getProxyUrl appends "&videoId=<id>" to the source URL, so
 * DPFileNameGenerator names each cache file after the video id. The static getCachedPath and
 * clearDefaultCache then find or delete those files by the same id in the same directory.
 * clearAllDefaultCache wipes and recreates that directory.
 */
package com.belvilor.android.vertical_streetdance.player.httpproxy;

import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;

import java.io.File;

/**
 * 视频缓存代理
 */
public class VideoCacheHttpProxy {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static VideoCacheHttpProxy instance;

	/**
	 * Built on the first getProxy call and reused, so the size limit and directory set in newProxy
	 * apply for the whole process.
	 */
	private HttpProxyCacheServer proxyServer;

	private VideoCacheHttpProxy() {
	}

	public static VideoCacheHttpProxy getInstance() {
		if (instance == null) {
			instance = new VideoCacheHttpProxy();
		}
		return instance;
	}

	/**
	 * 获取缓存播放地址
	 * 
	 * @param url 原始地址
	 * @param videoId 视频id
	 * @return 代理地址，参数为空时返回null
	 */
	public String getProxyUrl(String url, String videoId) {
		String proxyUrl = null;
		// If either argument is null or empty, null is returned and the proxy server is not
		// started.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(videoId)) {
			// The proxy sees the concatenated URL, so the cache file name is the videoId.
			proxyUrl = getProxy().getProxyUrl(concatUrl(url, videoId));
			LogUtil.d("--proxy url: " + proxyUrl);
		}
		return proxyUrl;
	}

	/**
	 * 获取文件下载路径
	 * 
	 * @param key key如果不是videoId或者videoId对应不到文件名，需要自己实现
	 * @return 视频已完整下载文件路径
	 */
	public static String getCachedPath(String key) {
		// The key is appended directly to the directory string, so it must be the bare file name,
		// such as a videoId.
		File tmpFile = new File(FileHelper.getRealDownloadingDir() + key);
		if (tmpFile.exists()) {
			return tmpFile.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 注册视频缓存监听页面
	 * 
	 * @param url 原始地址
	 * @param videoId 视频id
	 * @param listener 监听
	 */
	@Deprecated
	private void registerCacheListener(String url, String videoId, CacheListener listener) {
		getProxy().registerCacheListener(listener, concatUrl(url, videoId));
	}

	/**
	 * 取消注册视频缓存监听页面
	 * 
	 * @param listener 监听
	 */
	@Deprecated
	private void unregisterCacheListener(CacheListener listener) {
		getProxy().unregisterCacheListener(listener);
	}

	/**
	 * 清空默认缓存路径视频
	 */
	public void clearAllDefaultCache() {
		// The directory is recreated right after deletion because the already-built proxy keeps
		// writing into this same path.
		FileHelper.delete(FileHelper.getRealDownloadingDir());
		FileHelper.mkDirs(FileHelper.getRealDownloadingDir());
	}

	/**
	 * 清空指定文件
	 */
	public static void clearDefaultCache(String videoId) {
		// Deletes both the name with the ".download" suffix and the bare name for this id.
		FileHelper.delete(FileHelper.getRealDownloadingDir() + videoId + ".download");
		FileHelper.delete(FileHelper.getRealDownloadingDir() + videoId);
	}

	private String concatUrl(String url, String videoId) {
		// "&" is appended whatever the URL already holds; DPFileNameGenerator depends on this
		// exact marker.
		return url.concat("&videoId=").concat(videoId);
	}

	private HttpProxyCacheServer newProxy() {
		File cacheFile = new File(FileHelper.getRealDownloadingDir());
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		// 1024 * 1024 * 256 = 268,435,456 bytes, which is 256 MB.
		return new HttpProxyCacheServer.Builder(WaquApplication.getInstance()).maxCacheSize(1024 * 1024 * 256).fileNameGenerator(new DPFileNameGenerator()).cacheDirectory(cacheFile).build();
	}

	private HttpProxyCacheServer getProxy() {
		if (proxyServer == null) {
			proxyServer = newProxy();
		}
		return proxyServer;
	}
}
