/*
 * Lets a caller add or remove an AbsBaseLiveView and ask whether going back is currently allowed.
 */
package com.belvilor.android.vertical_streetdance.live.liveinterface;

import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;

public interface OnLiveViewControllerListener {
	abstract void removeView(AbsBaseLiveView absBaseLiveView);
	abstract void addView(AbsBaseLiveView absBaseLiveView);
	abstract boolean canBack();
}
