/*
 * Live web view for the anchor task page; it differs from its base class only in the refer value
 * it reports.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

public class LiveAnchorTaskView extends AbsLiveWebView {

	public LiveAnchorTaskView(Context context, String url) {
		super(context, url);
	}
	
	public LiveAnchorTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveAnchorTaskView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	public String getRefer() {
		return "live_anchor_task";
	}

}
