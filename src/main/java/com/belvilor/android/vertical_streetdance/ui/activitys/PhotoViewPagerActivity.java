/*
 * Shows a swipeable full-screen gallery of PhotoAlbum images with one indicator dot per photo; a
 * tap closes it, and a long press on a fully loaded image offers to save it to the device gallery.
 * invoke checks the list and start position and passes both through the Intent. onCreate reads
 * them back and finishes on an empty list; otherwise initView wires the pager adapter, the dots
 * and a page-change listener that keeps the dots in sync. The adapter marks each PhotoView's tag
 * true once its big bitmap arrives, and only then does a long press reach showSaveView, whose save
 * button runs saveNetImgToLocal on a worker thread.
 */
package com.belvilor.android.vertical_streetdance.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.popwindow.SavePicPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.photoview.HackyViewPager;
import com.belvilor.android.vertical_streetdance.ui.widget.photoview.PhotoView;
import com.belvilor.android.vertical_streetdance.ui.widget.photoview.PhotoViewAttacher;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerActivity extends BaseActivity{
	private SamplePagerAdapter mPagerAdapter;
	private ViewGroup mIndicatorGroup;
	private SavePicPopupWindow mSavePicPopupWindow;
	/**
	 * Starts nothing when the list is empty or position is at or past its end, e.g. position 3
	 * with 3 photos.
	 */
	public static void invoke(Context context, ArrayList<PhotoAlbum> photoList, int position) {
		if(CommonUtil.isEmpty(photoList) || position >= photoList.size()) {
			return;
		}
		Intent intent = new Intent(context, PhotoViewPagerActivity.class);
		intent.putExtra("photoList", photoList);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "photo_view_pager";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_photo_view_pager);
		ArrayList<PhotoAlbum> photoList = null;
		try {
			// A failed cast or read is only logged, leaving photoList null so the empty check
			// below finishes the activity.
			photoList = (ArrayList<PhotoAlbum>)getIntent().getSerializableExtra("photoList");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		if(CommonUtil.isEmpty(photoList)) {
			finish();
		} else {
			initView(photoList);
		}
	}

	private void initView(ArrayList<PhotoAlbum> photoList) {
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.photo_viewpager);
		mPagerAdapter = new SamplePagerAdapter(this, photoList);
		viewPager.setAdapter(mPagerAdapter);
		mIndicatorGroup = (ViewGroup)findViewById(R.id.llayout_photo_indicator);
		// Dots are added in page order, so child i of mIndicatorGroup corresponds to page i in
		// updateIndicator.
		for(int i = 0;i < photoList.size(); i++) {
			addPoint();
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		// A fresh pager already shows page 0, so setCurrentItem(0) would not fire onPageSelected;
		// dot 0 is lit directly instead, while any other position lights its dot through the
		// listener.
		if(position == 0) {
			updateIndicator(0);
		} else {
			viewPager.setCurrentItem(position);
		}
	}

	private void addPoint() {
		ImageView pointImageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, 8 on each side.
		layoutParams.setMargins(8, 0, 8, 0);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.bg_cicle_indicator);
		mIndicatorGroup.addView(pointImageView);
	}

	private void updateIndicator(int position) {
		// Out-of-range positions leave the dots untouched; with 4 photos only 0 to 3 pass.
		if(position < 0 || position > mPagerAdapter.getCount() - 1) {
			return;
		}
		// Exactly one dot, the one at position, ends up enabled and all others disabled, so the
		// enabled state marks the current page.
		for (int i = 0; i < mIndicatorGroup.getChildCount(); i++) {
			View view = mIndicatorGroup.getChildAt(i);
			if (i == position) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}
	}
	/**
	 * Static and holding the activity weakly so pages don't keep a finished activity alive; every
	 * use checks get() and isFinishing().
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		private WeakReference<PhotoViewPagerActivity> mActivityRef;
		private List<PhotoAlbum> mPhotoList;

		public SamplePagerAdapter(PhotoViewPagerActivity activity, List<PhotoAlbum> photoList) {
			this.mActivityRef = new WeakReference<PhotoViewPagerActivity>(activity);
			this.mPhotoList = photoList;
		}

		@Override
		public int getCount() {
			return mPhotoList.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			// The tag records whether the big bitmap has arrived; until then long press does
			// nothing.
			photoView.setTag(false);
			final PhotoAlbum photoAlbum = mPhotoList.get(position);
			loadPhotoAlbum(photoView,photoAlbum.smallUrl,photoAlbum.bigUrl);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if((boolean)photoView.getTag() && mActivityRef.get()!= null && !mActivityRef.get().isFinishing()){
						mActivityRef.get().showSaveView(photoAlbum.bigUrl);
					}
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (mActivityRef.get() != null && !mActivityRef.get().isFinishing()) {
						mActivityRef.get().finish();
					}
				}
			});
			// The PhotoView itself is the page key, which isViewFromObject compares by identity
			// and destroyItem removes.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * The big image is fetched first; when that load starts, the small URL, if present, is
		 * shown meanwhile, and on completion the big bitmap replaces it and sets the tag. A failed
		 * load leaves the tag false, so saving stays unavailable.
		 */
		private void loadPhotoAlbum(final PhotoView photoView,final String prePhotoPath,String photoPath) {
			ImageLoaderUtil.preLoadImage(photoPath, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if(StringUtil.isNotNull(prePhotoPath)) {
						ImageLoaderUtil.loadImage(prePhotoPath, photoView);
					}
				}
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					photoView.setImageBitmap(loadedImage);
					photoView.setTag(true);
				}
			});
		}
	}
	private void showSaveView(final String photoPath) {
		mSavePicPopupWindow = null;
		// A new popup is built on every long press, with its buttons bound to this photoPath.
		mSavePicPopupWindow = new SavePicPopupWindow(mContext);
		mSavePicPopupWindow.mSavePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNetImgToLocal(photoPath);
				dissmissPopupWindow();
			}
		});
		mSavePicPopupWindow.mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissPopupWindow();
			}
		});
		mSavePicPopupWindow.show();
	}
	/**
	 * 保存网络img到本地
	 */
	private void saveNetImgToLocal(final String photoPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache file name is derived from the URL: MD5 of its bytes, read as a signed
				// BigInteger, made positive and written in base 36; the copy below reads that name
				// plus ".0" from the images dir.
				byte[] md5 = ImageUtil.getMD5(photoPath.getBytes());
				BigInteger bi = new BigInteger(md5).abs();
				String imageCacheName = bi.toString(36);
				LogUtil.d("缓存名字 = " + bi.toString(36));
				// Naming by the current time in milliseconds keeps repeated saves of the same
				// photo from overwriting each other.
				String savePath = FileHelper.getUpLoadImagesDir() + System.currentTimeMillis() + ".jpg";
				LogUtil.d("save pic start");
				ImageUtil.copy(FileHelper.getImagesDir() + imageCacheName +".0", savePath);
				LogUtil.d("save pic to live_cover");
				try {
					// insertImage declares FileNotFoundException, which routes to the failure
					// toast; toasts go through runOnUiThread because this runs on the worker
					// thread.
					MediaStore.Images.Media.insertImage(getContentResolver(), savePath, "demoapp.jpg", "演示应用保存图片");
					// The scanner broadcast makes the copied file in the upload dir visible to
					// media apps.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(savePath));
					intent.setData(uri);
					mContext.sendBroadcast(intent);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.showToast(mContext, "保存成功", Toast.LENGTH_SHORT);
						}
					});
				} catch (FileNotFoundException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.showToast(mContext, "保存失败", Toast.LENGTH_SHORT);
						}
					});
					LogUtil.e(e);
				}
			}
		}).start();
	}
	private void dissmissPopupWindow() {
		// Dismisses only a popup that exists and is showing, and not while the activity is
		// finishing.
		if(mSavePicPopupWindow != null && mSavePicPopupWindow.isShown() && !isFinishing()){
			mSavePicPopupWindow.dismiss();
		}
	}
}
