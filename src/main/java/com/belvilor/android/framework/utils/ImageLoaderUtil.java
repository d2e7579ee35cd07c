/*
 * Wraps the Universal Image Loader singleton with one shared configuration: normal thread
 * priority, MD5 disk file names, LIFO task order and a cap of 500 disk files. It also builds
 * display-option variants for views, preloading and synchronous loads. Most entry points
 * initialise the singleton on demand, so they work before initLoader. The shared options field,
 * however, is set only by initLoader or reInitLoader, so one of those must run before preLoadImage
 * by URL for its placeholders to apply. getImagePath gives paths with no recognised scheme a file
 * scheme. getSampleBmp and findBestSampleSize decode local files with BitmapFactory, independent
 * of the loader.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.belvilor.android.framework.Application;

import java.io.IOException;

/**
 *  图片加载工具类 
 */
public class ImageLoaderUtil {

	/**
	 * Set only while it is null, so a later initLoader call with a different default image keeps
	 * the first options.
	 */
	private static DisplayImageOptions options;

	public static void initLoader(int defImage){
		// 载入缓存
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(getConfiguration());
		if(options == null){
			options = initDisplayOption(defImage);
		}
		
	}
	
	public static void reInitLoader(final int defImgResId){
		final ImageLoader imageLoader = ImageLoader.getInstance();
		try{
			if (imageLoader.isInited()) {
				// Destroying first lets the following init apply a fresh configuration instead of
				// keeping the old one.
				imageLoader.destroy();
			}
		}catch(Exception e) {
			LogUtil.e(e);
		}
		imageLoader.init(getConfiguration());
		
		if(options == null){
			options = initDisplayOption(defImgResId);
		}
		
	}

	@SuppressWarnings("deprecation")
	private static ImageLoaderConfiguration getConfiguration() {
		// The same builder settings are reused by every lazy initialisation in this class, so
		// changing them here changes all load paths.
		ImageLoaderConfiguration.Builder bin = new ImageLoaderConfiguration.Builder(Application.getInstance()).threadPriority(Thread.NORM_PRIORITY)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(500);
		return bin.build();
	}


