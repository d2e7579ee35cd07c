/*
 * Base for strategies that read a play fragment into a VideoContext, either the next video or a
 * recommended card list.
 */
package com.belvilor.android.vertical_streetdance.player.playnext;

import com.belvilor.android.vertical_streetdance.ui.fragments.BasePlayFragment;

/****
 * @discription:下一个视频抽象
 * 
 ****/
public abstract class AbstractNexter {
	protected VideoContext mVideoContext;

	/**
	 * 获取下一个要播放的视频
	 */
	public abstract VideoContext analyticsNexter(BasePlayFragment basePlayFragment);

	/**
	 * 获取推荐视频列表
	 */
	public abstract VideoContext analyticRecommCard(BasePlayFragment basePlayFragment);
}
