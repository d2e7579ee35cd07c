/*
 * Lets the user crop an image and hands the saved crop back to the caller. invoke starts it for
 * result with request code 131, passing the source URI, an optional file path and flags; onCreate
 * reads them in initView, then setBitmap loads the source at a screen-bounded size into the
 * cropper. The title-bar action saves the crop to a file and returns its path and pixel size with
 * RESULT_OK. A source whose size cannot be read closes the activity with a toast.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.edmodo.cropper.CropImageView;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;

public class CropActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both sides are 10, giving a square 1:1 frame, which is enforced only when isFixRatio is
	 * true.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private Uri uri;
	private Bitmap croppedImage;
	private CropImageView cropImageView;
	private String mPath;
	private boolean isLiveCover = true;
	private boolean isFixRatio = true;

	/**
	 * ctx must be an Activity, as it is cast; the result arrives in its onActivityResult with
	 * request code 131.
	 */
	public static void invoke(Context ctx, Uri uri, String path, boolean isLiveCover, boolean isFixRatio) {
		Intent intent = new Intent(ctx, CropActivity.class);
		intent.setData(uri);
		intent.putExtra("path", path);
		intent.putExtra("isFixRatio", isFixRatio);
		intent.putExtra("is_live_cover", isLiveCover);
		((Activity) ctx).startActivityForResult(intent, 131);
	}

	/**
	 * isFixRatio is not sent, so initView's default of true fixes the square frame.
	 */
	public static void invoke(Context ctx, Uri uri, String path, boolean isLiveCover) {
		Intent intent = new Intent(ctx, CropActivity.class);
		intent.setData(uri);
		intent.putExtra("path", path);
		intent.putExtra("is_live_cover", isLiveCover);
		((Activity) ctx).startActivityForResult(intent, 131);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop);
		initView();
		setBitmap();
	}

	private void initView() {
		mTitleBar.setActionVisible(true);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("确认");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mTitleContent.setText("裁剪");

		uri = getIntent().getData();
		mPath = getIntent().getStringExtra("path");
		isLiveCover = getIntent().getBooleanExtra("is_live_cover", true);
		isFixRatio = getIntent().getBooleanExtra("isFixRatio", true);

		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setFixedAspectRatio(isFixRatio);
	}

	private void setBitmap() {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Only the bounds are decoded, filling outWidth and outHeight without loading pixels.
		op.inJustDecodeBounds = true;
		if (StringUtil.isNotNull(mPath)) {
			BitmapFactory.decodeFile(mPath, op);
		} else {
			String parthUrl = ImageUtil.getRealPathFromUri(mContext, uri);
			if (StringUtil.isNotNull(parthUrl)) {
				BitmapFactory.decodeFile(parthUrl, op);
			}
		}

		int width = op.outWidth;
		int height = op.outHeight;

		// Both stay 0 when no usable path was found or decoding failed.
		if (width == 0 || height == 0) {
			CommonUtil.showToast(mContext,"图片出错，请重新选择",Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// 获取屏幕的宽和高
		if (width >= height) {
			width = ScreenUtil.getScreenWidth(mContext);
			if (width >= ScreenUtil.getScreenWidth(mContext)) {
				height = op.outHeight * width / op.outWidth;
			}
		} else {
			// Portrait sources are fitted to screen height: 3000x4000 on a 1920-high screen gives
			// width 3000*1920/4000 = 1440.
			height = ScreenUtil.getScreenHeight(mContext);
			if (height >= ScreenUtil.getScreenHeight(mContext)) {
				width = op.outWidth * height / op.outHeight;
			}
		}
		Bitmap photo;
		if (StringUtil.isNotNull(mPath)) {
			photo = ImageLoaderUtil.getSampleBmp(mPath, width, height);
		} else {
			// The URI is resolved to a path a second time here.
			photo = ImageLoaderUtil.getSampleBmp(ImageUtil.getRealPathFromUri(mContext,uri), width, height);
		}
		cropImageView.setImageBitmap(photo);
	}

	@Override
	public void onClick(View view) {
		if (view == mTitleBar.mAction) {
			// A null crop falls through to the retry toast and the activity stays open.
			croppedImage = cropImageView.getCroppedImage();
			String path = "";
			if (StringUtil.isNotNull(mPath)) {
				path = mPath;
			} else {
				// 自定义上传封面默认缓存路径
				if (isLiveCover) {
					// Covers reuse one fixed crop.jpg; other crops get a millisecond timestamp
					// name so successive crops do not share a file.
					path = Session.getInstance().getRootPath() + "/live_cover/crop.jpg";
				} else {
					path = Session.getInstance().getRootPath() + "/live_cover/" + System.currentTimeMillis() + ".jpg";
				}
			}

			if (croppedImage != null) {
				File file = new File(path);
				// If the target already exists, it is deleted (unless it is the source image at
				// mPath) and the crop is written to a fresh SnapHandler path instead. So the
				// returned path can differ from mPath.
				if (file.exists()) {
					if (!path.equals(mPath)) {
						deleteFile(file);
					}
					// 重新生成文件路径
					path = SnapHandler.generalImgUrl();
				}
				// The file is written before the result is built, so the caller receives a path
				// that already exists.
				ImageUtil.saveBitmapToFile(croppedImage, path, 100);

				Intent intent = new Intent();
				intent.putExtra("crop_img_path", path);
				// These are the cropped bitmap's dimensions, not those of the source.
				intent.putExtra("width", croppedImage.getWidth());
				intent.putExtra("height", croppedImage.getHeight());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				CommonUtil.showToast(mContext,"请重新截取图片",Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public String getRefer() {
		return "pcut";
	}

	/**
	 * Recurses into directories and deletes children first, since java.io.File.delete removes only
	 * empty directories; if listFiles returns null, the children stay and the final delete fails
	 * quietly.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
			file.delete();
		}
	}
}
