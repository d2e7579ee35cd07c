/*
 * Shows a large-picture video card. It has a cover sized to 9/16 of the screen width minus 30dp, a
 * title and duration, an optional topic label, a new-content flag, a refer-dependent status or
 * rank badge, and a line with play count, favorite count and time. setCardContent stores the card
 * and position, and setVideoInfo fills the views and reports the video to analytics. A tap on the
 * card starts playback with a liked flag taken from the host activity or the video's playlist. The
 * action icon opens an item menu, and the topic label opens topic detail. Negative-feedback tips
 * remove the card from the adapter's list.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dialog.NegativeFeedBackDialog;
import com.belvilor.android.vertical_streetdance.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopPlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

/**
 * 大图视频
 *
 */
public class CardBigPicVideoView extends AbstractCard<CardContent.Card> implements View.OnClickListener, NegativeFeedBackDialog.OnFeedBackTipClick{

	private ImageView mVideoPicIv;
	private TextView mVideoTopicTv;
	private TextView mVideoSourceTv;
	private TextView mVideoUpdatFlagTv;
	private TextView mVideoDruationTv;
	private TextView mVideoTitleTv;
	private TextView mVideoStatusTv;
	private ImageView mActionImg;
	private TextView mNumberTagTv;
	/**
	 * This field hides the inherited mPosition used by other cards; this class reads and writes
	 * only its own copy.
	 */
	private int mPosition;

