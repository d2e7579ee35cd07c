/*
 * Displays an ImageView's drawable through three matrices. mBaseMatrix fits the picture centred in
 * the view, mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is their product, which
 * apply sets on the view. The gesture and scale detectors, fed by onTouch, change mSuppMatrix and
 * call apply, which shifts the picture so it stays in view. update rebuilds the fit and resets the
 * zoom, and it runs again on any size change; after cleanup, update, apply and onTap do nothing.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView show its whole picture centred, and lets the user zoom it (pinch or double
 * tap) and move it while zoomed. Taps and long presses are reported to the listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/**
	 * Pinching keeps the zoom between 1 and 3 times the fitted size.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnPhotoTapListener {
		/** x and y are relative to the picture, 0 to 1. */
		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private ImageView mImageView;
	private final boolean mZoomable;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView, boolean zoomable) {
		mImageView = imageView;
		mZoomable = zoomable;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoomable) {
					// Toggles the zoom: from scale 1 the factor is 2, giving 2x; from 2.5 the
					// factor is 0.4, giving 1x. The 1.01 margin absorbs float rounding around 1.
					float scale = getScale() > 1.01f ? 1f / getScale() : DOUBLE_TAP_SCALE / getScale();
					mSuppMatrix.postScale(scale, scale, e.getX(), e.getY());
					apply();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null && mImageView != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1.01f) {
					// Panning works only while zoomed; apply then pulls the picture back if it
					// leaves its edges.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped to 1 to 3 times: at 2.8 with a pinch factor of 1.2, the target 3.36
				// becomes 3, and the matrix is scaled by 3 / 2.8.
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		// If the view has no size yet, the base matrix stays identity until onLayoutChange calls
		// update.
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	/**
	 * Fits the current picture to the view again and resets the zoom; call after changing it.
	 */
	public void update() {
		if (mImageView == null) {
			return;
		}
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// With no drawable, an empty one, or an unsized view, the base matrix stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		// Any zoom or pan is dropped, so a new picture or view size starts fitted.
		mSuppMatrix.reset();
		apply();
	}

	public void cleanup() {
		if (mImageView != null) {
			mImageView.setOnTouchListener(null);
			mImageView.removeOnLayoutChangeListener(this);
			// After this, update, apply and onTap return at once.
			mImageView = null;
		}
		mPhotoTapListener = null;
		mViewTapListener = null;
		mLongClickListener = null;
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// The x scale of mSuppMatrix is the zoom factor, since that matrix only ever gets uniform
		// scales and translations.
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		// Maps the drawable's bounds through mDrawMatrix to find where the picture appears in view
		// coordinates. The same RectF is reused on each call.
		mDisplayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * Keeps the picture on screen: centred on an axis where it is smaller than the view, edge to
	 * edge where it is larger; then shows it.
	 */
	private void apply() {
		if (mImageView == null) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = getDisplayRect();
		float vw = mImageView.getWidth(), vh = mImageView.getHeight();
		// Example with a 1080-wide view: a picture 540 wide at left 100 is centred by dx = 270 -
		// 100 = 170. A picture 2160 wide at left 50 moves by -50; if its right edge is at 900, it
		// moves by 180 so no gap shows.
		float dx = rect.width() <= vw ? (vw - rect.width()) / 2 - rect.left
				: rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0;
		float dy = rect.height() <= vh ? (vh - rect.height()) / 2 - rect.top
				: rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
		if (dx != 0 || dy != 0) {
			// The shift goes into mSuppMatrix so the next gesture starts from the corrected place,
			// and the draw matrix is rebuilt from it.
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private void onTap(float x, float y) {
		if (mImageView == null) {
			return;
		}
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, x, y);
		}
		if (mPhotoTapListener != null) {
			RectF rect = getDisplayRect();
			if (rect.contains(x, y)) {
				// The position is a fraction of the shown picture: a tap at its middle gives 0.5,
				// 0.5.
				mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
			} else {
				mPhotoTapListener.onOutsidePhotoTap();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While zoomed, the picture is moved instead of the pager around it.
		if (v.getParent() != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Decided once per touch, at the press. At fitted scale the parent may intercept
			// again, so a swipe changes pages.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		}
		if (mZoomable) {
			mScaleDetector.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		// Consuming every event keeps the later moves and the release coming to these detectors.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change of size refits the picture; a move alone keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
