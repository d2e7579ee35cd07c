/*
 * Finds writable storage locations for app files and reports their sizes.
 * getExternalStorageDirectory first asks StorageManager through reflection for up to two volumes.
 * When that gives no volume, it scans /proc/mounts and keeps mount points that are the default
 * external path or hold at least 500 MiB; as a last resort it returns the app cache directory. For
 * each candidate the hidden suffix from getRootDirSuffix(true) is tried first and the Android/data
 * package files suffix second, and a candidate where neither is writable is dropped.
 */
package com.belvilor.android.framework.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class SDCardManager {
	/**
	 *检查是否有SD卡
	 */
	public static boolean hasSDCard(){
		// Only MEDIA_MOUNTED counts; a read-only or unmounted card returns false.
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取默认sd卡根路径
	 */
	public static String getDefauleSDCardPath(){
		if(!hasSDCard()){
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * true selects a hidden directory under the mount root, and false selects the standard
	 * per-package files directory under Android/data.
	 */
	public static String getRootDirSuffix(boolean isHide){
		return isHide ? "/.waqu/.waqu_" + Config.PACKAGE_ID : "/Android/data/" + Application.getInstance().getPackageName() + "/files";
	}
	
	@SuppressLint("NewApi")
	public static ArrayList<SDCardInfo> getExternalStorageDirectory() {
		ArrayList<SDCardInfo> newSdCardInfos = getStorageDirection();
		if(CommonUtil.isEmpty(newSdCardInfos)
				|| newSdCardInfos.size() > 2){
			if(!CommonUtil.isEmpty(newSdCardInfos)){//正常情况下是不会大于2，当时若出现大于2则监测记录下
				Analytics.getInstance().event("rp_set",
						"rp:" + newSdCardInfos.size(), "rp_type:bigSize");
			}
			String userMountPath = getDefauleSDCardPath();
			newSdCardInfos = new ArrayList<SDCardInfo>(2);
			// Reads the kernel mount table, where each line holds space-separated fields such as
			// device, mount point and filesystem type.
			String cmd = "cat /proc/mounts";
			Runtime run = Runtime.getRuntime();
			Process p;
			ArrayMap<String, SDCardInfo> newSdMap = new ArrayMap<String, SDCardInfo>(2);
			try {
				p = run.exec(cmd);
				BufferedInputStream bis = new BufferedInputStream(p.getInputStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(bis));
				String lineStr;
				// 不匹配的行沿用上一个匹配行的拆分结果
				String[] temp = null;
				while ((lineStr = br.readLine()) != null) {
					// A line is split only if it mentions a storage-like filesystem and none of
					// the excluded words.
					if(lineStr.contains("fat") || lineStr.contains("sdcardfs")
							|| lineStr.contains("fuse") || lineStr.contains("storage")){
						if (!lineStr.contains("secure")
								&& !lineStr.contains("asec")
								&& !lineStr.contains("firmware")
								&& !lineStr.contains("shell")
								&& !lineStr.contains("obb")
								&& !lineStr.contains("legacy")
								&& !lineStr.contains("tmpfs")
								&& !lineStr.contains("data")
								&& !lineStr.contains("mapper")) {
							temp = lineStr.split(" ");
						}
					}
					// Until the first matching line, temp stays null and lines are skipped.
					if (temp == null || temp.length == 0)
						continue;
					for (String siteOld : temp) {
						// Every field containing a slash is a candidate, the device as well as the
						// mount point; fields mentioning data are excluded.
						if (siteOld.contains("/") && !siteOld.contains("data") && !siteOld.contains("Data")) {
							if(!newSdMap.containsKey(siteOld) && (siteOld.equals(userMountPath)
									|| getDiskCount(siteOld) >= 500 * 1024 * 1024)){
								SDCardInfo sdCardInfo = new SDCardInfo();
								sdCardInfo.path = siteOld + getRootDirSuffix(true);
								if(!FileHelper.canWrite(sdCardInfo.path)){
									sdCardInfo.path = siteOld + getRootDirSuffix(false);
									if(!FileHelper.canWrite(sdCardInfo.path)){
										// Skips only this field; because nothing is put in
										// newSdMap, a later line with the same field is checked
										// again.
										continue;
									}
								}
								File file = new File(siteOld);
								if(file.exists()){
									sdCardInfo.totalSize = file.getTotalSpace();
									sdCardInfo.freeSize = file.getFreeSpace();
								}
								sdCardInfo.sdType = "mount";
								LogUtil.d("-----path mount = " + sdCardInfo.path);
								// Keying by mount point keeps a path that repeats across lines
								// from being added twice.
								newSdMap.put(siteOld, sdCardInfo);
							}
						}
					}

				}
				br.close();
				bis.close();
				// Copying happens only after the whole scan, so an IOException partway through the
				// read discards every entry found so far; list order follows ArrayMap iteration,
				// not the order of the mounts.
				for(Map.Entry<String, SDCardInfo> entry : newSdMap.entrySet()){
					newSdCardInfos.add(entry.getValue());
				}
			}catch (IOException e) {
				LogUtil.e(e);
			}
			// The cache-dir fallback sets no sizes, so totalSize and freeSize stay 0.
			if(CommonUtil.isEmpty(newSdCardInfos)){
				SDCardInfo defaultSdcardInfo = new SDCardInfo();
				defaultSdcardInfo.path = Application.getInstance().getCacheDir() + getRootDirSuffix(true);
				defaultSdcardInfo.sdType = "mount";
				newSdCardInfos.add(defaultSdcardInfo);
			}
		}
		return newSdCardInfos;
	}

	/**
	 * SD卡目录
	 */
	private static ArrayList<SDCardInfo> getStorageDirection(){
		ArrayList<SDCardInfo> sdCardInfos = new ArrayList<SDCardInfo>(2);
		try {
			StorageManager mStorageManager  = (StorageManager) Application.getInstance().getSystemService(Application.getInstance().STORAGE_SERVICE);
			// getVolumePaths is not public API; if looking it up or calling it fails, the catch
			// returns the volumes gathered so far.
			Method mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
			String[] paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
			if(paths == null)
				return sdCardInfos;
			for(String path : paths){
				if(StringUtil.isNull(path)){
					continue;
				}
				// Stops at two volumes before checking the next path.
				if(sdCardInfos.size() == 2){
					return sdCardInfos;
				}
				File file = new File(path);
				if(file.isDirectory() && file.exists() && file.getTotalSpace() > 0 && file.canWrite()){
					SDCardInfo sdCardInfo = new SDCardInfo();
					// Last path segment, e.g. "/storage/sdcard1" gives "sdcard1".
					sdCardInfo.sdName = new File(path).getName();
					sdCardInfo.path = path + getRootDirSuffix(true);
					if(!FileHelper.canWrite(sdCardInfo.path)){
						sdCardInfo.path =  path + getRootDirSuffix(false);
						if(!FileHelper.canWrite(sdCardInfo.path)){
							continue;
						}
					}
					if(file.exists()){
						sdCardInfo.totalSize = file.getTotalSpace();
						sdCardInfo.freeSize = file.getFreeSpace();
					}
					// Marks the source: "reflect" here, and "mount" for the /proc/mounts scan and
					// the cache fallback.
					sdCardInfo.sdType = "reflect";
					LogUtil.d("-----path invoke = " + sdCardInfo.path);
					sdCardInfos.add(sdCardInfo);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return sdCardInfos;
	}

	/**
	 * 读取SDCard总空间
	 */
	private static long getDiskCount(String path) {
		long size = 0;
		try {
			File file = new File(path);
			// A missing path is created with mkdirs before measuring; if that fails, the size
			// stays 0.
			if (!file.exists()) {
				file = new File(path);
				file.mkdirs();
			}
			if (file != null && file.exists() && file.isDirectory()) {
				StatFs statfs = new StatFs(file.getPath());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// 获取SDCard上所有空间
					size = statfs.getTotalBytes();
				} else {
					// 获取SDCard上BLOCK总数
					long nTotalBlocks = statfs.getBlockCount();
					// 获取SDCard上每个block的SIZE
					long nBlocSize = statfs.getBlockSize();
					// Both counts are long before they are multiplied, so a large volume does not
					// overflow int.
					size = nBlocSize * nTotalBlocks;
				}
			}
		} catch (Exception e) {
			 LogUtil.e(e);
		}
		return size;
	}
	
	/**
	 * Sizes are bytes from File.getTotalSpace and getFreeSpace and stay 0 when not measured; only
	 * the reflection path sets sdName.
	 */
	public static class SDCardInfo{
		public String sdName;
		public String path;
		public String sdType;
		public long totalSize;
		public long freeSize;
	}
}
