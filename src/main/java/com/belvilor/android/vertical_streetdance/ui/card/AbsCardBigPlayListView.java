/*
 * A clickable list card that shows one playlist: its cover image, title, video count, an optional
 * topic label and a formatted line of watch count, favourite count and update time. Each
 * constructor inflates the same layout into this view and caches its child views in protected
 * fields. setCardContent then stores the card and its position and fills those views from
 * card.playlist. A tap on the card opens a playlist detail screen, and a tap on the topic label
 * opens the topic detail screen. Both taps pass the card's refer value along.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.PlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopPlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public abstract class AbsCardBigPlayListView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	/**
	 * List position stored by setCardContent and passed to the topic detail screen when the topic
	 * label is tapped.
	 */
	protected int mPosition;

	protected LinearLayout mCardBigPlayListLayout;
	protected RelativeLayout mVideoPicRlayout;
	protected RelativeLayout mVideoCountRlayout;
	protected ImageView mPlayListPicIv;
	protected TextView mVideoCountTv;
	protected TextView mPlaylistTopicTv;
	protected TextView mPlayListSourceTv;
	protected TextView mPlTitleTv;

	protected ImageView mActionImg;

	public AbsCardBigPlayListView(Context context, String refer) {
		super(context, refer);
		init();
	}

	@TargetApi(11)
	public AbsCardBigPlayListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AbsCardBigPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating with this view as the root attaches the layout's views as children, so the
		// findViewById calls below search inside this card.
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_big_playlist_view, this);
		mCardBigPlayListLayout = (LinearLayout) findViewById(R.id.llayout_card_big_playlist);
		mVideoPicRlayout = (RelativeLayout) findViewById(R.id.rlayout_playlist_pic);
		mVideoCountRlayout = (RelativeLayout) findViewById(R.id.rl_video_count);
		mPlayListPicIv = (ImageView) findViewById(R.id.iv_playlist_pic);
		mPlaylistTopicTv = (TextView) findViewById(R.id.tv_playlist_topic);
		mPlayListSourceTv = (TextView) findViewById(R.id.tv_playlist_source);
		mVideoCountTv = (TextView) findViewById(R.id.tv_video_count);
		mPlTitleTv = (TextView) findViewById(R.id.tv_playlist_title);
		mActionImg = (ImageView) findViewById(R.id.img_playlist_action);
		// Gives the cover area a 16:9 shape by setting its height to screen width × 0.5625; for
		// example, 1080 px wide gives 607 px, because the int cast truncates 607.5.
		mVideoPicRlayout.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth(mContext) * 0.5625f);
		mActionImg.setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup container) {
		// A card with no playlist is ignored and the previous content stays, because every setter
		// below reads mCard.playlist.
		if (null == card || null == card.playlist) {
			return;
		}
		mCard = card;
		mPosition = position;
		setVideoInfo();
	}

	private void setVideoInfo() {
		ImageLoaderUtil.loadImage(getImageUrl(), mPlayListPicIv);
		mPlTitleTv.setText(StringUtil.isNull(mCard.playlist.name) ? "" : mCard.playlist.name);
		mVideoCountTv.setText(String.valueOf(mCard.playlist.total));
		Topic topic = mCard.playlist.getTopic();
		// The label is hidden first so that a card refilled with a playlist that has no topic does
		// not keep showing the previous topic. It becomes visible again only when a topic exists.
		mPlaylistTopicTv.setVisibility(GONE);
		if (topic != null) {
			mPlaylistTopicTv.setVisibility(VISIBLE);
			mPlaylistTopicTv.setText(StringUtil.isNull(topic.name) ? "" : topic.name);
			mPlaylistTopicTv.setOnClickListener(this);
		}
		// The format string receives three values in this order: the filtered watch count, the
		// filtered favourite count, and the update timestamp converted to text by DateHelper.
		mPlayListSourceTv.setText(String.format(mContext.getString(R.string.video_desc_playlist_count_time), CommonUtil.getFilterCount(mCard.playlist.watchCount), CommonUtil.getFilterCount(mCard.playlist.favCount), DateHelper.transTimeToString(String.valueOf(mCard.playlist.update))));
	}

	/**
	 * Prefers the playlist's own image and falls back to the first video's big image. Returns an
	 * empty string when neither exists, including when videos is empty.
	 */
	private String getImageUrl() {
		String imgUrl = "";
		if (StringUtil.isNotNull(mCard.playlist.image)) {
			imgUrl = mCard.playlist.image;
		} else {
			if (!CommonUtil.isEmpty(mCard.playlist.videos)) {
				imgUrl = mCard.playlist.videos.get(0).bigImgUrl;
			}
		}
		return imgUrl;
	}

	@Override
	public void onClick(View v) {
		// Only the card itself and the topic label are handled here; taps on any other view fall
		// through with no action.
		if (v == this) {
			if (mCard == null || mCard.playlist == null) {
				return;
			}
			String sinfo;
			// When a search query is set it is passed as the source info; otherwise the refer cid
			// is passed.
			if (StringUtil.isNull(getQuery())) {
				sinfo = mReferCid;
			} else {
				sinfo = getQuery();
			}
			// Top playlists open the top playlist detail screen; every other type opens the
			// regular playlist detail.
			if (PlayList.TYPE_TOP_PLAYLIST == mCard.playlist.type) {
				TopPlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			} else {
				PlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			}
		} else if (v == mPlaylistTopicTv) {
			// The label gets this listener in setVideoInfo only when a topic exists, so getTopic()
			// is expected to be non-null here. An empty string and mPosition are passed along with
			// it.
			TopicDetailActivity.invoke(mContext, mCard.playlist.getTopic(), getCardRefer(), "", mPosition);			
		}
	}
}
