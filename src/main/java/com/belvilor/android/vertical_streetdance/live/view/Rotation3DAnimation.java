/*
 * On each frame, applyTransformation moves a tilt about Y and a spin about Z in a straight line
 * with interpolated time, builds a Camera matrix rotating by both, and moves the origin to the
 * pivot. initialize has to run first, as the framework does before the first frame, because it
 * creates the Camera and reads the density that turns the dp pivot into pixels.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Spins a view in its own plane while that plane is tilted about the vertical axis, so a wheel or
 * propeller seen from the side turns as an ellipse. The pivot is given in dp from the view's top
 * left corner.
 */
public class Rotation3DAnimation extends Animation {
	private final float mFromTilt;
	private final float mToTilt;
	private final float mCenterX;
	private final float mCenterY;
	private final float mFromDegrees;
	private final float mToDegrees;
	/**
	 * Pixels per dp; 1 until initialize reads the system density.
	 */
	private float mDensity = 1;
	private Camera mCamera;

	public Rotation3DAnimation(float fromTilt, float toTilt, float centerX, float centerY, float fromDegrees, float toDegrees) {
		mFromTilt = fromTilt;
		mToTilt = toTilt;
		mCenterX = centerX;
		mCenterY = centerY;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
		// System resources give the screen density without needing a Context.
		mDensity = Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A tilt from 60 to 60 and degrees from 0 to 360 at time 0.25 give a fixed 60 degree tilt
		// and a 90 degree spin.
		float tilt = mFromTilt + (mToTilt - mFromTilt) * interpolatedTime;
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// Pivot in pixels: 24dp at density 3 is 72px.
		float centerX = mCenterX * mDensity;
		float centerY = mCenterY * mDensity;
		Matrix matrix = t.getMatrix();
		// save and restore leave the Camera's own state unchanged between frames, so each frame
		// starts from no rotation instead of adding to the last one.
		mCamera.save();
		mCamera.rotateY(tilt);
		mCamera.rotateZ(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving by minus the pivot before the rotation and plus it after makes the turn happen
		// about the pivot instead of the top left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
