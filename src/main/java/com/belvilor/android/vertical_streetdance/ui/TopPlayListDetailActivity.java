/*
 * Shows the detail screen for a ranked playlist: it reads the playlist and its source details from
 * the launching intent, fetches the playlist's video cards with ad slots mixed in, and draws a
 * header with follow and notification-bell controls. onCreate runs getExtra, initView (which fills
 * the header), setListener, one RequestDataTask and the receiver registration, in that order. The
 * same task is restarted on pull-down refresh and on both load-error retries. mPlayList is shared
 * state: the response handler and the broadcast receiver write its flags, and setHeaderValue and
 * updateLikedBtn redraw the header from it. Scrolling switches which action-bar buttons show once
 * the header slides under the title bar.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.keeper.PlayListFlagKeeper;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.snap.adapter.VideoTopicAdapter;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.FadingActionBar;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.List;

public class TopPlayListDetailActivity extends BaseAdActivity implements View.OnClickListener, PlaylistKeeper.PlActionListener
, ScrollOverListView.OnPullDownListener, ScrollOverListView.OnListViewScrollListener, LoadStatusView.OnLoadErrorListener
		, AppAdGetListener, PlayListFlagKeeper.PlaylistFlagUpdateListener, DeleteRemoteVideoTask.OnDeleteVideoListener<Video> {
	private FadingActionBar mActionBar;
	private ScrollOverListView mListView;
	private LoadStatusView mLoadStatusView;
	private HomeAdapter mAdapter;
	/**
	 * Ads stored by list position; the map is cleared before each new card list is built, so its
	 * keys always refer to the list currently in the adapter.
	 */
	private ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
	private PlayList mPlayList;
	private String mSourceRefer, mSourceCateCid , mSpos;

    private TextView mPlNameTv;
    private TextView mPlVideoCountTv;
    private TextView mPlAttendBtn;
    private ImageButton mPlPinnedBtn;

    private LinearListView mPlTopicListView;
    private VideoTopicAdapter mTopicAdapter;

	/**
	 * Set on every follow or unfollow attempt, before the outcome is known, and read only by
	 * onBackPressed.
	 */
	private boolean mIsLikeChange;
    private PlChangeReceiver mPlChangeReceiver;
	/**
	 * The extra keys written here must match the ones getExtra reads; the playlist is read back
	 * with getSerializableExtra.
	 */
	public static void invoke(Context from, PlayList pl, String source, String sinfo, String spos) {
		Intent intent = new Intent(from, TopPlayListDetailActivity.class);
		intent.putExtra("extra_playlist", pl);
		intent.putExtra("source", source);
		intent.putExtra("sinfo", sinfo);
		intent.putExtra("spos", spos);
		from.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "ptop_qudan";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets onResume skip the page-start event when there is no playlist, since the event reads
		// several of its fields.
		if (mPlayList == null) {
			return;
		}
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "ptype:" + (mPlayList.liked ? 1 : 0), "ctag:" + (StringUtil.isNull(mPlayList.ctag) ? "" : mPlayList.ctag),
				"rseq:" + getReferSeq(),
				"info:" + mPlayList.id, "source:" + mSourceRefer, "sinfo:" + (StringUtil.isNull(mSourceCateCid) ? "" : mSourceCateCid), "spos:" + mSpos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar = false;
		// Page-start analytics for this screen are sent by onResume itself, with playlist fields
		// attached.
		enableAnalytics(false);
		setContentView(R.layout.layer_play_list_detail);
		getExtra();
		// Without a playlist there is no id to query, so the activity closes before any view,
		// listener, request or receiver is set up.
		if (mPlayList == null) {
			finish();
			return;
		}
		initView();
		setListener();
		new RequestDataTask().start(CardContent.class);
		registerReceiver();
		AppAdUtil.getInstance().reLoadAdData(getRefer());
	}

	private void getExtra() {
		Intent intent = getIntent();
		mSourceRefer = intent.getStringExtra("source");
		mSourceCateCid = intent.getStringExtra("sinfo");
		mSpos = intent.getStringExtra("spos");
		mPlayList = (PlayList) intent.getSerializableExtra("extra_playlist");
	}

	private void initView() {
		mActionBar = (FadingActionBar) findViewById(R.id.fad_action_bar);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mListView = (ScrollOverListView) findViewById(R.id.slv_playlist_detail);
		mAdapter = new HomeAdapter(this, getRefer(), this);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mActionBar.setTitle("榜单");
		mActionBar.mFirstBtn.setVisibility(View.VISIBLE);
		mActionBar.mSecondBtn.setVisibility(View.VISIBLE);

        mPlNameTv = (TextView) findViewById(R.id.tv_playlist_name);
        mPlVideoCountTv = (TextView) findViewById(R.id.tv_pl_video_count);
        mPlPinnedBtn = (ImageButton)findViewById(R.id.ib_pl_pinned);
        mPlAttendBtn = (TextView) findViewById(R.id.tv_attend_btn);

		mPlTopicListView = (LinearListView)findViewById(R.id.ll_pl_topics);
        mTopicAdapter = new VideoTopicAdapter(this, getRefer());

		// Must stay last, because setHeaderValue writes into the header views bound above.
		setHeaderValue();
	}

	public PlayList getPlayList() {
		return mPlayList;
	}
	/**
	 * Does nothing when the playlist is null; favCount feeds both the count line and the
	 * back-button text, so both change together.
	 */
	private void setHeaderValue() {
		if (mPlayList != null) {
			updateLikedBtn(mPlayList.liked);
            mPlNameTv.setText(mPlayList.name);
			mPlVideoCountTv.setText(String.format(getString(R.string.pl_attend_count), CommonUtil.getFilterCount(mPlayList.favCount), CommonUtil.getFilterCount(mPlayList.watchCount)));
			this.mActionBar.mBackBtn.setText(String.format("%1$s关注", CommonUtil.getFilterCount(mPlayList.favCount)));
		}
	}

	/**
	 * Styles the action-bar follow button and the header follow button alike. The bell shows only
	 * while followed, and its icon comes from isPinned, so mPlayList must be non-null on the
	 * followed branch.
	 */
	private void updateLikedBtn(boolean liked) {
		if(liked) {
            mPlPinnedBtn.setVisibility(View.VISIBLE);
            if (mPlayList.isPinned) {
                mPlPinnedBtn.setImageResource(R.drawable.ic_bell_sel);
            } else {
                mPlPinnedBtn.setImageResource(R.drawable.ic_bell_nor);
            }
			if(mActionBar != null && mActionBar.mThirdBtn != null) {
				mActionBar.mThirdBtn.setText(R.string.app_btn_attended);
				mActionBar.mThirdBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
				mActionBar.mThirdBtn.setBackgroundResource(R.drawable.bg_white_gray_stroke_20);
			}

            mPlAttendBtn.setText(R.string.app_btn_attended);
            mPlAttendBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mPlAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
            mPlPinnedBtn.setVisibility(View.GONE);
			if(mActionBar != null && mActionBar.mThirdBtn != null) {
				mActionBar.mThirdBtn.setText(R.string.app_btn_attend);
				mActionBar.mThirdBtn.setBackgroundResource(R.drawable.bg_white_red_stroke_20);
				mActionBar.mThirdBtn.setTextColor(getResources().getColor(R.color.blue_normal));
			}

            mPlAttendBtn.setText(R.string.app_btn_attend);
            mPlAttendBtn.setTextColor(getResources().getColor(R.color.text_color_white));
            mPlAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnListViewScrollListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		mActionBar.mFirstBtn.setOnClickListener(this);
		mActionBar.mSecondBtn.setOnClickListener(this);
		mActionBar.mThirdBtn.setOnClickListener(this);
		mPlAttendBtn.setOnClickListener(this);
        mPlPinnedBtn.setOnClickListener(this);
		mAdapter.setOnDeleteVideoListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mActionBar.mFirstBtn) {
			if(mPlayList != null) {
				PlaylistBatchActionActivity.invoke(this, mPlayList, 0, 0, 120);
			}
		} else if (v == mActionBar.mSecondBtn) {
			if(mPlayList != null) {
                Topic topic = mPlayList.getTopic();
				// A playlist without a topic shares with an empty topic id.
				ShareActivity.invoke(this, mPlayList, getRefer(), topic == null ? "" : topic.cid, ShareActivity.SHARE_PLAYLIST_TYPE);
			}
		} else if (v == mPlAttendBtn || v == mActionBar.mThirdBtn) {
			likePlaylist();
		} else if (v == mPlPinnedBtn) {
			// A bell tap passes true; the follow-success dialog passes false, because the user has
			// already been asked there.
			setPinnedStatus(true);
		}
	}
    
    /**
     * 热榜订阅状态
     * @param notice 开启订阅时是否弹出提示
     */
    private void setPinnedStatus(boolean notice) {
        // Chooses turn-on or turn-off from the current isPinned. The bell icon is not changed here
        // but by the openFlagSuccess and closeFlagSuccess callbacks.
        if (mPlayList != null) {
            if (mPlayList.isPinned) {
                PlayListFlagKeeper.cancelPinnedFlag(this, mPlayList, this);

                Analytics.getInstance().event("btncli", "refer:" + getRefer(), "qdid:" + mPlayList.id, "type:qd_tip_off");
            } else {
                PlayListFlagKeeper.setPinnedFlag(this, mPlayList, this, notice);

                Analytics.getInstance().event("btncli", "refer:" + getRefer(), "qdid:" + mPlayList.id, "type:qd_tip_on");
            }
        }
    }

	@Override
    public void openFlagSuccess() {
        mPlPinnedBtn.setImageResource(R.drawable.ic_bell_sel);
    }

    @Override
    public void closeFlagSuccess() {
        mPlPinnedBtn.setImageResource(R.drawable.ic_bell_nor);
    }
    
    /**
     * 关注收藏热榜
     */
	private void likePlaylist() {
		if(mPlayList != null) {
			// Set before the keeper call, so even an attempt that fails makes back press report
			// RESULT_OK.
			mIsLikeChange = true;
			if (mPlayList.liked) {
				PlaylistKeeper.deletePlaylist(this, mPlayList, getRefer(), this, "");
			} else {
				PlaylistKeeper.keepPlaylist(this, mPlayList, getRefer(), this, "");
			}
		}
	}

	private void showLoadStatus(int status, String refer) {
		mLoadStatusView.setStatus(status, refer);
	}


	/**
	 * Maps the scroll offset y to the share of the distance h that the header travels before the
	 * title bar covers it. Example: header 600, title bar 150, so h = 450; y = 225 gives 0.5,
	 * alpha 127, and the expanded style; any y ≥ 450 gives alpha 255 and the compact style. If h
	 * is 0, 0f/0 is NaN, which casts to alpha 0, so the expanded style is used.
	 */
	private void onNewScroll(int y) {
		int superHeaderHeight =  (this.mListView.getSuperHeader() == null) ? 0 : this.mListView.getSuperHeader().getHeight();
		int h = superHeaderHeight - getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		float newAlpha = (1.0f * Math.min(Math.max(y, 0), h)) / h;
		int alpha = (int) (255 * newAlpha);
		if (alpha == 255) {
            updateTitleStyle(false);
        } else {
            updateTitleStyle(true);
        }

	}

	/**
	 * true means the header is still visible: the batch and share buttons show and the follow
	 * button hides. false means the header is covered: the follow button and the follower count in
	 * the back button take their place. Reads mPlayList.favCount.
	 */
	private void updateTitleStyle(boolean change) {
		if (change) {
			this.mActionBar.mFirstBtn.setVisibility(View.VISIBLE);
			this.mActionBar.mSecondBtn.setVisibility(View.VISIBLE) ;
			this.mActionBar.mThirdBtn.setVisibility(View.GONE);
			this.mActionBar.mBackBtn.setText("");
		} else {
			this.mActionBar.mFirstBtn.setVisibility(View.GONE);
			this.mActionBar.mSecondBtn.setVisibility(View.GONE) ;
			this.mActionBar.mThirdBtn.setVisibility(View.VISIBLE);
			this.mActionBar.mBackBtn.setText(String.format("%1$s关注", CommonUtil.getFilterCount(mPlayList.favCount)));
		}
	}



	@Override
	public void onRefresh() {
		new RequestDataTask().start(CardContent.class);
	}

	/**
	 * Empty, so pulling up, and the call from deleteVideoSuccess, load no further cards.
	 */
	@Override
	public void onMore() {
    }

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Works out a pixel offset for onNewScroll. No child gives 0. When the super header is the
		// first child, -top is used until header bottom minus action-bar height is reached, and
		// then the full header height is used. Any other first row means the header is gone, so
		// the full height is used. Example: header 600, bar 150, top -500: 500 + 150 ≥ 600, so 600
		// is passed; top -200 passes 200.
		View firstVisiableChildView = view.getChildAt(0);
		if (firstVisiableChildView == null) {
			onNewScroll(0);
		} else {
			if (firstVisiableChildView == this.mListView.getSuperHeader()) {
				if ( (-firstVisiableChildView.getTop() + this.mActionBar.getHeight()) >= this.mListView.getSuperHeader().getHeight())
					onNewScroll(this.mListView.getSuperHeader().getHeight());
				else
					onNewScroll(-firstVisiableChildView.getTop());
			} else {
				onNewScroll(this.mListView.getSuperHeader().getHeight());
			}
		}
	}

	@Override
	public void onError() {
		// Both error retries refetch the whole first page.
		new RequestDataTask().start(CardContent.class);
	}

	@Override
	public void onEmptyError() {
		new RequestDataTask().start(CardContent.class);
	}

	@Override
	public void deleteVideoSuccess(Video video) {
		if (mAdapter == null) {
			return;
		}
		List<CardContent.Card> cards = mAdapter.getList();
		if (CommonUtil.isEmpty(cards)) {
			return;
		}
		for (CardContent.Card card : cards) {
			if (card.video != null && card.video.wid.equals(video.wid)) {
				cards.remove(card);
				mAdapter.notifyDataSetChanged();
				// The loop breaks straight after the removal, because the next step of a for-each
				// over a list changed this way would throw ConcurrentModificationException.
				break;
			}
		}
		// The threshold 20 equals the page size requested in generalUrl.
		if (cards.size() < 20) {	//分页加载则加载更多,不分页则加载一次
			onMore();
		}
	}

	@Override
	public void setNativeResponseByPosition(int position,
			IBaseAd nativeResponse) {
		// Ads that arrive after the activity starts finishing are dropped.
		if (!this.isFinishing()) {
			if (mBaiduAdMap == null) {
				mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
			}
			mBaiduAdMap.put(position, nativeResponse);
		}
	}

	@Override
	public IBaseAd getNativeResponseByPosition(int position) {
		// Returns null when no ad has been stored for that position.
		return mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position) ? mBaiduAdMap.get(position) : null;
	}

	private class RequestDataTask extends GsonRequestWrapper<CardContent> {

		@Override
		protected void onPreExecute() {
			// The loading indicator shows only when the list is empty, so a refresh keeps the
			// current cards on screen.
			if (mAdapter.getCount() == 0)
				showLoadStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			mListView.setHideFooter();
		}

		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			builder.append("qdid", mPlayList.id);
			builder.append("fTitle", "true");
			// Page size 20; deleteVideoSuccess uses the same number.
			builder.append("size", 20);
			builder.append("start", "");
			builder.append("posByHistory", "false");
			builder.append("ignoreMakeQudan", "true");
			return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().TOP_PLAYLIST_VIDEO_CARDS);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			mListView.loadMoreComplete();
			// The data-error status is used while the device is online and the network-error status
			// when it is offline; the same rule applies on every failure path.
			mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			// Every failure path empties the list and shows the error status, so stale cards are
			// never left under an error view.
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
			mListView.setHideFooter();
		}

		@Override
		protected void onError(int err, VolleyError error) {
			mListView.loadMoreComplete();
			mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
			mListView.setHideFooter();
		}

		@Override
		protected void onSuccess(CardContent response) {
			showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			// Only a non-empty card list counts as content; a null or empty response goes to the
			// error status, as a failure does.
			if(response != null && !CommonUtil.isEmpty(response.cards)) {
                // Hidden first and shown again only when topics arrive, so topics from an earlier
                // load don't linger.
                mPlTopicListView.setVisibility(View.GONE);
                if(!CommonUtil.isEmpty(response.topics)) {
                    mTopicAdapter.setList(response.topics);
                    mPlTopicListView.setAdapter(mTopicAdapter);
                    mPlTopicListView.setVisibility(View.VISIBLE);
                }
				//没有名称时用返回的榜单替换，否则只更新状态信息
				if(response.qudan != null) {
					if(StringUtil.isNull(mPlayList.name)) {
						// A full replacement swaps the object, so from here on the receiver and
						// the click handlers act on the server's instance.
						mPlayList = response.qudan;
					} else {
						mPlayList.liked = response.qudan.liked;
                        mPlayList.isPinned = response.qudan.isPinned;
						mPlayList.inSubFlow = response.qudan.inSubFlow;

						mPlayList.topicids = response.qudan.topicids;
						//没有作者时用返回的作者替换
                        if(mPlayList.pgc == null && response.qudan.pgc != null) {
                            mPlayList.pgc = response.qudan.pgc;
                        }
						mPlayList.anchor = response.qudan.anchor;
					}
					setHeaderValue();
				}
				// Records each card's index in the server's order before ad cards are merged into
				// the list.
				for (int i = 0; i < response.cards.size(); i++) {
					CardContent.Card card = response.cards.get(i);
					card.tempInt = i;
				}

				// Cleared first, so the size argument passed below is 0 on every load.
				mBaiduAdMap.clear();
				mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(response.cards, true, mAdapter, mBaiduAdMap.size(), response.flowPage));
				mAdapter.notifyDataSetChanged();
				mListView.setHideFooter();

				// isAdShowed stops a second ad from being applied on later refreshes.
				if (!isAdShowed && response.adContent != null) {
					setAdContent(response.adContent);
				}
			} else {
				if (response != null) {
					// Topics are still saved through Keeper when the response has no cards.
					Keeper.saveTopic(response.topics, false);
				}
				mPlTopicListView.setVisibility(View.GONE);
				mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Receives follow-state changes that are broadcast through LocalBroadcastManager; onDestroy
	 * unregisters it.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_pl_attention_change");
		mPlChangeReceiver = new PlChangeReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mPlChangeReceiver, filter);
	}

	private class PlChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_pl_attention_change".equals(intent.getAction())) {
				PlayList pl = (PlayList) intent.getSerializableExtra("extra_playlist");
				// The ids are compared through String.valueOf, so the check works whatever type
				// the id field has. Only the follow, pin and feed flags are copied, never the name
				// or the counts.
				if (mPlayList != null && pl != null && String.valueOf(mPlayList.id).equals(String.valueOf(pl.id))) {
					mPlayList.liked = pl.liked;
                    mPlayList.isPinned = pl.isPinned;
                    mPlayList.inSubFlow = pl.inSubFlow;
					updateLikedBtn(pl.liked);
				}
			}
		}
	}

	@Override
	public void keepPlSuccess() {
		setHeaderValue();
		showUpdateVideoDialog();
	}
	@Override
	public void delPlSuccess() {
		setHeaderValue();
	}
	private void showUpdateVideoDialog() {
		// No dialog is shown once the activity is finishing.
		if(!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("关注成功,需要更新时推送通知吗?");
			// Passes false because this dialog already served as the prompt that the notice flag
			// would otherwise show.
			builder.setPositiveButton("需要", (dialog, which) -> setPinnedStatus(false));
			builder.setNegativeButton("不需要", null);
			builder.show();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set only on this back-press path; leaving the screen any other way returns
		// no result.
		if(mIsLikeChange) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early and never registered the receiver.
		if(mPlChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlChangeReceiver);
		}
		super.onDestroy();
	}
}
