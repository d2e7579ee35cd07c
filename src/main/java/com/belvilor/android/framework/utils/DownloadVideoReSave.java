/*
 * Keeps a JSON copy of each finished download so the download list can be rebuilt. Files are split
 * by user type through a suffix: a missing user counts as adult, so wid abc is saved as
 * abc_sid_general_adult. Reading picks only files with the current suffix.
 */
package com.belvilor.android.framework.utils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载视频信息的文件备份：每个视频一份 json，放在 downloaded_json/ 下，
 * 文件名为 wid + "_sid_" + 用户类型，数据库丢失后可据此恢复下载列表
 */
public class DownloadVideoReSave {

	private static final String CHARSET = "UTF-8";

	private static String getFileSuffix() {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		return "_sid_" + (userInfo == null || userInfo.isAdult() ? "general_adult" : "general_child");
	}

	/** 保存下载完成的视频信息 */
	public static void saveDownloadObject(KeepVideo video) {
		String dir = FileHelper.getDownloadedJsonDir();
		// Does nothing when the storage root is unset or the wid is blank; write failures are only
		// logged.
		if (video == null || StringUtil.isNull(dir) || StringUtil.isNull(video.wid)) {
			return;
		}
		try {
			FileUtils.writeStringToFile(new File(dir, video.wid + getFileSuffix()), JsonUtil.toJson(video), CHARSET);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/** 读取当前用户类型下、视频文件仍存在的下载记录；视频文件已不在的记录被删除 */
	public static List<KeepVideo> getDownloadVideoFromJson() {
		List<KeepVideo> videos = new ArrayList<KeepVideo>();
		String suffix = getFileSuffix();
		File[] files = new File(FileHelper.getDownloadedJsonDir()).listFiles();
		if (files == null) {
			return videos;
		}
		for (File file : files) {
			if (!file.isFile() || !file.getName().endsWith(suffix)) {
				continue;
			}
			KeepVideo video = null;
			try {
				video = JsonUtil.fromJson(FileUtils.readFileToString(file, CHARSET), KeepVideo.class);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			// Unreadable records, and records whose video file is gone, are deleted, so the backup
			// follows what is on disk.
			if (video == null || StringUtil.isNull(video.wid) || !FileHelper.downloadVideo(video.wid)) {
				file.delete();
				continue;
			}
			video.downloadStatus = 3;
			// The size comes from the file actually found, not from the stored JSON.
			video.fileSize = FileHelper.getDownloadFileFromPath(video.wid).length();
			videos.add(video);
		}
		return videos;
	}
}
