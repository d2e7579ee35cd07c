/*
 * Manages the app's directories under the root path kept by Session, and the downloaded video
 * files in them. init picks a root when none is saved; checkRootPath clears an unwritable root and
 * reruns init. Every directory getter goes through getRootChildDir, which creates the directory on
 * demand and returns it with a trailing separator. While no root is set it returns an empty
 * string, so callers must treat an empty path as unavailable.
 */
package com.belvilor.android.framework.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.UserInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件系统工具类
 * 目录都在 Session 的根目录下，如 root/real_downloads/；下载完成的视频文件名为 wid + ".0"
 */
public class FileHelper {

	/** 下载完成的视频文件后缀 */
	public static final String VIDEO_SUFFIX = ".0";

	/** 剩余空间低于 30MB 时不再缓存视频 */
	private static final long MIN_FREE_SIZE = 30 * 1024 * 1024;

	/**
	 * 初始化文件系统：根目录为空时取第一个可用存储卡，并建好下载目录
	 */
	public static void init() {
		if (StringUtil.isNull(Session.getInstance().getRootPath())) {
			List<SDCardManager.SDCardInfo> sds = SDCardManager.getExternalStorageDirectory();
			// The root is chosen only once, and the first card from SDCardManager wins. With no
			// card the root stays blank and every directory getter returns an empty string.
			if (!CommonUtil.isEmpty(sds)) {
				Session.getInstance().saveRootPath(sds.get(0).path);
			}
		}
		// Calling the getters creates the three download directories as a side effect.
		getRealDownloadsDir();
		getRealDownloadingDir();
		getDownloadedJsonDir();
	}

	/** 根目录不可写（如存储卡被移除）时重新选择根目录 */
	public static void checkRootPath() {
		String root = Session.getInstance().getRootPath();
		if (StringUtil.isNull(root) || !canWrite(root)) {
			// Blanking the root first is required, since init only picks a new root when the saved
			// one is blank.
			Session.getInstance().saveRootPath("");
			init();
		}
	}

	/** 根目录下的子目录（带结尾分隔符），不存在时创建；根目录未设置时返回空串 */
	private static String getRootChildDir(String name) {
		String root = Session.getInstance().getRootPath();
		if (StringUtil.isNull(root)) {
			return "";
		}
		// E.g. root /sdcard/x and name gif give /sdcard/x/gif/. The trailing separator lets
		// callers append a file name directly, as deleteVideoForDir does.
		String dir = root + File.separator + name + File.separator;
		mkDirs(dir);
		return dir;
	}

	public static String getRealDownloadsDir() {
		return getRootChildDir("real_downloads");
	}

	public static String getRealDownloadingDir() {
		return getRootChildDir("real_downloading");
	}

	public static String getDownloadedJsonDir() {
		return getRootChildDir("downloaded_json");
	}

	public static String getAppDir() {
		return getRootChildDir("app");
	}

	public static String getAdDir() {
		return getRootChildDir("ad");
	}

	public static String getArDir() {
		return getRootChildDir("ar");
	}

	public static String getGifLoadDir() {
		return getRootChildDir("gif");
	}

	public static String getLiveCoverDir() {
		return getRootChildDir("live_cover");
	}

	public static String getSnapDir() {
		return getRootChildDir("snap");
	}

	public static String getUpLoadImagesDir() {
		return getRootChildDir("upload_images");
	}

	public static String getUploadVideoDir() {
		return getRootChildDir("upload_video");
	}

	public static String getWaquShowDir() {
		return getRootChildDir("waqushow");
	}

	/** 图片磁盘缓存目录（ImageLoader 默认目录，缓存文件名为 key + ".0"） */
	public static String getImagesDir() {
		return StorageUtils.getIndividualCacheDirectory(Application.getInstance()).getAbsolutePath() + File.separator;
	}

