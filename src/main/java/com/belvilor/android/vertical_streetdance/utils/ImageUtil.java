/*
 * Helpers for pictures used when picking, uploading and showing images. They save bitmaps as JPEG,
 * name feedback screenshots, overlay a play icon, make video thumbnails, read EXIF rotation and
 * size, and compress photos. compressPicture ties several of these together: it reads the size
 * bounds, decodes at a sample size, scales down exactly, saves through saveBitmapToFile and copies
 * the EXIF orientation.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.CompressImageListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片读取、保存、压缩
 */
public class ImageUtil {

	/** 选图或拍照返回的 Uri 对应的文件路径，解析不到时返回 null */
	public static String getRealPathFromUri(Context context, Uri uri) {
		return FileHelper.getImageAbsolutePath(context, uri);
	}

	/** 以 JPEG 保存，quality 为 0-100 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || StringUtil.isNull(path)) {
			return false;
		}
		File file = new File(path);
		// Missing parent folders are created so the output stream can open.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Returns false if the bitmap could not be written; the stream is closed in finally
			// either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/** 反馈截图存为 上传图片目录 + time + ".jpg"，失败时返回 null */
	public static File getBitmapFile(Bitmap bitmap, long time) {
		String path = FileHelper.getUpLoadImagesDir() + time + ".jpg";
		// Saved at quality 80; renewNamePicFile later finds this file by the same time value.
		return saveBitmapToFile(bitmap, path, 80) ? new File(path) : null;
	}

	/** 未发出的反馈截图改名为 "feedback_" + id + ".jpg"，FeedbackTask 重发时按此名读取 */
	public static boolean renewNamePicFile(long time, long feedbackId) {
		File file = new File(FileHelper.getUpLoadImagesDir() + time + ".jpg");
		// False when the screenshot is missing or the rename fails.
		return file.exists() && file.renameTo(new File(FileHelper.getUpLoadImagesDir() + "feedback_" + feedbackId + ".jpg"));
	}

	/** 在视频截图中央画上播放按钮；任一图片为空时原样返回视频截图 */
	public static Bitmap mergeBitmap(Bitmap videoBitmap, Bitmap playBitmap) {
		if (videoBitmap == null || playBitmap == null) {
			return videoBitmap;
		}
		// Canvas needs a mutable bitmap, so the icon is drawn on a mutable ARGB_8888 copy and the
		// input stays unchanged.
		Bitmap result = videoBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// Example: a 640x360 frame with a 100x100 icon draws the icon at (270, 130).
		canvas.drawBitmap(playBitmap, (result.getWidth() - playBitmap.getWidth()) / 2f,
				(result.getHeight() - playBitmap.getHeight()) / 2f, null);
		return result;
	}

	/** 本地视频的缩略图，缩放裁剪到 width x height；kind 为 MediaStore.Video.Thumbnails 的类型 */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// OPTIONS_RECYCLE_INPUT frees the full-size frame once the crop is made.
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap getSourceBitmap(ContentResolver resolver, Uri uri) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// decodeStream returns null if the data is not a decodable image.
			return BitmapFactory.decodeStream(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/** EXIF 中的旋转角度：0、90、180 或 270 */
	public static int getPicRotate(String path) {
		try {
			// Flipped or transposed orientations fall to default and count as 0, as does a missing
			// tag.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			LogUtil.e(e);
			return 0;
		}
	}

	public static byte[] getMD5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so this branch wraps a case
			// that should not occur.
			throw new IllegalStateException(e);
		}
	}

	/** 图片文件的宽高，{width, height}；读不到时为 {-1, -1} 或 {0, 0} */
	public static int[] getImageWidthHeight(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read; no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new int[] {options.outWidth, options.outHeight};
	}

	public static Bitmap decodeBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static boolean copy(String srcPath, String destPath) {
		try {
			FileUtils.copyFile(new File(srcPath), new File(destPath));
			// copyFile overwrites destPath if it already exists.
			return true;
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
		}
	}

	/**
	 * 压缩图片：长边不超过 maxSize 像素，以 quality 保存为 JPEG，并保留原图的 EXIF 旋转信息。
	 * 在调用线程上执行，完成后回调 listener
	 */
	public static void compressPicture(String srcPath, String destPath, int maxSize, int quality, CompressImageListener listener) {
		boolean success = false;
		try {
			int[] size = getImageWidthHeight(srcPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Subsampling in the decoder keeps large photos from being loaded at full size;
			// findBestSampleSize picks the factor.
			options.inSampleSize = ImageLoaderUtil.findBestSampleSize(size[0], size[1], maxSize, maxSize);
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			if (bitmap != null) {
				int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
				// Example: maxSize 1280 and a decoded 2000x1500 bitmap give a scale of 0.64 and a
				// 1280x960 result. A bitmap already within maxSize is saved unscaled.
				if (longSide > maxSize) {
					float scale = (float) maxSize / longSide;
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
				}
				success = saveBitmapToFile(bitmap, destPath, quality);
			}
			// A JPEG written by compress carries no EXIF data, so the orientation tag is copied to
			// keep a rotated photo from showing sideways.
			String orientation = new ExifInterface(srcPath).getAttribute(ExifInterface.TAG_ORIENTATION);
			if (success && orientation != null) {
				ExifInterface destExif = new ExifInterface(destPath);
				destExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				destExif.saveAttributes();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// The listener runs on the calling thread. Any exception, including one from the EXIF step
		// after a successful save, leaves success as it stood before the exception.
		if (success) {
			listener.compressSuccess();
		} else {
			listener.compressFail();
		}
	}
}
