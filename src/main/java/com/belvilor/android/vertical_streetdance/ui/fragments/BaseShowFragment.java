/*
 * A libGDX fragment base used for the show preview in AvLiveActivity. getWaquShowView takes the
 * WaquShow from the host activity's helper and renders it into a GL view configured with an alpha
 * channel. The surface is made translucent and drawn on top, so the scene can overlay the content
 * beneath. The fragment registers itself as the show's callback. Its tap and stage-ready handlers
 * are empty for subclasses to override.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow;

import java.io.Serializable;

/**
 * AvLiveActivity中直播预览，跑比赛fragment父类
 */
public class BaseShowFragment extends AndroidFragmentApplication implements Serializable, WaquShow.WaquShowCallback {
	
	private static final long serialVersionUID = 2988815239851008264L;
    protected WaquShow mWaquShow;

    public void onFragmentResume(){
	}

    public void onFragmentPause() {

	}

	public boolean onBackPressed() {
		return  true;
	}


	/**
	 * 创建WaquShow的渲染视图
	 * @return
	 */
	public View getWaquShowView() {
		// Eight bits for each of the RGBA channels give the surface an alpha channel, which the
		// translucent format below needs. The wake lock keeps the screen on while rendering.
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		cfg.a = 8;
		cfg.b = 8;
		cfg.g = 8;
		cfg.r = 8;
		// The host must be an AvLiveActivity, or this cast throws ClassCastException.
		mWaquShow = ((AvLiveActivity)getActivity()).getWaquShowHelper().getWaquShow();
		View view = initializeForView(mWaquShow, cfg);
		
		// graphics is set by initializeForView, so this check must come after that call.
		if (graphics.getView() instanceof SurfaceView) {
			SurfaceView waquView = (SurfaceView) graphics.getView();
			waquView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			// Drawing on top lets the transparent parts of the GL scene show the views underneath.
			waquView.setZOrderOnTop(true);
        }
        mWaquShow.setWaquShowCallback(this);
		return view;
	}

	@Override
	public void onTap() {

	}

	@Override
	public void onStageReady() {

	}


}
