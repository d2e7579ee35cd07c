/*
 * Shows stamp gifts in a live room. A draggable stamp container shows a stamp gift, and a separate
 * gift view shows stamps from other users. Each view is created on first use and reused
 * afterwards.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.StampDragViewContainer;
import com.belvilor.android.vertical_streetdance.live.txy.view.StampGiftView;

public class StampViewHelper {
	
	private AvLiveActivity avLiveActivity;
	private StampDragViewContainer stampDragView;
	private StampGiftView stampGiftView;
	public StampViewHelper(AvLiveActivity activity){
		avLiveActivity = activity;
	}
	/**
	 * A visible dragged stamp is hidden before start, so only one stamp animates at a time.
	 */
	public void showStampView(LiveGift stampGiftInfo,boolean isFromPackageGift) {
		if (stampDragView == null)
			stampDragView = new StampDragViewContainer(avLiveActivity);
		if (stampDragView.isDragedStampVisible())
			stampDragView.hideStampView();
		//如果stampDragView已经显示，则先把正在动画的撤销，然后startDrag默认的
		stampDragView.start(stampGiftInfo, isFromPackageGift);
	}
	/**
	 * Each call shows the given user's stamp on the shared gift view.
	 */
	public void addStamp(ImExtUserInfo iMExtUserInfo) {
		if (stampGiftView == null) 
			stampGiftView = new StampGiftView(avLiveActivity);
		stampGiftView.showGift(iMExtUserInfo);
	}
	/**
	 * Does nothing if no stamp has been shown yet.
	 */
	public void hideStampView() {
		if (stampDragView != null) {
			stampDragView.hideView();
		}
	}
}
