/*
 * A horizontal strip of video cards with a clickable title row, filled in one of two ways.
 * setData(int, Card) fills it at once from a CardContent.Card: ct "sug_video" gives the
 * guess-you-like mode, and anything else gives the material mode. setData(int) for the work room,
 * download or history modes starts a presenter, which later calls onProvideVideos or onEmpty on
 * this view. Both paths share one lazily created HRecyclerWithPicCardAdapter. mType, set by either
 * path, decides what title clicks, reaching the right end, and item clicks do. The hosting context
 * must be a BaseActivity.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.presenter.DownVideosPresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyHisVideosPresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyWorkRoomPresenter;
import com.belvilor.android.vertical_streetdance.presenter.PresenterListener;
import com.belvilor.android.vertical_streetdance.snap.ui.GuessLikeVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.MyDownloadActivity;
import com.belvilor.android.vertical_streetdance.ui.MyHistoryActivity;
import com.belvilor.android.vertical_streetdance.ui.MyWorkRoomActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.TagDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HRecyclerWithPicCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件用于显示，猜你喜欢，配乐列表/精选，我的下载，观看历史等。。。
 */
public class HorizontalVideosView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener, View.OnClickListener, PresenterListener<Object>, AbsRecyclerViewHolder.OnItemClickListener {
	
	/**
	 * Every constructor casts the context, so any non-BaseActivity host throws here; the field
	 * supplies the refer string and the activity used to launch other screens.
	 */
	private BaseActivity mContext;

	/**
	 * Plain int mode codes stored in mType and compared with ==.
	 */
	public static int WORKROOM = 0;  //工作室
	public static int GUASS_YOU_LIKE = 1;  //猜你喜欢
	public static int MATERIAL = 2;  //配乐列表/精选
	public static int DOWNLOAD = 3; //我的下载
	public static int HISTORY = 4; //观看历史

	private MyWorkRoomPresenter mPresenter;

	private HorizontalListView mHVListView; //左右滑动的视频列表
	private LinearLayout mHTitleLv;   //标题栏，相当于一个按钮
	private TextView mHTitleTv; //标题栏的信息
	private TextView mHVCountTv; //视频或者是作品数量
	private ImageView mHTitleIv; //标题栏最前面的那个图标
	private HRecyclerWithPicCardAdapter mCardAdapter;

	/**
	 * Card given to setData(int, Card); its scrollPosition field is written on every scroll-state
	 * change and read back on the next setData, so the scroll spot lives in the card.
	 */
	private CardContent.Card mCard;

	private LinearLayoutManager mLayoutManager;
	private int mType;
	/**
	 * Set by onLoadRight and cleared by any onScrolled, so the end-of-list check below fires once
	 * until the list actually moves again.
	 */
	private boolean isLoading;