	/**
	 * 视频文件所在的目录：依次查找公共下载目录和该用户旧版的 real_downloads/、videos/ 目录，找不到时返回空串
	 */
	public static String getDownloadVideoExistsDir(UserInfo userInfo, String wid) {
		List<String> dirs = new ArrayList<String>();
		// Order matters: the shared real_downloads directory is checked before the user's own
		// directories, and the first hit wins. A blank directory from an unset root is skipped.
		dirs.add(getRealDownloadsDir());
		String userPath = Session.getInstance().getUserPath(userInfo);
		if (StringUtil.isNotNull(userPath)) {
			dirs.add(userPath + "real_downloads" + File.separator);
			dirs.add(userPath + "videos" + File.separator);
		}
		for (String dir : dirs) {
			if (StringUtil.isNotNull(dir) && StringUtil.isNotNull(wid) && new File(dir, wid + VIDEO_SUFFIX).isFile()) {
				return dir;
			}
		}
		return "";
	}

	/** 当前用户下视频文件所在的目录，找不到时返回空串 */
	public static String getVideoExistsDir(String wid) {
		return getDownloadVideoExistsDir(Session.getInstance().getCurUserInfo(), wid);
	}

	/** 视频是否已下载到本地 */
	public static boolean downloadVideo(String wid) {
		return StringUtil.isNotNull(getVideoExistsDir(wid));
	}

	/** 已下载的视频文件，没有时返回 null */
	public static File getDownloadFileFromPath(String wid) {
		String dir = getVideoExistsDir(wid);
		return StringUtil.isNull(dir) ? null : new File(dir, wid + VIDEO_SUFFIX);
	}

	public static long getVideoLength(String wid, String dir) {
		return new File(dir, wid + VIDEO_SUFFIX).length();
	}

