/*
 * Builds the next-video context from the local-video fragment and offers no recommendation list,
 * returning null there.
 */
package com.belvilor.android.vertical_streetdance.player.playnext;

import com.belvilor.android.vertical_streetdance.ui.fragments.BasePlayFragment;

/**
 * @discription:下一个视频
 *
 */
public class LocalVideoNexter extends AbstractNexter{

	@Override
	public VideoContext analyticsNexter(BasePlayFragment basePlayFragment) {
		mVideoContext = new VideoContext();
		if (basePlayFragment != null) {
			mVideoContext.video = basePlayFragment.getPlayNexter();
		}
		// showTab 3 and videoSource 1 are set only when a next video was found; otherwise both
		// stay 0 in the fresh context.
		if (mVideoContext.video != null) {
			mVideoContext.showTab = 3;
			mVideoContext.videoSource = 1;
		}

		return mVideoContext;
	}

	@Override
	public VideoContext analyticRecommCard(BasePlayFragment basePlayFragment) {
		return null;
	}
}
