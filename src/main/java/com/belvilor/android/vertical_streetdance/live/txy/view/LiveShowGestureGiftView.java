/*
 * Plays a gesture-gift animation inside a live room: showGift sets the sender text and a logo,
 * converts the gift's drawn points into screen pixels, then hands them with the same logo drawable
 * to the drawing view and starts it. stop halts that drawing view after the parent's own stop.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.DrawPoint;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.view.AbsLiveFragmentChildView;

import java.util.List;

/**
 * 手势送礼动效
 */
public class LiveShowGestureGiftView extends AbsLiveFragmentChildView {

	private TextView mGestureGifNameTv;
	private LiveRandomShowView randomShowView;// 绘制view

	private View mLogoView;

	/**
	 * All three constructors inflate the same layout into this view and look up the name text,
	 * drawing view and logo, so showGift and stop can use them right away.
	 */
	public LiveShowGestureGiftView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
		mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
		randomShowView = (LiveRandomShowView)findViewById(R.id.live_random_show_view);
		mLogoView = findViewById(R.id.gift_logo);
	}

	public LiveShowGestureGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
		mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
		randomShowView =(LiveRandomShowView) findViewById(R.id.live_random_show_view);
		mLogoView = findViewById(R.id.gift_logo);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveShowGestureGiftView(Context context, AttributeSet attrs,
                                   int defStyle) {
		super(context, attrs, defStyle);

		inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
		mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
		randomShowView =(LiveRandomShowView) findViewById(R.id.live_random_show_view);
		mLogoView = findViewById(R.id.gift_logo);
	}
	
	/**
	 * Changes each point in place: x becomes x times screen width, and y becomes y times screen
	 * width plus 100dp. On a 1080 px wide screen, (0.5, 0.5) becomes (540, 540 plus 100dp in px).
	 * A list passed in twice is scaled twice, and a null or empty list is left alone.
	 */
	private void calculatePoint(List<DrawPoint> list){
		if(!CommonUtil.isEmpty(list)){
			for (DrawPoint point : list) {
				point.x *=ScreenUtil.getScreenWidth(getContext());
				point.y = (point.y * ScreenUtil.getScreenWidth(getContext()))
						+ ScreenUtil.dip2px(getContext(),100);
			}
		}
	}

	@Override
	public void showGift(ImExtUserInfo imInfo) {

		super.showGift(imInfo);
		mGestureGifNameTv.setText(imInfo.drawComment);
		calculatePoint(imInfo.pointList);
		// A drawType of 1 selects the anthomaniac icon; any other value selects the love icon.
		int logoId =1 ==imInfo.drawType?R.drawable.ic_live_anthomaniac_s:R.drawable.ic_live_love_s;
		mLogoView.setBackgroundResource(logoId);
		// Must come after calculatePoint, since the drawing view is given the already converted
		// pixel points.
		randomShowView.setPointList(imInfo.pointList,logoId);
		randomShowView.start();
	}

	@Override
	public void recycle() {

	}

	@Override
	public void stop() {
		super.stop();
		randomShowView.stop();
	}

}
