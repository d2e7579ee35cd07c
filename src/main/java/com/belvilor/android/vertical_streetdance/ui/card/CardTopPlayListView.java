/*
 * Shows one playlist as a card with its title, a follow button and up to three ranked video tiles
 * in a horizontal scroller. setCardContent stores the card and position, resets the scroller and
 * calls setViewInfo, which fills the title, the follow state and the tiles. Clicks are told apart
 * by view identity: the follow button calls PlaylistKeeper, whose success callbacks redraw the
 * button; a tile opens its video; any other click opens the playlist detail. A local broadcast
 * receiver, registered in init and on reattach and removed on detach, copies follow flags from a
 * playlist with the same id and redraws the button. onClick and the receiver read mCard, so a card
 * must be bound first.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.TopPlayListDetailActivity;

public class CardTopPlayListView extends AbstractCard<CardContent.Card> implements
		View.OnClickListener, PlaylistKeeper.PlActionListener {

	private TextView mTitleTv, mAttentionTv;
	private HorizontalScrollView mScrollView;
	/**
	 * Each tile root holds its rank badge, cover and title, found by the same child ids inside
	 * each root.
	 */
	private View mTop1RootView, mTop2RootView, mTop3RootView;
	private TextView mTop1TitleTv, mTop2TitleTv, mTop3TitleTv;
	private ImageView mTop1CoverIv, mTop2CoverIv, mTop3CoverIv;
	/**
	 * Non-null exactly while registered; unRegisterReceiver sets it back to null, and
	 * onAttachedToWindow uses that null as the signal to register again.
	 */
	private PlChangeReceiver mPlChangeReceiver;

	public CardTopPlayListView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardTopPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardTopPlayListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflates into this view itself, so the ids below are looked up in the card's own
		// hierarchy.
		LayoutInflater.from(mContext).inflate(R.layout.list_item_top_playlist_view, this);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mAttentionTv = (TextView) findViewById(R.id.tv_attention);
		mScrollView = (HorizontalScrollView) findViewById(R.id.hsl_top_playlist);
		
		mTop1RootView = findViewById(R.id.item_top_1);
		ImageView top1TagIv = (ImageView) mTop1RootView.findViewById(R.id.tv_video_tag);
		mTop1CoverIv = (ImageView) mTop1RootView.findViewById(R.id.iv_video_cover);
		mTop1TitleTv = (TextView) mTop1RootView.findViewById(R.id.tv_video_title);
		
		mTop2RootView = findViewById(R.id.item_top_2);
		ImageView top2TagIv = (ImageView) mTop2RootView.findViewById(R.id.tv_video_tag);
		mTop2CoverIv = (ImageView) mTop2RootView.findViewById(R.id.iv_video_cover);
		mTop2TitleTv = (TextView) mTop2RootView.findViewById(R.id.tv_video_title);
		
		mTop3RootView = findViewById(R.id.item_top_3);
		ImageView top3TagIv = (ImageView) mTop3RootView.findViewById(R.id.tv_video_tag);
		mTop3CoverIv = (ImageView) mTop3RootView.findViewById(R.id.iv_video_cover);
		mTop3TitleTv = (TextView) mTop3RootView.findViewById(R.id.tv_video_title);
		
		// The badges are fixed per rank and never change on rebind, so their views are kept only
		// as locals.
		top1TagIv.setImageResource(R.drawable.ic_no_1);
		top2TagIv.setImageResource(R.drawable.ic_no_2);
		top3TagIv.setImageResource(R.drawable.ic_no_3);
		
		// The card body, follow button, three tiles and the more item share one listener; the more
		// item and the card body fall through to onClick's final detail branch.
		setOnClickListener(this);
		mAttentionTv.setOnClickListener(this);
		mTop1RootView.setOnClickListener(this);
		mTop2RootView.setOnClickListener(this);
		mTop3RootView.setOnClickListener(this);
		findViewById(R.id.item_more).setOnClickListener(this);
		// Registering here means a freshly built card already receives follow changes, and
		// onAttachedToWindow skips a second registration because the field is non-null.
		registerReceiver();
	}
	
	/**
	 * Registration happens at construction and again at each reattach, so a view detached and
	 * reattached keeps receiving attention broadcasts.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPlChangeReceiver == null) {
			registerReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unRegisterReceiver();
	}
	
	/**
	 * Unregister failures are printed and swallowed, and the field is cleared either way, so the
	 * next attach always registers a fresh receiver.
	 */
	private void unRegisterReceiver() {
		if(mPlChangeReceiver != null){
			try {
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlChangeReceiver = null;
		}
	}
	
	/**
	 * Creates a new receiver on every call and listens only for the local follow-change action.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_pl_attention_change");
		mPlChangeReceiver = new PlChangeReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlChangeReceiver, intentFilter);
	}

	@Override
	public void setCardContent(CardContent.Card card, int index, ViewGroup viewGroup) {
		// A null card or playlist returns early, so the view keeps whatever it showed before.
		if (card == null || card.playlist == null) {
			return;
		}
		this.mCard = card;
		this.mPosition = index;
		// Resets the scroller so a reused view starts at the first tile rather than where the
		// previous card was scrolled.
		mScrollView.scrollTo(0, 0);
		setViewInfo();
	}

	private void setViewInfo() {
		mTitleTv.setText(mCard.playlist.name);
		updateAttentionStatus();
		// A null or empty video list hides all three tiles and skips the scan analytics; otherwise
		// the list size picks how many tiles are shown, e.g. 5 videos fill tiles from indices 0, 1
		// and 2 and the rest are ignored.
		if (CommonUtil.isEmpty(mCard.playlist.videos)) {
			mTop1RootView.setVisibility(View.GONE);
			mTop2RootView.setVisibility(View.GONE);
			mTop3RootView.setVisibility(View.GONE);
		} else {
			switch (mCard.playlist.videos.size()) {
				case 1:
					setVideoInfo(mCard.playlist.videos.get(0), mTop1RootView, mTop1TitleTv, mTop1CoverIv);
					setVideoInfo(null, mTop2RootView, mTop2TitleTv, mTop2CoverIv);
					setVideoInfo(null, mTop3RootView, mTop3TitleTv, mTop3CoverIv);
					break;
				
				case 2:
					setVideoInfo(mCard.playlist.videos.get(0), mTop1RootView, mTop1TitleTv, mTop1CoverIv);
					setVideoInfo(mCard.playlist.videos.get(1), mTop2RootView, mTop2TitleTv, mTop2CoverIv);
					setVideoInfo(null, mTop3RootView, mTop3TitleTv, mTop3CoverIv);
					break;
				
				default:
					setVideoInfo(mCard.playlist.videos.get(0), mTop1RootView, mTop1TitleTv, mTop1CoverIv);
					setVideoInfo(mCard.playlist.videos.get(1), mTop2RootView, mTop2TitleTv, mTop2CoverIv);
					setVideoInfo(mCard.playlist.videos.get(2), mTop3RootView, mTop3TitleTv, mTop3CoverIv);
					break;
			}
			analyticsScanedPlids(mCard.playlist, getCardRefer(), mPosition);
		}
	}
	
	/**
	 * A null video hides the tile; otherwise the tile is made visible and its title and cover are
	 * set.
	 */
	private void setVideoInfo(ScanVideo video, View rootView, TextView titleTv, ImageView coverIv) {
		if(video == null){
			rootView.setVisibility(View.GONE);
		}else{
			rootView.setVisibility(View.VISIBLE);
			titleTv.setText(video.title);
			ImageLoaderUtil.loadImage(video.imgUrl, coverIv);
		}
	}

	private void updateAttentionStatus() {
		// Both branches set text, background and text colour together, so a recycled view never
		// mixes states; a null playlist counts as not followed.
		if (mCard.playlist != null && mCard.playlist.liked) {
			mAttentionTv.setText(R.string.app_btn_attended);
			mAttentionTv.setBackgroundResource(R.drawable.bg_attention_btn_sel);
			mAttentionTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
		} else {
			mAttentionTv.setText(R.string.app_btn_attend);
			mAttentionTv.setBackgroundResource(R.drawable.bg_attention_btn);
			mAttentionTv.setTextColor(getResources().getColor(R.color.text_color_white));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mAttentionTv) {
			// Toggles on the current liked flag; the button is redrawn only when PlaylistKeeper
			// calls keepPlSuccess or delPlSuccess back on this view.
			if (mCard.playlist != null) {
				if(mCard.playlist.liked){
					PlaylistKeeper.deletePlaylist(mContext, mCard.playlist, getCardRefer(), this, "");
				}else{
					PlaylistKeeper.keepPlaylist(mContext, mCard.playlist, getCardRefer(), this, "");
				}
			}
		} else if(view == mTop1RootView) {
			if (mCard.playlist != null && !CommonUtil.isEmpty(mCard.playlist.videos)) {
				ScanVideo video = mCard.playlist.videos.get(0);
				if(video != null){
					PlayActivity.invoke(mContext, video, mPosition, getCardRefer());
				}
			}
		} else if(view == mTop2RootView) {
			// Tile 2 is visible only when the list has at least two videos, which keeps index 1 in
			// range.
			if (mCard.playlist != null && !CommonUtil.isEmpty(mCard.playlist.videos)) {
				ScanVideo video = mCard.playlist.videos.get(1);
				if(video != null){
					PlayActivity.invoke(mContext, video, mPosition, getCardRefer());
				}
			}
		} else if(view == mTop3RootView) {
			// Tile 3 is visible only with three or more videos, so index 2 is in range whenever
			// this tile can be clicked.
			if (mCard.playlist != null && !CommonUtil.isEmpty(mCard.playlist.videos)) {
				ScanVideo video = mCard.playlist.videos.get(2);
				if(video != null){
					PlayActivity.invoke(mContext, video, mPosition, getCardRefer());
				}
			}
		}else {
			// The query string is the source if set; otherwise the referring card id is used.
			String sourceInfo = StringUtil.isNull(getQuery()) ? mReferCid : getQuery();
			TopPlayListDetailActivity.invoke(mContext, mCard.playlist,
					getCardRefer(), sourceInfo, "");
		}
	}

	/**
	 * Both callbacks only redraw from mCard.playlist.liked, so the button shows whatever that flag
	 * holds once the call returns.
	 */
	@Override
	public void keepPlSuccess() {
		updateAttentionStatus();
	}
	
	@Override
	public void delPlSuccess() {
		updateAttentionStatus();
	}
	
	/**
	 * Matches on a non-empty playlist id and copies liked, isPinned and inSubFlow into the bound
	 * playlist; broadcasts for other playlists, or with no playlist extra, are ignored.
	 */
	private class PlChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_pl_attention_change".equals(action)) {
				PlayList playList = (PlayList) intent
						.getSerializableExtra("extra_playlist");
				if (playList != null && mCard.playlist != null) {
					if (StringUtil.isNotNull(playList.id)
							&& playList.id.equals(mCard.playlist.id)) {
						mCard.playlist.liked = playList.liked;
						mCard.playlist.isPinned = playList.isPinned;
						mCard.playlist.inSubFlow = playList.inSubFlow;
						updateAttentionStatus();
					}
				}
			}
		}
	}

}