	public CardBigPicVideoView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardBigPicVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup root) {
		// A card without a video is ignored and the earlier content stays in place.
		if(card == null || card.video == null){
			return;
		}
		this.mCard = card;
		this.mPosition = position;

		setVideoInfo();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_big_pic_video, this);
		RelativeLayout videoPicRlayout = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mVideoTopicTv = (TextView) findViewById(R.id.tv_video_topic);
		mVideoSourceTv = (TextView) findViewById(R.id.tv_video_source);
		mVideoUpdatFlagTv = (TextView) findViewById(R.id.tv_video_update_flag);
		mVideoDruationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoStatusTv = (TextView) findViewById(R.id.tv_video_status);
		mActionImg = (ImageView) findViewById(R.id.img_video_action);
		mNumberTagTv = (TextView) findViewById(R.id.tv_number_tag);
		// Height is (screenWidth − 30dp) × 0.5625; on a 1080px screen at density 3 that is (1080 −
		// 90) × 0.5625 = 556.875, cast to 556.
		videoPicRlayout.getLayoutParams().height = (int)((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 30)) * 0.5625F);
		mActionImg.setOnClickListener(this);
		setOnClickListener(this);
	}

	private void setVideoInfo() {
		ImageLoaderUtil.loadImage(mCard.video.bigImgUrl, mVideoPicIv);
		mVideoTitleTv.setText(mCard.video.title);
		// Duration is multiplied by 1000 as a long, so large values cannot overflow int.
		mVideoDruationTv.setText(StringUtil.generateTime(mCard.video.duration * 1000L));

		Topic topic = mCard.video.getTopic();
		// The label is hidden first, then shown only when a topic exists; the click listener may
		// stay on a reused view, but onClick checks the topic again.
		mVideoTopicTv.setVisibility(View.GONE);
		if (topic != null) {
			mVideoTopicTv.setVisibility(View.VISIBLE);
			mVideoTopicTv.setText(topic.name);
			mVideoTopicTv.setOnClickListener(this);
		}
		mVideoStatusTv.setVisibility(View.GONE);
		// The update flag is set before the rank badge, because setUpdateNumTag hides the flag
		// when it shows a rank.
		setUpdateFlag();
		// For "pqudan" the status tag ("last watched") shows only when this video equals the
		// HomeAdapter's mLastWatchVideo.
		if("pqudan".equals(mRefer) && mAdapter != null && mAdapter instanceof HomeAdapter){
			if(mCard.video.equals(((HomeAdapter)mAdapter).mLastWatchVideo)){
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setBackgroundResource(R.drawable.bg_green_solid_corner_5);
				mVideoStatusTv.setText("上次观看");
			}
		}else if("ptop_qudan".equals(mRefer)){
			setUpdateNumTag();
		}
		mVideoSourceTv.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), 
				CommonUtil.getFilterCount(mCard.video.watchCount), CommonUtil.getFilterCount(mCard.video.favCount),
				DateHelper.transTimeToString(String.valueOf(mCard.video.sourceType == 2 ? mCard.video.getUploadTime() : mCard.video.createTime))));

		// A card with no topic reports an empty cid.
		analyticsScanedWids(this.mCard.video, (topic == null ? "" : topic.cid), getCardRefer(), mPosition);
	}

	@Override
	public void onClick(View v) {
		if(v == this){
			// The liked flag is taken, in order, from a PlayListDetailActivity host, a
			// TopPlayListDetailActivity host, the video's playlist, then its qudan, else false. It
			// is sent as "1" or "0".
			boolean isLike = true;
			if(mContext instanceof PlayListDetailActivity){
				PlayList playList = ((PlayListDetailActivity)mContext).getPlayList();
				isLike = (playList != null && playList.liked);
			}else if(mContext instanceof TopPlayListDetailActivity){
				PlayList playList = ((TopPlayListDetailActivity)mContext).getPlayList();
				isLike = (playList != null && playList.liked);
			}else if(mCard.video.getPlayList() != null){
				isLike = mCard.video.getPlayList().liked;
			}else if(mCard.video.qudan != null){
				isLike = mCard.video.qudan.liked;
			}else{
				isLike = false;
			}
			PlayActivity.invoke(mContext, mCard.video, mPosition, getCardRefer(), mReferCid, getQuery(), isLike ? "1" : "0", false);
		}else if(v == mActionImg){
			showPopWindow();
		}else if(v == mVideoTopicTv){
			Topic topic = mCard.video.getTopic();
			if(topic != null){
				TopicDetailActivity.invoke(mContext, topic, mRefer, mReferCid, mPosition);
			}
		}
	}

	private void setUpdateNumTag() {
		// tempInt is zero-based, so number is the rank. Ranks 1–3 use their own drawables with no
		// text, and ranks 4–10 use a blank drawable with formatted text; for example, tempInt 4
		// gives number 5 and the format_top text. Any other rank hides the badge.
		int number = mCard.tempInt + 1;
		if (number > 0 && number <= 10) {
			mVideoUpdatFlagTv.setVisibility(View.GONE);
			mNumberTagTv.setVisibility(View.VISIBLE);
			mNumberTagTv.setText("");
			switch (number) {
			case 1:
				mNumberTagTv.setBackgroundResource(R.drawable.ic_no_1);
				break;
			case 2:
				mNumberTagTv.setBackgroundResource(R.drawable.ic_no_2);
				break;
			case 3:
				mNumberTagTv.setBackgroundResource(R.drawable.ic_no_3);
				break;
			default:
				mNumberTagTv.setBackgroundResource(R.drawable.ic_no_empty);
				mNumberTagTv.setText(String.format(mContext.getResources().getString(R.string.format_top), number));
				break;
			}
		} else {
			mNumberTagTv.setVisibility(View.GONE);
		}
	}
	
	private void setUpdateFlag(){
		try {
			mVideoUpdatFlagTv.setVisibility(View.GONE);
			// The flag shows only when both createTime and the saved home-request value are
			// non-empty and createTime is the larger, compared as longs. A parse error is caught
			// and logged, and the flag stays hidden because it was set GONE first.
			if(!StringUtil.isNull(mCard.video.createTime) && !StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", ""))
					&& Long.valueOf(mCard.video.createTime) > Long.valueOf(PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", ""))){
				mVideoUpdatFlagTv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void showPopWindow() {
		// Each call builds a new popup with this card's position, adapter, video and refer.
		AdapterItemMenuPopupWindow menuPopupWindow = new AdapterItemMenuPopupWindow(mContext, mPosition);
		menuPopupWindow.setAdapter(mAdapter);
		menuPopupWindow.setVideo(this.mCard.video);
		menuPopupWindow.setRefer(mRefer);
		menuPopupWindow.show();
	}

	@Override
	public void onFeedBackTipClick() {
		// The card is removed only if the adapter still holds it, then the list is refreshed.
		if(mAdapter != null && mAdapter.getList().contains(mCard)){
			mAdapter.getList().remove(mCard);
			mAdapter.notifyDataSetChanged();
		}
	}

}
