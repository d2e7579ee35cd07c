/*
 * Grid adapter that shows each local video as a square cell with its duration and a thumbnail.
 * getView sizes each new cell and binds the item. It then picks the thumbnail source: an existing
 * image file, a cached bitmap, or a frame decoded by setBitmap. Decoding runs on a new background
 * thread and posts the result to the main thread, where it is saved to the item's videoImgPath and
 * shown. The ViewHolder's boundVideo field lets that late result tell whether the cell still shows
 * the same item.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;

public class LocalVideoGvAdapter extends AbsListAdapter<UploadingVideo> {

	private Context context;

	/**
	 * Keeps its own reference to the context for the screen-size calls; the superclass supplies
	 * mInflater and mContext.
	 */
	public LocalVideoGvAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.local_video_item_view, null);
			// Size setup runs only when a cell is first inflated; recycled cells keep the size
			// they already have.
			viewHolder.mContentRlayer = (RelativeLayout) convertView.findViewById(R.id.layer_content);
			viewHolder.videoImageView = (ImageView) convertView.findViewById(R.id.video_item_image_view);
			LayoutParams rlp = (LayoutParams) viewHolder.mContentRlayer.getLayoutParams();
			// Each cell's side is one third of the screen width after taking off 12 dp. For
			// example, on a 1080 px screen where 12 dp is 36 px, this gives (1080 - 36) / 3 = 348
			// px.
			rlp.width = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(mContext, 12)) / 3;
			rlp.height = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(mContext, 12)) / 3;
			viewHolder.mContentRlayer.setLayoutParams(rlp);
			viewHolder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final UploadingVideo uploadVideo = getList().get(position);
		// Records which item this cell now shows, so the background decode can drop its result if
		// the cell is reused.
		viewHolder.boundVideo = uploadVideo;
		viewHolder.videoDuration.setText(StringUtil.generateTime(uploadVideo.duration));
		if (StringUtil.isNull(uploadVideo.videoImgPath)) {
			// With no thumbnail path yet, the path is built from a fixed thumbnails folder plus
			// the item's title and ".jpg".
			final String path = "/storage/emulated/0/DCIM/.thumbnails/" + uploadVideo.title + ".jpg";
			// The built path is stored on the item, so the next bind takes the else branch and
			// setBitmap knows where to save the decoded frame.
			uploadVideo.videoImgPath = path;
			File file = new File(path);
			if (file.exists()) {
				ImageLoaderUtil.loadImageFromDisk(path, viewHolder.videoImageView);
			} else {
				setBitmap(uploadVideo, viewHolder, convertView);
			}
		} else {
			File file = new File(uploadVideo.videoImgPath);
			// A missing file is still fine if the image loader already holds a bitmap for that
			// path; only when neither exists does a decode start.
			if (file.exists() || ImageLoaderUtil.getBitmapFromCache(uploadVideo.videoImgPath) != null) {
				ImageLoaderUtil.loadImageFromDisk(uploadVideo.videoImgPath, viewHolder.videoImageView);
				return convertView;
			}
			setBitmap(uploadVideo, viewHolder, convertView);
		}
		return convertView;
	}

	/**
	 * Relies on videoImgPath having been set by getView. It does nothing if a file already exists
	 * at that path.
	 */
	private void setBitmap(final UploadingVideo uploadVideo, final ViewHolder viewHolder, final View convertView) {
		File file = new File(uploadVideo.videoImgPath);

		if (!file.exists()) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The frame is requested at one third of the screen width on both sides, using
					// the MINI_KIND thumbnail type.
					final Bitmap bitmap = ImageUtil.getVideoThumbnail(uploadVideo.videoPath,
							ScreenUtil.getScreenWidth(context) / 3, ScreenUtil.getScreenWidth(context) / 3,
							Thumbnails.MINI_KIND);
					// Views may only be changed on the main thread, so the result is posted to a
					// Handler on the main looper.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The row may have been recycled for another item while decoding; the
							// bound-item check drops the result then, and a null bitmap is neither
							// saved nor shown.
							if (viewHolder.boundVideo == uploadVideo && bitmap != null) {
								// The bitmap is saved at quality 50 to videoImgPath, so later
								// binds load it from disk instead of decoding again.
								ImageUtil.saveBitmapToFile(bitmap, uploadVideo.videoImgPath, 50);
								viewHolder.videoImageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
			thread.start();
		}
	}

	/**
	 * Holds the cell's views plus the item last bound to it; getView sets boundVideo on every
	 * call.
	 */
	class ViewHolder {
		RelativeLayout mContentRlayer;
		TextView videoDuration;
		ImageView videoImageView;
		UploadingVideo boundVideo;
	}
}
