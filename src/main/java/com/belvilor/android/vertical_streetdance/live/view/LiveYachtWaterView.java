/*
 * Draws water that pans back and forth across a wide bitmap. start sizes the pan range and speed,
 * then drives mCurAnimValue with an endless reversing animator that redraws on each update. onDraw
 * copies a view-wide window of the bitmap from that offset. start calls reset first, so a restart
 * releases the previous bitmap and animator.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

public class LiveYachtWaterView extends View {

	private int screenWidth = 0;
	private int waterOneWidth = 0;
	private int translateWidth = 0;
	private Bitmap waterOneBitmap;
	private Paint paint;
	private Rect src1Rect;
	private RectF dstRectf;
	private float mCurAnimValue = 0.0f;
	private ValueAnimator transAnim;
	private int waterDuration = 3000;
	
	
	public LiveYachtWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void init(){
		waterOneBitmap = ImageUtil.decodeBitmap(getContext(), R.drawable.yacht_water);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		waterOneWidth = waterOneBitmap.getWidth();
		translateWidth = Math.abs(waterOneWidth - screenWidth); 
		// Pans at 0.09 px per ms. A 2000 px bitmap on a 1080 px screen gives a 920 px range, and
		// 920 / 0.09 = 10222 ms per sweep.
		waterDuration = (int) (translateWidth / 0.09);
		paint = new Paint();
		
		src1Rect = new Rect();
		src1Rect.top = 0;
		// Height and width are read here, so they reflect the view's size when start runs, not
		// later layout.
		src1Rect.bottom = getHeight();
		
		dstRectf = new RectF();
		dstRectf.left=0;
		dstRectf.top=0;
		dstRectf.right=getWidth();
		dstRectf.bottom=getHeight();
	}
	
	public void start(){
		reset();
		init();
		transAnim = ValueAnimator.ofFloat(0, translateWidth);
		// setFrameDelay is static, so this 200 ms frame interval applies to every animator in the
		// library.
		ValueAnimator.setFrameDelay(200);
		transAnim.setRepeatCount(ValueAnimator.INFINITE);
		transAnim.setRepeatMode(ValueAnimator.REVERSE);
		transAnim.setInterpolator(new LinearInterpolator()); 
		transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			  mCurAnimValue = Float.parseFloat(animation.getAnimatedValue().toString());
			  postInvalidate();
			}
		  });
		
		transAnim.setDuration(waterDuration).start();
	}
	
	public void reset(){
		 if (waterOneBitmap != null) {
			 waterOneBitmap.recycle();
			 waterOneBitmap = null;
		 }
		 if (transAnim != null) {
			 transAnim.cancel();
			 transAnim = null;
		 }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (src1Rect != null && waterOneBitmap != null && dstRectf != null && paint != null) {
			src1Rect.left = (int) mCurAnimValue;
			// At offset 460 with view width 1080, this copies bitmap columns 460 to 1540 and
			// stretches them over the whole view.
			src1Rect.right = (int) (mCurAnimValue + getWidth());
			canvas.drawBitmap(waterOneBitmap, src1Rect, dstRectf, paint);
		}
	}

}
