/*
 * Binds a video card for a recycler list, showing the cover, title and either the duration or a
 * now-playing marker. When the card was built with an adapter whose mCurPlayVideo equals this
 * video, the title turns blue and the duration slot reads "正在播放". Each successful bind also
 * records a viewed-video event through the inherited analytics method.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerCardAdapter;

public class CardLBVideoView extends AbstractCard<CardContent.Card> {

	private Video mVideo;
	private ImageView mCoverIv;
	private TextView mDurationTv;
	private TextView mTitleTv;

	private AbsRecyclerCardAdapter mAdapter;

	public CardLBVideoView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	public CardLBVideoView(Context context, String refer, AbsRecyclerCardAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_play_header, this);

		mCoverIv = (ImageView) findViewById(R.id.sdv_video_list_thumbnail);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mTitleTv = (TextView) findViewById(R.id.tv_video_title);
	}
	
	@Override
	public void setCardContent(CardContent.Card card,int position,ViewGroup viewGroup) {
		// A card without a video is skipped entirely, so the previous content and state remain.
		if (card == null || card.video == null) {
			return;
		}

		mCard = card;
		mVideo = card.video;

		setViewInfo();
		Topic topic = mVideo.getTopic();
		// The analytics event is recorded on every bind, and a topic-less video is logged with an
		// empty cid.
		analyticsScanedWids(mVideo, topic == null ? "" : topic.cid, getCardRefer(), position);
	}
	
	private void setViewInfo() {
		ImageLoaderUtil.loadImage(mVideo.imgUrl, mCoverIv);
		mTitleTv.setText(mVideo.title);
		// Without an adapter the card always takes the plain branch. The current-video check uses
		// equals, so it depends on how Video defines equality.
		if(mAdapter != null && mAdapter.mCurPlayVideo != null && mAdapter.mCurPlayVideo.equals(mVideo)) {
			mTitleTv.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			mDurationTv.setText("正在播放");
		} else {
			mTitleTv.setTextColor(mContext.getResources().getColor(R.color.black));
			// The colour is reset to black here because a recycled view may still be blue from a
			// previous now-playing bind. duration is converted from seconds to milliseconds, for
			// example 125 becomes 125000.
			mDurationTv.setText(StringUtil.generateTime(mVideo.duration * 1000L));
		}
	}
}
