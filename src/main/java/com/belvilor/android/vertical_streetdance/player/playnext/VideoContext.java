/*
 * Serializable result of a next-video lookup: the video or recommended cards, the tab to show and
 * a source code. Fields are public and default to null, false or 0.
 */
package com.belvilor.android.vertical_streetdance.player.playnext;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.io.Serializable;
import java.util.List;

/********
 * @discription:下一个视频上下文
 * 
 *
 ********/
public class VideoContext implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/** 视频源 */
	public Video video;
	/** 是否弹出确认提示 */
	public boolean showConfirm;
	/** 要展示的界面  */
	public int showTab;
	/** 推荐视频列表  */
	public List<CardContent.Card> cardList;
	public List<Snap> snapList;
	/** 视频来源  */
	public int videoSource;

}
