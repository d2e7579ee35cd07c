/*
 * Builds next-video and recommendation contexts from the related-video fragment, making a new
 * context on every call. With a fragment present, showTab becomes 1 even if no video or cards come
 * back. With a null fragment, all fields keep their defaults.
 */
package com.belvilor.android.vertical_streetdance.player.playnext;

import com.belvilor.android.vertical_streetdance.ui.fragments.BasePlayFragment;

/****
 * @discription:下一个视频
 * 
 ****/
public class RelateVideoNexter extends AbstractNexter {

	@Override
	public VideoContext analyticsNexter(BasePlayFragment basePlayFragment) {
		mVideoContext = new VideoContext();
		if (basePlayFragment != null) {
			mVideoContext.video = basePlayFragment.getPlayNexter();
			mVideoContext.showTab = 1;
		}
		return mVideoContext;
	}

	@Override
	public VideoContext analyticRecommCard(BasePlayFragment basePlayFragment) {
		mVideoContext = new VideoContext();
		if (basePlayFragment != null) {
			mVideoContext.cardList = basePlayFragment.getRecommVideos();
			mVideoContext.showTab = 1;
		}
		return mVideoContext;
	}
}