	public HorizontalVideosView(Context context) {
		super(context);
		mContext = (BaseActivity) getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layer_horizontal_videos_view, this);
		initView();
	}

	public HorizontalVideosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (BaseActivity) getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layer_horizontal_videos_view, this);
		initView();
	}

	public HorizontalVideosView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = (BaseActivity) getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layer_horizontal_videos_view, this);
		initView();
	}


	private void initView() {
		mHTitleLv = (LinearLayout) findViewById(R.id.layout_horizontal_title);
		mHTitleTv = (TextView) findViewById(R.id.tv_horizontal_videos_title);
		mHTitleIv = (ImageView) findViewById(R.id.iv_horizontal_videos_title);
		mHVCountTv = (TextView) findViewById(R.id.tv_horizontal_videos_count);
		mHVListView = (HorizontalListView) findViewById(R.id.hlv_videos);
		// Kept in a field because the scroll listener and setData query its first and last visible
		// positions.
		mLayoutManager=new LinearLayoutManager(getContext());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mHVListView.setLayoutManager(mLayoutManager);

		mHVListView.setOnLoadMoreListener(this);
		mHTitleLv.setOnClickListener(this);
		mHVListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// mCard is only set by setData(int, Card), so position tracking and the right-end
				// action run only for card-backed strips.
				if(mCard != null) {
					mCard.scrollPosition = mLayoutManager.findFirstVisibleItemPosition();

					// The last index counts the extra "right" card; with 6 videos the list holds 7
					// entries, so index 6 fully visible triggers onLoadRight.
					if(!isLoading && (mLayoutManager.findLastCompletelyVisibleItemPosition() == mCardAdapter.getList().size() -1)) {
						onLoadRight();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				isLoading = false;
			}
		});
	}

	/**
	 * Created once and reused by every later setData call, so the refer string is captured from
	 * the activity at first use.
	 */
	private void setAdapter() {

		if(mCardAdapter == null) {
			mCardAdapter = new HRecyclerWithPicCardAdapter(mContext, mContext.getRefer());
			mCardAdapter.setOnItemClickListener(this);
			mHVListView.setAbsAdapter(mCardAdapter);
		}
	}

	public void setData(int type, CardContent.Card card) {
		if(card == null) {
			mHVListView.setVisibility(GONE);
		} else {
			mCard = card;

			// A saved position of 0 jumps to the start. Otherwise the strip moves to index 2, and
			// only when the last visible item is at index 5 or beyond.
			if(mCard.scrollPosition == 0) {
				mHVListView.scrollToPosition(0);
			} else {
				if(mLayoutManager.findLastVisibleItemPosition() >= 5) {
					mHVListView.scrollToPosition(2);
				}
			}

			mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));

			List<CardContent.Card> cards ;
			// Case-insensitive match on the card type selects guess-you-like mode; every other ct
			// value is treated as material.
			if ("sug_video".equalsIgnoreCase(card.ct)) {
				mType = GUASS_YOU_LIKE;
				mHTitleTv.setText("猜你喜欢");

				// Empty videos hide the list and return before the adapter is touched, so any
				// earlier cards stay in the adapter, hidden.
				if (CommonUtil.isEmpty(card.videos)) {
					mHVListView.setVisibility(GONE);
					return;
				} else {
					cards = videoTransToCard(card.ct, card.videos);
				}
				mHVCountTv.setVisibility(GONE);
				mHTitleIv.setImageResource(R.drawable.ic_guess_you_like);
				mHVListView.setVisibility(View.VISIBLE);
			} else {
				mType = MATERIAL;
				mHVCountTv.setVisibility(VISIBLE);

				// Material mode needs a tagVideo with videos; its tag becomes the title and
				// videoCount is formatted by getFilterCount for the count label.
				if (card.tagVideo == null || CommonUtil.isEmpty(card.tagVideo.videos)) {
					mHVListView.setVisibility(GONE);
					return;
				} else {
					mHTitleIv.setImageResource(R.drawable.ic_material_tag_video);
					mHTitleTv.setText(card.tagVideo.tag);
					mHVCountTv.setText(CommonUtil.getFilterCount(card.tagVideo.videoCount));
					cards = videoTransToCard(card.ct, card.tagVideo.videos);
				}
				mHVListView.setVisibility(View.VISIBLE);
			}

			setAdapter();
			mCardAdapter.setList(cards);
			mCardAdapter.notifyDataSetChanged();
		}



	}

	/**
	 * Only WORKROOM, DOWNLOAD and HISTORY do work here; any other value just sets mType and
	 * ensures the adapter exists.
	 */
	public void setData(int type) {
		mType = type;
		setAdapter();
		if(WORKROOM == type){  //工作室
			mHTitleTv.setText("作品");
			mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));
			mHTitleIv.setImageResource(R.drawable.ic_my_works);

			// The list stays hidden when the adapter is empty or the user is logged out, and
			// reappears when onProvideVideos receives data.
			if(mCardAdapter == null || CommonUtil.isEmpty(mCardAdapter.getList()) || !Session.getInstance().isLogined()){
				mHVListView.setVisibility(GONE);
				mHVCountTv.setVisibility(GONE);
			}
			// mPresenter is kept in a field only for this mode because onProvideVideos reads
			// getTotalSnaps from it for the work-room count.
			if(Session.getInstance().isLogined()){
				mPresenter = new MyWorkRoomPresenter();
				mPresenter.getData(this, mContext.getRefer());
			}
		} else if(DOWNLOAD == type){  //我的下载
			mHTitleTv.setText("我的下载");
			mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));
			mHTitleIv.setImageResource(R.drawable.ic_my_download);
			// Results arrive through this view's PresenterListener callbacks, which fill the
			// shared adapter.
			DownVideosPresenter presenter = new DownVideosPresenter();
			presenter.getDownVideos(this);
		} else if(HISTORY == type){  //观看历史
			mHTitleTv.setText("观看历史");
			mHTitleTv.setTextColor(getResources().getColor(R.color.text_color_main));
			mHTitleIv.setImageResource(R.drawable.ic_my_histroy);

			MyHisVideosPresenter presenter = new MyHisVideosPresenter();
			presenter.getHisVideos(this);
		}
	}

	public TextView getTitleTv() {
		return mHTitleTv;
	}
	
	
	@Override
	public void onLoadLeft() {
		
	}

	/**
	 * Reached from the scroll listener when the last card is fully visible. Guess-you-like and
	 * material modes open their full-list screens, and every mode then scrolls back to index 2.
	 */
	@Override
	public void onLoadRight() {
		isLoading = true;

		if (GUASS_YOU_LIKE == mType) {
			GuessLikeVideoActivity.invoke(mContext, mContext.getRefer());
		} else if (MATERIAL == mType) {
			TagDetailActivity.invoke(mContext, mContext.getRefer(), mCard.tagVideo.tag);
		}

		mHVListView.smoothScrollToPosition(2);
	}

	@Override
	public void onClick(View v) {
		// The title row opens the full screen for the current mode; in work-room mode a logged-out
		// user is sent to login instead.
		if (v == mHTitleLv){  //作品、配乐或者是其他
			if(WORKROOM == mType){  //工作室
				if(!Session.getInstance().isLogined()){
					LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), "", "lgin");
				}else{
					MyWorkRoomActivity.invoke(mContext, mContext.getRefer());
				}
			} else if(MATERIAL == mType && mCard != null && mCard.tagVideo != null) {  //配乐列表/精选
				TagDetailActivity.invoke(mContext, mContext.getRefer(), mCard.tagVideo.tag);
			}else if(GUASS_YOU_LIKE == mType){
				GuessLikeVideoActivity.invoke(mContext, mContext.getRefer());
			}else if(DOWNLOAD == mType){  //下载作品
				MyDownloadActivity.invoke(mContext, mContext.getRefer());
			}else if(HISTORY == mType){  //观看历史
				MyHistoryActivity.invoke(mContext, mContext.getRefer());
			}
		}
	}

	/**
	 * Only history mode reacts to item clicks; position indexes the adapter list and is also
	 * passed to PlayActivity, and null cards or videos are skipped.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if(HISTORY == mType){  //观看历史
			if (mCardAdapter != null && !CommonUtil.isEmpty(mCardAdapter.getList())) {
				if (mCardAdapter.getList().get(position) != null && mCardAdapter.getList().get(position).video != null) {
					PlayActivity.invoke(mContext, mCardAdapter.getList().get(position).video, position, mContext.getRefer());
				}
			}
		}
	}

	@Override
	public void onEmpty() {
		mHVListView.setVisibility(GONE);
		mHVCountTv.setVisibility(GONE);
	}

	/**
	 * Download and history counts use the number of items received, while the work room uses the
	 * presenter's total, which can differ from what was loaded. An empty result hides only the
	 * count and leaves list visibility unchanged.
	 */
	@Override
	public void onProvideVideos(List<Object> videos, boolean isHideFooter) {
		if (!CommonUtil.isEmpty(videos)) {
			mHVCountTv.setVisibility(VISIBLE);
			if(DOWNLOAD == mType || HISTORY == mType){  //我的下载， 观看历史
				mHVCountTv.setText(CommonUtil.getFilterCount(videos.size()));
			}else{
				mHVCountTv.setText(CommonUtil.getFilterCount(mPresenter.getTotalSnaps()));
			}
			mHVListView.setVisibility(VISIBLE);
			if(WORKROOM == mType){  //我的作品
				// Work-room items arrive as Card objects and are cast as they are; download and
				// history items are Video objects wrapped in cards tagged "download" or "history".
				mCardAdapter.setList(transToCard(videos));
				mCardAdapter.notifyDataSetChanged();
			}else if(DOWNLOAD == mType){  //我的下载
				mCardAdapter.setList(transToCard("download", videos));
				mCardAdapter.notifyDataSetChanged();
			}else if(HISTORY == mType){ //我的观看历史
				mCardAdapter.setList(transToCard("history", videos));
				mCardAdapter.notifyDataSetChanged();
			}
		} else {
			mHVCountTv.setVisibility(GONE);
		}
	}

	@Override
	public void onProvideTopics(List<Topic> topics) {

	}

	/**
	 * Casts each element to Video, so any other element type throws ClassCastException.
	 */
	private List<Video> transToVideo (List<Object> list) {
		List<Video> videos = new ArrayList<Video>();
		for (Object object : list) {
			videos.add((Video)object);
		}
		return videos;
	}

	private List<CardContent.Card> transToCard(List<Object> list) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (Object object : list) {
			cards.add((CardContent.Card)object);
		}
		return cards;
	}

	/**
	 * Wraps each video in a card carrying the given ct. When there are 5 or more videos, a
	 * trailing card with ct "right" and no video is appended, so 5 videos yield 6 entries. That
	 * extra entry is the index the end-of-list check waits for.
	 */
	private List<CardContent.Card> videoTransToCard(String ct, List<Video> videos) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (Video video : videos) {
			CardContent.Card card = new CardContent.Card();
			card.ct = ct;
			card.video = video;
			cards.add(card);
		}

		if(cards.size() >= 5) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "right";
			cards.add(card);
		}

		return cards;
	}

	/**
	 * Same wrapping as videoTransToCard but without the trailing "right" card, and with a cast of
	 * each element to Video.
	 */
	private List<CardContent.Card> transToCard(String ct, List<Object> videos) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (Object video : videos) {
			CardContent.Card card = new CardContent.Card();
			card.ct = ct;
			card.video = (Video) video;
			cards.add(card);
		}

		return cards;
	}
}
