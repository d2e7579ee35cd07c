/*
 * Home-page history card that lists a card's videos as CardIncludeScanAgainVideoView children,
 * with a link to the full history screen. setCardContent ignores null or video-less cards.
 * Otherwise it stores the card and position, fills the rows and sends a "chipps" analytics event.
 * setValueInfo reuses existing child views, so binding again in a list only creates or removes the
 * difference.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.MyHistoryActivity;

/**
 * 首页浏览历史卡片布局
 */
public class CardScanVideoAgainView extends AbstractCard<CardContent.Card> implements View.OnClickListener{
	
	private int mPosition = 0;
	private LinearLayout mVideoContainerLayout;
	private TextView mMoreVideoTv;
	
	public CardScanVideoAgainView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.list_item_scan_video_again,this);
		mVideoContainerLayout = (LinearLayout)findViewById(R.id.ll_video_container);
		mMoreVideoTv = (TextView) findViewById(R.id.tv_more_video);
		mMoreVideoTv.setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		if(card != null && !CommonUtil.isEmpty(card.videos)){
			this.mPosition = position;
			mCard = card;
			setValueInfo();
			
			// rseq is the host BaseActivity's refer sequence, or the current time when the host is
			// not a BaseActivity.
			Analytics.getInstance().event("chipps", "refer:" + getCardRefer(),
					"pos:" + mPosition, "rseq:" + (mContext instanceof BaseActivity ? ((BaseActivity) mContext).getReferSeq() : System.currentTimeMillis()));
		}
	}

	private void setValueInfo() {
		if(!CommonUtil.isEmpty(mCard.videos)){
			// First bind creates one child per video.
			if(mVideoContainerLayout.getChildCount() == 0){
				for (Video video : mCard.videos) {
					CardIncludeScanAgainVideoView view = new CardIncludeScanAgainVideoView(mContext, getCardRefer(), mPosition, mReferCid, getQuery());
					view.setVideoInfo(video);
					mVideoContainerLayout.addView(view);
				}
			}else{
				// More children than videos: rebind the first ones and drop the rest. Example: 5
				// children and 3 videos rebind indexes 0 to 2, then i=3 and i=4 each remove index
				// 3. This works because length is read once before the loop.
				if(mVideoContainerLayout.getChildCount() > mCard.videos.size()){
					for (int i = 0, length = mVideoContainerLayout.getChildCount(); i < length; i++) {
						if(i<mCard.videos.size()){
							((CardIncludeScanAgainVideoView)mVideoContainerLayout.getChildAt(i)).setVideoInfo(mCard.videos.get(i));
						}else{
							// extra children shift down after each removal
							mVideoContainerLayout.removeViewAt(mCard.videos.size());
						}
					}
				}else{
					// Children no more than videos: rebind existing ones and append new ones.
					// Example: 2 children and 4 videos rebind 0 and 1, then add views for 2 and 3.
					for (int i = 0, length = mCard.videos.size(); i < length; i++) {
						if(i<mVideoContainerLayout.getChildCount()){
							((CardIncludeScanAgainVideoView)mVideoContainerLayout.getChildAt(i)).setVideoInfo(mCard.videos.get(i));
						}else{
							CardIncludeScanAgainVideoView view = new CardIncludeScanAgainVideoView(mContext, getCardRefer(), mPosition, mReferCid, getQuery());
							view.setVideoInfo(mCard.videos.get(i));
							mVideoContainerLayout.addView(view);
						}
					}
				}
			}
			//分析
			for (Video video : mCard.videos) {
				// Reports each video, using its topic's cid or an empty string when it has no
				// topic.
				Topic topic = video.getTopic();
				analyticsScanedWids(video, topic == null ? "" : topic.cid, getCardRefer(),  mPosition);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mMoreVideoTv){
			MyHistoryActivity.invoke(mContext, getCardRefer());
		}
		
	}

}
