/*
 * Zip extraction helper.
 */
package com.belvilor.android.vertical_streetdance.utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具
 */
public class FileUtil {

	/** 把 zip 包解压到 folderPath，包内的目录结构保留，同名文件覆盖 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				// Both paths are canonical, so .. segments and links are resolved before
				// comparing. An entry such as ../a.txt resolves outside the folder and throws,
				// leaving the entries already written in place.
				String basePath = new File(folderPath).getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Zip entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// copyInputStreamToFile creates the target's missing parent folders.
					FileUtils.copyInputStreamToFile(zf.getInputStream(entry), target);
				}
			}
		} finally {
			// Closed even when an entry throws.
			zf.close();
		}
	}
}
