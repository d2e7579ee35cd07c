/*
 * A video view that clips itself to rounded corners and, inside PlayActivity, swallows touches
 * while the player's play view is locked. Both overrides only adjust behaviour around the
 * IjkVideoView base.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ExtendCornerIjkVideoView extends IjkVideoView {

	public ExtendCornerIjkVideoView(Context context) {
		super(context);
	}

	public ExtendCornerIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExtendCornerIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the host is PlayActivity with a player and a play view, a locked view returns true
		// without calling super, so the base never sees the touch; otherwise the base decides.
		if (getContext() instanceof PlayActivity && ((PlayActivity) getContext()).mPlayer != null && ((PlayActivity) getContext()).mPlayer.getPlayView() != null) {
			return (((PlayActivity) getContext()).mPlayer.getPlayView().isLocked() || super.onTouchEvent(event));
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// On KitKat or later, the canvas clip is replaced by a rectangle with 8 dp corner radii
		// before the base draws; any exception is logged and drawing goes on unclipped.
		if (SdkLevelUtil.isKitKatOrLater()) {
			try {
				Path path = new Path();
				RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
				path.addRoundRect(rect, ScreenUtil.dip2px(WaquApplication.getInstance(), 8), ScreenUtil.dip2px(WaquApplication.getInstance(), 8), Path.Direction.CCW);
				canvas.clipPath(path, Region.Op.REPLACE);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		super.draw(canvas);
	}
}