	/**
	 * 把 srcDir 下的视频文件复制到 targetDir，del 为 true 时复制后删除原文件
	 */
	public static boolean copyVideoFile(String srcDir, String targetDir, String wid, boolean del) {
		if (StringUtil.isNull(srcDir) || StringUtil.isNull(targetDir)) {
			return false;
		}
		File src = new File(srcDir, wid + VIDEO_SUFFIX);
		File target = new File(targetDir, wid + VIDEO_SUFFIX);
		// Copying a file onto itself is skipped; the result then only says whether the file
		// exists.
		if (src.getAbsolutePath().equals(target.getAbsolutePath())) {
			return src.isFile();
		}
		try {
			FileUtils.copyFile(src, target);
			if (del) {
				// The source is deleted only after a successful copy; a failed delete is ignored
				// and still returns true.
				src.delete();
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

	public static void deleteVideoForDir(String wid, String dir) {
		if (StringUtil.isNotNull(dir) && StringUtil.isNotNull(wid)) {
			// dir must end with a separator, as the getters' paths do, because the file name is
			// appended without one.
			delete(dir + wid + VIDEO_SUFFIX);
		}
	}

	/** 删除下载目录中的视频文件 */
	public static void deleteOfflineVideo(String wid) {
		deleteVideoForDir(wid, getRealDownloadsDir());
	}

	/** 删除下载目录中已没有下载记录的视频文件 */
	public static void deleteOtherOfflineVideos() {
		File[] files = new File(getRealDownloadsDir()).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (!file.isFile() || !name.endsWith(VIDEO_SUFFIX)) {
				continue;
			}
			// Only regular files ending in VIDEO_SUFFIX reach here; the wid is the name without
			// it, e.g. abc.0 gives abc.
			String wid = name.substring(0, name.length() - VIDEO_SUFFIX.length());
			try {
				// A file is deleted only when neither KeepVideoDao nor ZeromVideoDao has a record
				// for its wid; a lookup error keeps the file.
				if (DaoManager.getDao(KeepVideoDao.class).load(wid) == null && DaoManager.getDao(ZeromVideoDao.class).load(wid) == null) {
					file.delete();
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/** 删除文件或整个目录 */
	public static boolean delete(String path) {
		if (StringUtil.isNull(path)) {
			return false;
		}
		File file = new File(path);
		// A missing path gives false. deleteQuietly removes directories recursively and reports
		// failure instead of throwing.
		return file.exists() && FileUtils.deleteQuietly(file);
	}

	public static boolean mkDirs(String path) {
		File dir = new File(path);
		// An existing directory counts as success without calling mkdirs, which would return false
		// for it.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 目录是否可写，不存在时先创建 */
	public static boolean canWrite(String path) {
		if (StringUtil.isNull(path)) {
			return false;
		}
		File dir = new File(path);
		return mkDirs(path) && dir.canWrite();
	}

	/**
	 * 移动目录：目标不存在时直接改名，否则合并到目标目录
	 */
	public static boolean moveDir(String srcPath, String targetPath) {
		File src = new File(srcPath);
		File target = new File(targetPath);
		if (!src.exists()) {
			return true;
		}
		try {
			if (!target.exists()) {
				target.getParentFile().mkdirs();
				// A rename is tried first. If the target exists or the rename fails, the tree is
				// copied and the source deleted, which merges into an existing target.
				if (src.renameTo(target)) {
					return true;
				}
			}
			FileUtils.copyDirectory(src, target);
			FileUtils.deleteDirectory(src);
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

	/**
	 * 把 srcDir 中的文件剪切到 targetDir，目标中已有的同名文件保留，源文件删除
	 */
	public static boolean cutDirFilesToDir(File srcDir, File targetDir) {
		File[] files = srcDir.listFiles();
		if (files == null) {
			return true;
		}
		boolean result = true;
		targetDir.mkdirs();
		for (File file : files) {
			File target = new File(targetDir, file.getName());
			try {
				// An existing target wins: the source entry is deleted, not moved. One failure
				// sets the result to false, but the other entries are still processed.
				if (target.exists()) {
					FileUtils.forceDelete(file);
				} else if (file.isDirectory()) {
					FileUtils.moveDirectory(file, target);
				} else {
					FileUtils.moveFile(file, target);
				}
			} catch (Exception e) {
				LogUtil.e(e);
				result = false;
			}
		}
		return result;
	}

	/** 文件或目录的总大小 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		return file.isDirectory() ? FileUtils.sizeOfDirectory(file) : file.length();
	}

	/** 所在分区的剩余空间 */
	public static long getAvailableDirCount(String path) {
		// getFreeSpace returns 0 for a path that does not exist, and a blank path also gives 0.
		return StringUtil.isNull(path) ? 0 : new File(path).getFreeSpace();
	}

	/** 根目录所在分区的剩余空间 */
	public static long getAvailableDiskCount() {
		return getAvailableDirCount(Session.getInstance().getRootPath());
	}

	/** 剩余空间不足以缓存视频 */
	public static boolean diskOverflow() {
		// With no root set the free space reads as 0, so this reports overflow. The threshold is
		// 30 MB, or 31457280 bytes.
		return getAvailableDiskCount() < MIN_FREE_SIZE;
	}

	/** 存储路径的卷路径，如 /storage/sdcard1/.waqu/.waqu_xx 得 /storage/sdcard1，不含根目录后缀时返回空串 */
	public static String getVolumePrefix(String path) {
		// The hidden suffix is tried before the visible one, and the text before the first match
		// is returned.
		for (boolean hide : new boolean[] { true, false }) {
			int index = path.indexOf(SDCardManager.getRootDirSuffix(hide));
			if (index >= 0) {
				return path.substring(0, index);
			}
		}
		return "";
	}

	/** 文件大小显示，如 1536 为 "1.5KB"，3221225472 为 "3.00GB" */
	public static String formatFileSize(long size) {
		// Units are powers of 1024: 1023 gives 1023B, 1048576 gives 1.0MB, and only the GB step
		// uses two decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/** 选图返回的 Uri 对应的文件路径 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		// file Uris carry the path directly. Document Uris and plain content Uris query the
		// MediaStore DATA column, and any other scheme gives null.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids are type:id, e.g. image:42 gives split[1] = 42, which is queried as the
			// image _ID. A downloads id takes its last part as a number; a non-number is logged
			// and gives null.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[split.length - 1]));
					return queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					LogUtil.e(e);
				}
			}
			return null;
		}
		return "content".equalsIgnoreCase(uri.getScheme()) ? queryDataColumn(context, uri, null, null) : null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Only the first row is read. The cursor is closed in every case, and any query error
			// gives null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
