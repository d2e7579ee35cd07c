/*
 * Shows a playlist card with a cover, a title whose search hits are highlighted, a capped video
 * count, an optional topic tag and a play, favourite and update summary. init adjusts the content
 * margin by refer. setCardContent stores the card and position, fills the views and logs an
 * exposure. onClick uses the stored card to open the matching detail page or the topic page.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.model.HotKey;
import com.belvilor.android.vertical_streetdance.ui.PlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopPlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardSmallPlayListView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private ImageView mPlIv;
	private TextView mPlTitleTv;
	private TextView mPlayCountTv;
	private TextView mVideoCountTv;
	private TextView mPlTopicTv;

	private int mPosition;

	public CardSmallPlayListView(Context context, String refer) {
		// init reads mContext and mRefer, so it runs after the AbstractCard constructor.
		super(context, refer);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null && card.playlist != null) {
			mPosition = position;
			mCard = card;
			setValueInfo();
		}
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_small_playlist_view, this);
		mPlIv = (ImageView) findViewById(R.id.iv_pl_pic);
		mPlTitleTv = (TextView) findViewById(R.id.tv_pl_title);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mVideoCountTv = (TextView) findViewById(R.id.tv_video_count);
		mPlTopicTv = (TextView) findViewById(R.id.tv_playlist_topic);
		// The listed refers get zero margins, "puser_h" gets a top margin of global_padding, and
		// any other refer keeps the layout's own margins. The casts require the content view's
		// parent to be a LinearLayout.
		if ("psresult_all".equals(mRefer) || "psresult_pl".equals(mRefer) || "ptopic_qd".equals(mRefer)
				|| "pplays".equals(mRefer) || "pplayb".equals(mRefer)) {
			((LinearLayout.LayoutParams) findViewById(R.id.pl_content_view).getLayoutParams()).setMargins(0, 0, 0, 0);
		} else if ("puser_h".equals(mRefer)) {
			((LinearLayout.LayoutParams) findViewById(R.id.pl_content_view).getLayoutParams()).setMargins(0,
					getResources().getDimensionPixelSize(R.dimen.global_padding), 0, 0);
		}

		setOnClickListener(this);
	}

	private void setValueInfo() {
		ImageLoaderUtil.loadImage(getImageUrl(), mPlIv);

		String title = StringUtil.isNull(mCard.playlist.name) ? "" : mCard.playlist.name;
		// Highlighting happens only when there is a search query and the card carries hotkeys;
		// otherwise the plain title is shown.
		if (StringUtil.isNull(getQuery()) || CommonUtil.isEmpty(mCard.hotkeys)) {
			mPlTitleTv.setText(title);
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			for (HotKey hotKey : mCard.hotkeys) {
				// Each hotkey range that passes checkRange for this title is colored red_waring,
				// and any other range is skipped. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
				// either edge uncolored.
				if (checkRange(title, hotKey.start, hotKey.getEnd())) {
					ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring)), hotKey.start,
							hotKey.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mPlTitleTv.setText(ssb);
		}

		// The count is capped for display: a total of 12000 shows as "9999".
		mVideoCountTv.setText(String.valueOf(mCard.playlist.total <= 9999 ? mCard.playlist.total : 9999));
		Topic topic = mCard.playlist.getTopic();
		// The tag is hidden first so a reused card whose playlist has no topic does not keep the
		// previous tag.
		mPlTopicTv.setVisibility(View.GONE);
		if (topic != null) {
			mPlTopicTv.setVisibility(View.VISIBLE);
			mPlTopicTv.setText(StringUtil.isNull(topic.name) ? "" : topic.name);
			// The topic tag gets its click listener only when a topic exists, which is what lets
			// onClick reach the mPlTopicTv branch.
			mPlTopicTv.setOnClickListener(this);
		}

		mPlayCountTv.setText(String.format(mContext.getString(R.string.video_desc_playlist_count_time),
				CommonUtil.getFilterCount(mCard.playlist.watchCount), CommonUtil.getFilterCount(mCard.playlist.favCount),
				DateHelper.transTimeToString(String.valueOf(mCard.playlist.update))));

		// An exposure is logged on every bind, so rebinding the same card logs it again.
		analyticsScanedPlids(mCard.playlist, getCardRefer(),mPosition);
	}

	/**
	 * The cover is the playlist image if set, otherwise the first video's bigImgUrl, otherwise an
	 * empty string.
	 */
	private String getImageUrl() {
		String imgUrl = "";
		if (StringUtil.isNotNull(mCard.playlist.image)) {
			imgUrl = mCard.playlist.image;
		} else if (!CommonUtil.isEmpty(mCard.playlist.videos)) {
			imgUrl = mCard.playlist.videos.get(0).bigImgUrl;
		}

		return imgUrl;
	}

	@Override
	public void onClick(View v) {
		if (v == this) {// 进入播单详情页
			// The detail page receives the search query when there is one, and mReferCid
			// otherwise.
			String sinfo = "";
			if (StringUtil.isNull(getQuery())) {
				sinfo = mReferCid;
			} else {
				sinfo = getQuery();
			}
			// Top playlists open the top-playlist detail page; all other types open the normal
			// detail page.
			if (PlayList.TYPE_TOP_PLAYLIST == mCard.playlist.type) {
				TopPlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			} else {
				PlayListDetailActivity.invoke(mContext, mCard.playlist, getCardRefer(), sinfo, "num");
			}
		} else if (v == mPlTopicTv) {
			// Opens the topic page with an empty third argument and the card position.
			TopicDetailActivity.invoke(mContext, mCard.playlist.getTopic(), getCardRefer(), "",mPosition);
		}
	}

}
