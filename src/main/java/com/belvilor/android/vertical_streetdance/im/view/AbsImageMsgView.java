/*
 * Base card for image messages: a long-press popup deletes the message, and showOrgPic displays
 * the full-size picture in an OrgPicShowView dialog. The picture is looked for first at the
 * element's local path, then in a disk cache keyed by the original image's uuid, and only then
 * downloaded, written to that cache by saveMap and decoded. getBitmap does the decoding,
 * downsampling by a power of two to fit the screen and rotating by the EXIF orientation.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.Constants;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.widget.PopupList;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsImageMsgView extends AbsChatMsgView {

	public RoundedImageView mRoundImgPic;
	public ProgressBar mStatusPb;
	public TextView mUserNameTv;
	/**
	 * Created lazily the first time showOrgPic needs it and reused afterwards.
	 */
	public OrgPicShowView mOrgPicShowView;

	public AbsImageMsgView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer, adapter);
	}

	public AbsImageMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public AbsImageMsgView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Single-item menu on mRoundImgPic, so index 0 is delete.
	 */
	protected void initPopupWindow() {
		PopupList popupList = new PopupList();
		List<String> popupMenuItemList = new ArrayList<String>();
		popupMenuItemList.add("删除");

		popupList.init(mContext, mRoundImgPic, popupMenuItemList, new PopupList.OnPopupListClickListener() {
			@Override
			public void onPopupListClick(View contextView, int contextPosition, int position) {
				if (mAdapter != null && mAdapter.mChatMsgLongClickListener != null) {
					if (position == 0) {
						mAdapter.mChatMsgLongClickListener.onDeleteMsg(mPosition);
					}
				}
			}
		});

		ImageView v = new ImageView(mContext);
		v.setImageResource(R.drawable.popuplist_arrow);
		popupList.setIndicatorView(v);
		popupList.setIndicatorSize(ScreenUtil.dip2px(mContext, 16), ScreenUtil.dip2px(mContext, 8));

	}

	/**
	 * 显示原图
	 */
	protected void showOrgPic(TIMImageElem imageElem) {
		// Shown before any lookup and dismissed when a local bitmap is found, on a cache hit, or
		// in either download callback.
		final ProgressDialog dlg = ProgressDialog.show(mContext, "", "请稍后...", true, false);
		// Overrides the non-cancelable flag passed to show, so the user can close the dialog with
		// back.
		dlg.setCancelable(true);
		// The element's own path is tried first; if that file is missing or cannot be decoded, the
		// search falls through to the image list.
		if (StringUtil.isNotNull(imageElem.getPath())) {
			File file = new File(imageElem.getPath());
			if (file.exists()) {
				Bitmap mBitmap = getBitmap(imageElem.getPath());

				if (mBitmap != null) {
					dlg.dismiss();
					if (mOrgPicShowView == null) {
						mOrgPicShowView = new OrgPicShowView(mContext);
					}
					mOrgPicShowView.showDialog(mBitmap, mRefer);
					return;
				}
			}
		}
		// Only the first entry of type Original is handled; the break on either exit stops the
		// loop.
		for (TIMImage image : imageElem.getImageList()) {
			if (image.getType() == TIMImageType.Original) {
				// The cache file is the image's uuid plus .jpg under ORG_IMG_CACHE_DIR, so a later
				// call for the same image finds the saved download.
				final String path = Constants.ORG_IMG_CACHE_DIR + image.getUuid() + ".jpg";
				File file = new File(path);
				if (file.exists()) {
					dlg.dismiss();
					if (mOrgPicShowView == null) {
						mOrgPicShowView = new OrgPicShowView(mContext);
					}

					Bitmap mBitmap = getBitmap(path);
					if (mBitmap != null) {
						mOrgPicShowView.showDialog(mBitmap, mRefer);
					}
					break;
				}

				// Asynchronous download; both callbacks close the dialog, and success writes the
				// bytes to path before decoding from that file.
				image.getImage(new TIMValueCallBack<byte[]>() {

					@Override
					public void onError(int code, String desc) {
						LogUtil.d("getOriginalPic failed. code: " + code + " errmsg: " + desc);
						CommonUtil.showToast("获取原图失败");
						dlg.dismiss();
					}

					@Override
					public void onSuccess(byte[] data) {
						dlg.dismiss();
						saveMap(path, data);
						Bitmap mBitmap = getBitmap(path);
						if (mBitmap != null) {
							if (mOrgPicShowView == null) {
								mOrgPicShowView = new OrgPicShowView(mContext);
							}

							mOrgPicShowView.showDialog(mBitmap, mRefer);
						}
					}
				});

				break;
			}

		}

	}

	/**
	 * Decodes in two passes, first bounds only to get the size, then pixels with inSampleSize. The
	 * fit target uses screen width for landscape images and screen height otherwise. Example with
	 * a 1080-pixel-wide screen and a 4000x3000 image: picWidth 1080, picHeight 810; the halves
	 * 1500 and 2000 both exceed the target, so scale doubles to 2, then 750 is not above 810 and
	 * the loop ends, decoding at 2000x1500.
	 */
	public static Bitmap getBitmap(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int width = options.outWidth;
		int height = options.outHeight;

		// Zero dimensions mean the bounds pass could not read the file as an image.
		if (width == 0 || height == 0) {
			return null;
		}

		int picWidth = 0;
		int picHeight = 0;
		if (width > height) {
			picWidth = ScreenUtil.getScreenWidth(WaquApplication.getInstance());
			picHeight = picWidth * height / width;
		} else {
			picHeight = ScreenUtil.getScreenHeight(WaquApplication.getInstance());
			picWidth = picHeight * width / height;
		}

		int scale = 1;
		if (height > picHeight || width > picWidth) {
			int heightScale = height / 2, widthScale = width / 2;

			// Scale doubles only while both halved dimensions divided by scale still exceed the
			// target.
			while ((heightScale / scale) > picHeight && (widthScale / scale) > picWidth) {
				scale *= 2;
			}
		}

		Bitmap mBitmap = null;
		try {
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			Matrix mat = new Matrix();
			mBitmap = BitmapFactory.decodeFile(path, options);
			if (mBitmap == null) {
				CommonUtil.showToast(WaquApplication.getInstance(), R.string.file_not_found, Toast.LENGTH_SHORT);
				return null;
			}

			// Rotation follows the EXIF orientation tag; any value other than the three rotations
			// leaves the matrix as identity.
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					mat.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					mat.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					mat.postRotate(270);
					break;
			}

			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);
		} catch (IOException e) {
			mBitmap = null;
		} catch (OutOfMemoryError e) {
			mBitmap = null;
		}
		return mBitmap;
	}

	/**
	 * Writes the downloaded bytes to path, creating the cache directory first; errors are only
	 * logged, and the caller then gets a null bitmap when the file cannot be read.
	 */
	private void saveMap(String path, byte[] buffer) {
		try {
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			FileOutputStream fops = new FileOutputStream(file);
			fops.write(buffer);
			fops.flush();
			fops.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(e.toString());
		}
	}

}
