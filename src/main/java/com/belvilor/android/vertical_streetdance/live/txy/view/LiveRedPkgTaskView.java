/*
 * Web-backed live-room task panel that keeps AbsLiveWebView's behaviour and changes only the refer
 * value it returns.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 直播间全民任务
 * 
 * 
 */
public class LiveRedPkgTaskView extends AbsLiveWebView {

	public LiveRedPkgTaskView(Context context, String onceStr) {
		super(context, onceStr);
	}

	public LiveRedPkgTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveRedPkgTaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public String getRefer() {
        return "live_red_pkg_task";
    }
}
