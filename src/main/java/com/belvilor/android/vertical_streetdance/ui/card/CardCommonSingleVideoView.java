/*
 * Binds one video card: thumbnail, duration, title with optional keyword highlighting, topic
 * label, a line of play count, favourites and creation time, and a "last watched" flag.
 * setCardContent stores the card and position, fills the views through setViewInfo and reports the
 * impression. Taps are routed by which view was clicked: the topic label opens the topic page, the
 * action icon opens a per-item menu carrying the delete listener, and any other tap goes to the
 * supplied card listener or, without one, starts playback. Only the constructor taking refer and
 * listeners sets them; the AttributeSet constructors leave both listeners null.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.model.HotKey;
import com.belvilor.android.vertical_streetdance.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardCommonSingleVideoView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	// 视频图片,时长,标题,专题,播放信息
	private ImageView mVideoPicIv;

	private TextView mVideoDruationTv;
	private TextView mVideoTitleTv;

	private TextView mVideoTopicTv;
	private TextView mVideoSourceTv;

	private ImageView mActionImg;

	private TextView mPlayFlagTv;

	private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;

	private HomeAdapter.OnCardItemClickListener mOnCardItemClickListener;

	public CardCommonSingleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardCommonSingleVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * init reads mRefer for the divider and does not touch the two listeners, so assigning them
	 * afterwards is enough.
	 */
	public CardCommonSingleVideoView(Context context, String refer, DeleteRemoteVideoTask.OnDeleteVideoListener<Video> deleteVideoListener,
									 HomeAdapter.OnCardItemClickListener onCardItemClickListener) {
		super(context, refer);
		init();
		mDeleteVideoListener = deleteVideoListener;
		mOnCardItemClickListener = onCardItemClickListener;
	}

	protected void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_common_video, this);

		mVideoPicIv = (ImageView) findViewById(R.id.video_list_thumbnail);
		mVideoDruationTv = (TextView) findViewById(R.id.tv_duration);
		mVideoTitleTv = (TextView) findViewById(R.id.video_title);

		mVideoTopicTv = (TextView) findViewById(R.id.tv_video_topic);
		mVideoSourceTv = (TextView) findViewById(R.id.tv_play_count);

		mActionImg = (ImageView) findViewById(R.id.img_video_action);
		mPlayFlagTv = (TextView) findViewById(R.id.tv_play_flag);

		// The divider is made visible only for refers beginning with "phome" or "plive_tab";
		// otherwise, including when StringUtil.isNotNull rejects mRefer, it keeps the visibility
		// set in the layout.
		if (StringUtil.isNotNull(mRefer) && (mRefer.startsWith("phome") || mRefer.startsWith("plive_tab"))) {
			findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
		}

		// The card itself, the action icon and the topic label share this listener; onClick tells
		// them apart by identity.
		setOnClickListener(this);
		mActionImg.setOnClickListener(this);
		mVideoTopicTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A topic tap does nothing until a card is bound, and nothing when its video has no topic.
		if (view == mVideoTopicTv) {
			if (mCard != null && mCard.video != null) {
				Topic topic = mCard.video.getTopic();
				if (topic != null) {
					TopicDetailActivity.invoke(mContext, topic, getCardRefer(), mReferCid, mPosition);
				}
			}
		} else if (view == mActionImg) {
			showPopWindow();
		} else {
			// A supplied card listener replaces the default playback launch entirely.
			if (mOnCardItemClickListener != null) {
				mOnCardItemClickListener.onCardItemClick(mPosition, mCard);
			} else {
				// The like flag is passed as "1" only when the host is a PlayListDetailActivity
				// whose play list exists and is liked; in any other host it is "0". The query is
				// "" when no adapter is attached.
				boolean isLike = false;
				if (mContext instanceof PlayListDetailActivity) {
					PlayList playList = ((PlayListDetailActivity) mContext).getPlayList();
					isLike = (null != playList && playList.liked) ? true : false;
				}
				String query = mAdapter == null ? "" : mAdapter.getQuery();
				PlayActivity.invoke(mContext, mCard, mPosition, getCardRefer(), mReferCid, query, isLike ? "1" : "0", false);
			}
		}
	}

	@Override
	public void setCardContent(CardContent.Card content, int position, ViewGroup parent) {
		// Null content or a card without a video is ignored, so a recycled view keeps showing its
		// previous card and mCard and mPosition are not updated.
		if (content == null || content.video == null) {
			return;
		}
		mCard = content;
		mPosition = position;
		setViewInfo();

		Topic topic = mCard.video.getTopic();
		// The impression is reported with the topic's cid, or "" when the video has no topic.
		analyticsScanedWids(mCard.video, topic == null ? "" : topic.cid, getCardRefer(), mPosition);
	}

	protected void setViewInfo() {
		ImageLoaderUtil.loadImage(mCard.video.imgUrl, mVideoPicIv);
		updatePlayFlag();
		updateTopic();

		// Highlighting needs hotkeys plus either no adapter or an adapter with a non-empty query;
		// otherwise the plain title is shown. Each hotkey range is passed through checkRange
		// against the title before a span is set, and ranges that fail are skipped. Example: title
		// "locking basics" with start 0 and getEnd 7 colours "locking", since the span end is
		// exclusive.
		if ((mAdapter == null || !StringUtil.isNull(mAdapter.getQuery())) && !CommonUtil.isEmpty(mCard.hotkeys)) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(mCard.video.title);
			for (HotKey hotKey : mCard.hotkeys) {
				if (checkRange(mCard.video.title, hotKey.start, hotKey.getEnd())) {
					ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring)), hotKey.start, hotKey.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mVideoTitleTv.setText(ssb);
		} else {
			mVideoTitleTv.setText(mCard.video.title);
		}
		// duration is scaled by 1000 in long arithmetic, so 95 becomes 95000L before
		// StringUtil.generateTime formats it.
		mVideoDruationTv.setText(StringUtil.generateTime(mCard.video.duration * 1000l));
		// Three values fill the format string in order: the filtered watch count, the filtered
		// favourite count, and createTime turned into text by DateHelper.
		mVideoSourceTv.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), CommonUtil.getFilterCount(mCard.video.watchCount),
				CommonUtil.getFilterCount(mCard.video.favCount), DateHelper.transTimeToString(String.valueOf(mCard.video.createTime))));
	}

	/**
	 * With a topic the label shows its name and gets the click listener again on every bind;
	 * without one it is GONE so it takes no space.
	 */
	private void updateTopic() {
		Topic topic = mCard.video.getTopic();
		if (topic != null) {
			mVideoTopicTv.setVisibility(View.VISIBLE);
			mVideoTopicTv.setText(topic.name);
			mVideoTopicTv.setOnClickListener(this);
			return;
		}
		mVideoTopicTv.setVisibility(View.GONE);
	}

	/**
	 * The flag appears only when the adapter is a HomeAdapter whose mLastWatchVideo has the same
	 * wid as this card's video; any other adapter, or none, hides it.
	 */
	private void updatePlayFlag() {
		boolean showFlag = false;
		if (mAdapter != null && mAdapter instanceof HomeAdapter) {
			if (((HomeAdapter) mAdapter).mLastWatchVideo != null
					&& ((HomeAdapter) mAdapter).mLastWatchVideo.wid.equals(mCard.video.wid)) {
				showFlag = true;
			} else {
				showFlag = false;
			}
		}

		mPlayFlagTv.setVisibility(showFlag ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示PopWindow
	 */
	private void showPopWindow() {
		// Nothing happens before a card with a video is bound. The popup receives this card's
		// position, video, refer and the delete listener, which is null when the card was built
		// without one.
		if (null == mCard || null == mCard.video) {
			return;
		}
		AdapterItemMenuPopupWindow menuPopupWindow = new AdapterItemMenuPopupWindow(mContext, this.mPosition);
		menuPopupWindow.setVideo(mCard.video);
		menuPopupWindow.setRefer(mRefer);
		menuPopupWindow.setDeleteVideoListener(mDeleteVideoListener);
		menuPopupWindow.show();
	}
}
