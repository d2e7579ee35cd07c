/*
 * Places one copy of a drawable at each given point and pulses all copies with one shared scale
 * animation. setPointList must run before start: it decodes the bitmap and builds the image views
 * and the animation. start applies that animation to every view. stop recycles the bitmap, clears
 * the animations and removes the children, after which start does nothing until setPointList runs
 * again.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.vertical_streetdance.im.model.DrawPoint;

import java.util.List;

public class LiveRandomShowView extends RelativeLayout {
	
	private ImageView views[] = null;
	private Bitmap giftBitmap = null;
	private ScaleAnimation scaleAnim = null;
	
	public LiveRandomShowView(Context context) {
		super(context);
	}

	public LiveRandomShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveRandomShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A null list leaves the current children untouched. An empty list clears them and creates an
	 * empty array.
	 */
	public void setPointList(List<DrawPoint> pointList, int img) {
		if (pointList != null) {
			removeAllViews();
			views = new ImageView[pointList.size()];
			// One decoded bitmap is shared by every image view, so recycling it in stop affects
			// all of them.
			giftBitmap = BitmapFactory.decodeResource( getResources(), img);
			int bitmapWidth = giftBitmap.getWidth();
			int bitmapHeight = giftBitmap.getHeight();
			// Scales between 80% and 100% around each view's centre, taking 800 ms each way and
			// reversing forever.
			scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setInterpolator(new DecelerateInterpolator());
			scaleAnim.setDuration(800);
			scaleAnim.setFillAfter(true);
			scaleAnim.setRepeatMode(Animation.REVERSE);
			scaleAnim.setRepeatCount(Animation.INFINITE);
			for (int i = 0; i < pointList.size(); i++) {
				ImageView iv = new ImageView(getContext());
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Half the bitmap size is subtracted so each image is centred on its point. For
				// example, point (200, 300) with a 60x40 bitmap gives left 170 and top 280.
				rlp.topMargin = (int) pointList.get(i).y - bitmapHeight / 2;
				rlp.leftMargin = (int) pointList.get(i).x - bitmapWidth / 2;
				iv.setLayoutParams(rlp);
				iv.setImageBitmap(giftBitmap);
				addView(iv);
				views[i] = iv;
			}
		}
	}
	
	public void start() {
		if (null != views) {
			for (int i = 0; i < views.length; i++) {
				views[i].startAnimation(scaleAnim);
			}
		}
	}
	
	public void stop() {
		// Recycles the shared bitmap, then clears the animation on each view that used it and
		// removes them all.
		if (null != giftBitmap) {
			if (!giftBitmap.isRecycled()) {
				giftBitmap.recycle();
			}
			giftBitmap = null;
		}
		if (views != null) {
			for (int i = 0; i < views.length; i++) {
				views[i].clearAnimation();
				views[i] = null;
			}
		}
		views = null;
		scaleAnim = null;
		removeAllViews();
	}
}
