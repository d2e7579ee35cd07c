/*
 * Image view for one thumbnail that loads its picture from a file path only once the file is on
 * disk. Callers poll needLoad and call loadImage, which sets mLoaded only when the file was found,
 * so a missing file leaves needLoad true and a later call can retry.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.io.File;

/**
 * One frame of the thumbnail strip. The frame file may still be being written by the grabber, so
 * the image is loaded only once the file exists, and only once.
 */
public class VideoThumbImageView extends ImageView {

	private String mThumbPath;
	private int mThumbIndex;
	private boolean mLoaded;

	/**
	 * index is 1-based: thumb i covers strip pixels (i - 1) * thumbWidth to i * thumbWidth.
	 */
	public VideoThumbImageView(Context context, String thumbPath, int windowWidth, int index, long startTime) {
		super(context);
		mThumbPath = thumbPath;
		mThumbIndex = index;
	}

	public int getThumbIndex() {
		return mThumbIndex;
	}

	public boolean needLoad() {
		return !mLoaded;
	}

	public boolean checkThumb() {
		return mThumbPath != null && new File(mThumbPath).exists();
	}

	public void loadImage() {
		if (checkThumb()) {
			// loadImage does not test mLoaded itself, so it is the caller's needLoad check that
			// prevents a second load.
			mLoaded = true;
			ImageLoaderUtil.loadImageFromDisk(mThumbPath, this);
		}
	}
}
