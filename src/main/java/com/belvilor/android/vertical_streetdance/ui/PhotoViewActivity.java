/*
 * Shows one image full screen from a path passed in the Intent, with tap and gesture handling
 * delegated to a PhotoViewAttacher, and offers a long-press menu that saves the image to the
 * device gallery. onCreate reads the extras and finishes at once if the main path is null or
 * empty; otherwise it builds the views and then starts the load. The load listener sets
 * mIsShowSaveMenu, which lets the save menu open only after a successful load. Saving runs on a
 * worker thread, copies either the loader's cached download or the local file, registers the copy
 * with MediaStore and the media scanner, and posts the result toast back to the UI thread.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.popwindow.SavePicPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.widget.photoview.PhotoViewAttacher;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;

/**
 * 图片详情
 * @ClassName: PhotoViewActivity
 *
 */
public class PhotoViewActivity extends BaseActivity {

	/**
	 * Extra key that both invoke overloads write and getExter reads.
	 */
	public static String PHOTO_PATH = "photo_path";
	private String mPhotoPath;
	/**
	 * Placeholder path from the "pre_path" extra; it stays null when the one-argument invoke is
	 * used.
	 */
	private String mPrePhotoPath;
	private PhotoViewAttacher mAttacher;
	private ImageView mPhotoView;
	private SavePicPopupWindow mSavePicPopupWindow;
	/**
	 * Set to true only in onLoadingComplete, and reset to false by every other listener callback,
	 * so a long press does nothing while loading or after a failure or cancel.
	 */
	private boolean mIsShowSaveMenu;

