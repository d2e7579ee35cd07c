/*
 * Ties an ImageView to a PhotoViewAttacher created in its constructor, and refits the picture
 * through update whenever any of the image setters runs. Tap and long-press listeners are handed
 * to the attacher.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with its own PhotoViewAttacher: zoomable, refitted whenever its picture changes.
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this, true);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// The attacher's touch listener consumes every event, so the view's own long-click
		// handling never runs; the listener has to live in the attacher instead.
		mAttacher.setOnLongClickListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from the ImageView constructor too, before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
