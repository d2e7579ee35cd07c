/*
 * Shows one row in a batch-selection list of saved videos. Binding a Video fills the thumbnail,
 * title, a counts-and-date line and the duration, and picks a checkbox icon from the hosting
 * activity's kept and selected lists. The row reads those lists on every bind but never changes
 * them. When the video has a topic, its label is shown, and tapping it opens that topic's detail
 * screen with the row's position.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseBatchActionActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardPlVideoSavedView extends AbstractCard<Video> implements View.OnClickListener {

	private Video mVideo;

	private BaseBatchActionActivity mActivity;

	private ImageView mCheckBox;
	private ImageView mVideoImg;
	private TextView mVideoTopicTv;
	private TextView mVideoTitle, mVideoWatchCount, mVideoDuration;

	private String mFormatStr;
	private int mVideoPos;

	public CardPlVideoSavedView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardPlVideoSavedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The hosting context must be a BaseBatchActionActivity; any other context makes this cast
		// throw while the view is being built.
		mActivity = (BaseBatchActionActivity) mContext;
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_video_saved, this);
		mCheckBox = (ImageView)findViewById(R.id.img_checkbox);
		mVideoImg = (ImageView)findViewById(R.id.video_list_thumbnail);
		mVideoDuration = (TextView)findViewById(R.id.tv_duration);
		mVideoTitle = (TextView)findViewById(R.id.video_title);
		mVideoWatchCount = (TextView)findViewById(R.id.tv_play_count);
		mVideoTopicTv = (TextView)findViewById(R.id.tv_video_topic);
		// The format string is read once. setCardContent fills it with watch count, favourite
		// count and creation time, in that order.
		mFormatStr = getContext().getString(R.string.video_desc_play_count_time);
	}

	@Override
	public void setCardContent(Video data, int pos, ViewGroup parent) {
		if (data == null) {
			return;
		}
		mVideo = data;
		mVideoPos = pos;
		ImageLoaderUtil.loadImage(data.imgUrl, mVideoImg);
		mVideoTitle.setText(data.title);
		mVideoWatchCount.setText(String.format(mFormatStr, CommonUtil.getFilterCount(data.watchCount),
				CommonUtil.getFilterCount(data.favCount), DateHelper.transTimeToString(data.createTime)));
		// The duration is scaled by 1000 before formatting. The 1000L literal makes the product a
		// long, so values above 2,147,483 cannot overflow int.
		mVideoDuration.setText(StringUtil.generateTime(data.duration * 1000L));
		// Kept takes precedence over selected, so a video in both lists shows the saved icon.
		// contains relies on Video.equals to find a match.
		if (mActivity.mKeptVideoList.contains(data)) {
			mCheckBox.setImageResource(R.drawable.ic_pl_video_saved);
		} else if (mActivity.mSelectedVideoList.contains(data)) {
			mCheckBox.setImageResource(R.drawable.ic_selected);
		} else {
			mCheckBox.setImageResource(R.drawable.ic_unselected);
		}
		
		Topic	topic = mVideo.getTopic();
		if(topic != null){
			mVideoTopicTv.setVisibility(View.VISIBLE);
			mVideoTopicTv.setText(topic.name);
			// The listener is attached only here, after mVideo is set, so onClick cannot run
			// before a bind.
			mVideoTopicTv.setOnClickListener(this);
		}else {
			mVideoTopicTv.setVisibility(View.GONE);
		}

		// The action button from the shared layout is hidden on every bind.
		findViewById(R.id.img_video_action).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == mVideoTopicTv){
			Topic	topic = mVideo.getTopic();
			// The topic is read again at click time from the currently bound video. mVideoPos is
			// the position from the latest bind.
			if(topic != null){
				TopicDetailActivity.invoke(mContext, topic, mRefer,mReferCid, mVideoPos);
			}
		}
	}
}