	/**
	 * No placeholder extra is set here, so the view stays empty until the main image finishes
	 * loading.
	 */
	public static void invoke(Context context, String path) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra(PHOTO_PATH, path);
		context.startActivity(intent);
	}

	/**
	 * preImgPath is shown at once while path loads, and is then replaced by the loaded bitmap.
	 */
	public static void invoke(Context context, String preImgPath, String path) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra("pre_path", preImgPath);
		intent.putExtra(PHOTO_PATH, path);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
		getExter();
		// When the extra is missing, the activity finishes before initView runs, so mAttacher
		// stays null.
		if (StringUtil.isNull(mPhotoPath)) {
			CommonUtil.showToast(mContext, "显示图片失败，请重试", Toast.LENGTH_SHORT);
			finish();
		} else {
			// initView must run first because the load callbacks use mPhotoView and mAttacher.
			initView();
			setData();
		}
	}

	private void setData() {
		if (StringUtil.isNotNull(mPhotoPath)) {
			// No view is passed to preLoadImage; the listener places the bitmap in mPhotoView
			// itself.
			ImageLoaderUtil.preLoadImage(mPhotoPath,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mIsShowSaveMenu = false;
							if (StringUtil.isNotNull(mPrePhotoPath)) {
								// The placeholder loads into the same view and is overwritten when
								// onLoadingComplete sets the full bitmap.
								ImageLoaderUtil.loadImage(mPrePhotoPath,
										mPhotoView);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							mIsShowSaveMenu = false;
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mIsShowSaveMenu = true;
							mPhotoView.setImageBitmap(loadedImage);
							// The attacher is updated after the drawable changes so its gestures
							// match the new image.
							mAttacher.update();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mIsShowSaveMenu = false;
						}
					});
		}
	}

	private void getExter() {
		mPrePhotoPath = getIntent().getStringExtra("pre_path");
		mPhotoPath = getIntent().getStringExtra(PHOTO_PATH);
	}

	private void initView() {

		mPhotoView = (ImageView) findViewById(R.id.photo_view);
		mAttacher = new PhotoViewAttacher(mPhotoView, true);

		// 点击之后退出
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The popup is dismissed before finishing so it does not outlive the activity.
				dissmissPopupWindow();
				finish();
			}

			@Override
			public void onOutsidePhotoTap() {
				dissmissPopupWindow();
				finish();
			}
		});

		// 长按保存
		mAttacher.setOnLongClickListener(v -> {
			if (mIsShowSaveMenu) {
				showSaveView();
			}
			// Returning false reports the long press as not consumed.
			return false;
		});
	}

	private void showSaveView() {
		// Each long press builds a new popup and drops the previous reference.
		mSavePicPopupWindow = null;
		mSavePicPopupWindow = new SavePicPopupWindow(mContext);
		mSavePicPopupWindow.mSavePic.setOnClickListener(v -> {
			if (Scheme.ofUri(mPhotoPath) == Scheme.HTTP
					|| Scheme.ofUri(mPhotoPath) == Scheme.HTTPS) {
				saveNetImgToLocal();
			} else {
				saveLocalImgToLocal();
			}
			dissmissPopupWindow();
		});

		mSavePicPopupWindow.mCancle.setOnClickListener(v -> dissmissPopupWindow());
		mSavePicPopupWindow.show();
	}

	private void saveLocalImgToLocal() {
		new Thread(() -> {
			// A millisecond timestamp is used as the name, so saves made in different milliseconds
			// do not overwrite each other.
			String savaPath = Session.getInstance().getRootPath()
					+ "/upload_images/" + System.currentTimeMillis()
					+ ".jpg";
			ImageUtil.copy(mPhotoPath, savaPath);
			LogUtil.d("save pic to live_cover");
			try {
				// If the copied file is not found here, the FileNotFoundException is reported as a
				// failed save.
				MediaStore.Images.Media.insertImage(
						getContentResolver(), savaPath, "waqu.jpg",
						"蛙趣保存图片");
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(savaPath));
				intent.setData(uri);
				mContext.sendBroadcast(intent);
				// Toasts are posted to the UI thread because this code runs on a worker thread.
				runOnUiThread(() -> CommonUtil.showToast(mContext, "保存成功",
						Toast.LENGTH_SHORT));
			} catch (FileNotFoundException e) {
				runOnUiThread(() -> CommonUtil.showToast(mContext, "保存失败",
						Toast.LENGTH_SHORT));
				LogUtil.e(e);
			}
		}).start();
	}

	private void saveNetImgToLocal() {
		new Thread(() -> {
			// the image loader caches downloads under the base-36 MD5 of the URL
			byte[] md5 = ImageUtil.getMD5(mPhotoPath.getBytes());
			// BigInteger(byte[]) reads the bytes as two's complement, so a digest whose first byte
			// is 0x80 or higher would be negative; abs() keeps a minus sign out of the name.
			BigInteger bi = new BigInteger(md5).abs();
			String imageCacheName = bi.toString(36);
			LogUtil.d("缓存名字 = " + bi.toString(36));
			String savaPath = Session.getInstance().getRootPath()
					+ "/upload_images/" + System.currentTimeMillis()
					+ ".jpg";
			LogUtil.d("save pic start");
			// The cache file is the images directory, then the base-36 name, then ".0"; for a name
			// "k3x9", that gives "k3x9.0" inside that directory.
			ImageUtil.copy(
					FileHelper.getImagesDir()
							+ imageCacheName + ".0",
					savaPath);
			LogUtil.d("save pic to live_cover");
			try {
				MediaStore.Images.Media.insertImage(
						getContentResolver(), savaPath, "waqu.jpg",
						"蛙趣保存图片");
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(savaPath));
				intent.setData(uri);
				mContext.sendBroadcast(intent);
				runOnUiThread(() -> CommonUtil.showToast(mContext, "保存成功",
						Toast.LENGTH_SHORT));
			} catch (FileNotFoundException e) {
				runOnUiThread(() -> CommonUtil.showToast(mContext, "保存失败",
						Toast.LENGTH_SHORT));
				LogUtil.e(e);
			}
		}).start();
	}

	private void dissmissPopupWindow() {
		// The null check covers a tap that happens before any popup was ever created.
		if (mSavePicPopupWindow != null && mSavePicPopupWindow.isShown()) {
			mSavePicPopupWindow.dismiss();
		}
	}

	@Override
	public String getRefer() {
		return "photo_view";
	}

	@Override
	protected void onDestroy() {
		// This is null when onCreate finished early because the path was missing.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
		super.onDestroy();
	}

}