	private static DisplayImageOptions initDisplayOption(int defImgResId) {
		DisplayImageOptions.Builder disBin = new DisplayImageOptions.Builder().showImageOnLoading(defImgResId).showImageForEmptyUri(defImgResId)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888);
		disBin.showImageOnFail(defImgResId);
		// A resource id of 0 means no placeholder, so the view is cleared before loading to avoid
		// showing the previous bitmap.
		if (defImgResId == 0) {
			disBin.resetViewBeforeLoading(true);
		}
		return disBin.build();
	}

	public static void loadImage(int resourceId, ImageView imgView) {
		// The id is wrapped as a drawable URI, which getImagePath then leaves unchanged because
		// its scheme is recognised.
		loadImage(Scheme.DRAWABLE.wrap(String.valueOf(resourceId)), imgView);
	}
	
	@Deprecated
	public static void loadImageFromDisk(String filePath, ImageView imgView){
		loadImage(filePath,imgView);
	}
	public static void loadImage(String imgUrl, ImageView imgView) {
		// The placeholder colour string comes from Application and must be parseable by
		// Color.parseColor in the overload below.
		loadImage(getImagePath(imgUrl), imgView, Application.getInstance().getImageColor());
	}
	
	public static Bitmap loadImageSync(String imgUrl){
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(getConfiguration());
		}
		return ImageLoader.getInstance().loadImageSync(getImagePath(imgUrl));
	}
	
	/**
	 * 根据路径上Image 协议头
	 * @param path
	 * @return
	 */
	private static String getImagePath(String path) {
		if(Scheme.ofUri(path) == Scheme.UNKNOWN){
			path = Scheme.FILE.wrap(path);
		}
		return path;
	}
	
	public static void loadBigImage(String imgUrl, ImageView imageView, int defImage) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderUtil.initLoader(defImage);
		}
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(defImage).build();
		// RGB_565 uses two bytes per pixel instead of four, and the image is decoded against a
		// fixed 100 x 100 target size; no listeners are attached.
		ImageLoader.getInstance().displayImage(getImagePath(imgUrl), new ImageViewAware(imageView), imageOptions, new ImageSize(100, 100),
				null, null);
	}

	/**
	 * 预先加载图片
	 * @param mContext
	 * @param imgUrl
	 * @param mType
	 * @param defImage
	 * @param width
	 * @param height
	 * @param mListener
	 */
	public static void preLoadImage(Context mContext, String imgUrl, ImageScaleType mType, int defImage,int width,int height,
			ImageLoadingListener mListener) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderUtil.initLoader(defImage);
		}
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(defImage).imageScaleType(mType).build();
		// width and height are given in dp and converted to pixels; NonViewAware lets the load run
		// without a real view, so mListener receives the bitmap.
		ImageSize imageSize = new ImageSize(ScreenUtil.dip2px(mContext, width), ScreenUtil.dip2px(mContext, height));
		String imagePath = getImagePath(imgUrl);
		ImageLoader.getInstance().displayImage(imagePath, new NonViewAware(imagePath, imageSize, ViewScaleType.CROP), imageOptions, imageSize, mListener,
				null);
	}

	public static void loadImage(String imgUrl, ImageView image, int imgDefaultId) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(getConfiguration());
		}
		// Unlike the shared options, a new options object is built on each call, so the default
		// image can differ per call.
		ImageLoader.getInstance().displayImage(getImagePath(imgUrl), image, getImageOptions(imgDefaultId));
	}

	private static DisplayImageOptions getImageOptions(int imgDefaultId) {
		DisplayImageOptions.Builder disBin = new DisplayImageOptions.Builder().showImageOnLoading(imgDefaultId).showImageForEmptyUri(imgDefaultId)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888);
		disBin.showImageOnFail(imgDefaultId);
		return disBin.build();
	}

	public static void loadImage(String imgUrl, ImageView imgView, String defColor) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(getConfiguration());
		}
		// defColor must be in a format Color.parseColor accepts, such as "#FF0000"; it serves only
		// as the loading placeholder, with no separate fail or empty-URI image.
		ImageLoader.getInstance().displayImage(getImagePath(imgUrl), imgView, getColorImageOptions(new ColorDrawable(Color.parseColor(defColor))));
	}
	
	public static void loadImage(String imgUrl, ImageView imgView, Drawable defDrawable){
		if(!ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().init(getConfiguration());
		}
		ImageLoader.getInstance().displayImage(getImagePath(imgUrl), imgView, getColorImageOptions(defDrawable));
	}

	private static DisplayImageOptions getColorImageOptions(Drawable defDrawable) {
		DisplayImageOptions.Builder disBin = new DisplayImageOptions.Builder().showImageOnLoading(defDrawable)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888);
		return disBin.build();
	}

	public static void preLoadImage(int imgResId, ImageLoadingListener mImageLoadingListener) {
		String uri = Scheme.DRAWABLE.wrap(String.valueOf(imgResId));
		preLoadImage(uri, mImageLoadingListener);
	}

	public static void preLoadImage(String imgUrl, ImageLoadingListener mImageLoadingListener) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(getConfiguration());
		}
		// Passes the shared options, which stay null until initLoader or reInitLoader has run.
		ImageLoader.getInstance().loadImage(getImagePath(imgUrl), options, mImageLoadingListener);
	}

	/**
	 * 从缓存中获取Bitmap
	 * @param imgUrl
	 * @return
	 */
	public static Bitmap getBitmapFromCache(String imgUrl) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(getConfiguration());
		}
		// loadImageSync checks the caches and otherwise loads the source on the calling thread.
		return  ImageLoader.getInstance().loadImageSync(getImagePath(imgUrl));
	}

	/**
	 * 按视图尺寸采样加载图片，并按 EXIF 方向旋转
	 * 
	 * @param path 图片路径
	 * @param viewWidth 视图宽度
	 * @param viewHeight 视图高度
	 * @return
	 */
	public static Bitmap getSampleBmp(String path, int viewWidth, int viewHeight) {
		Bitmap bmp = null;
		try {
			ExifInterface exif = new ExifInterface(path);
			int rotate = 0;
			// Only 90 and 270 degree tags set a rotation; 180 degrees, mirroring and unknown
			// values leave the image as decoded.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;

			default:
				break;
			}

			BitmapFactory.Options baseOpt = new BitmapFactory.Options();
			baseOpt.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels; zero in
			// either means the file could not be decoded, and the method returns null.
			BitmapFactory.decodeFile(path, baseOpt);
			int picW = baseOpt.outWidth;
			int picH = baseOpt.outHeight;
			if (picW != 0 && picH != 0) {
				if (viewHeight != 0 && viewWidth != 0) {
					// The view size is swapped because the bitmap is rotated afterwards: a 4000 x
					// 3000 photo tagged 90 degrees is matched against height and width in that
					// order.
					if (rotate == 90 || rotate == 270) {
						baseOpt.inSampleSize = findBestSampleSize(picW, picH, viewHeight, viewWidth);
					} else {
						baseOpt.inSampleSize = findBestSampleSize(picW, picH, viewWidth, viewHeight);
					}
				}
			} else {
				return null;
			}
			// If either view dimension is 0, inSampleSize keeps its default and the file is
			// decoded at full size.
			baseOpt.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(path, baseOpt);
			if (rotate == 90 || rotate == 270) {
				Matrix mat = new Matrix();
				mat.setRotate(rotate);
				// The original bitmap is recycled only after a rotated copy has been produced.
				Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
				if (rotateBmp != null) {
					bmp.recycle();
					bmp = rotateBmp;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 计算不超过实际与目标尺寸比例的最大 2 的幂采样值
	 * 
	 * @param actualWidth
	 *            当前宽度
	 * @param actualHeight
	 *            当前高度
	 * @param desiredWidth
	 *            视图宽度
	 * @param desiredHeight
	 *            视图高度
	 * @return 最佳缩放比例
	 */
	public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		// The smaller ratio keeps the sampled image at least as large as the view in both
		// dimensions. Example: 4000 x 3000 for 1000 x 1000 gives ratios 4 and 3, so ratio 3, and n
		// goes 1 to 2 and stops because 4 > 3, which yields 2000 x 1500.
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}
	
	public static void removeCacheFromUrl(String url){
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(getConfiguration());
		}
		// Both the disk and the memory entry are removed, keyed by the same normalised path used
		// when loading, so a later load fetches the source again.
		DiskCacheUtils.removeFromCache(getImagePath(url), ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(getImagePath(url), ImageLoader.getInstance().getMemoryCache());
	}
}
