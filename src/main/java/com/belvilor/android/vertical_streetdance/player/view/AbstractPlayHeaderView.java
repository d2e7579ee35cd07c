/*
 * Builds the inflated header strip shown on the play screen: a title row plus a horizontal list of
 * cards that highlights and scrolls to the video now playing. Subclasses supply the cards through
 * fillData. The player then calls setPlayFlag on each video change and asks needRefreshHeaderData
 * or getNextVideoFromList to decide what comes next. Every position lookup is a linear scan of the
 * adapter list, matched by video wid. Paging requests from the list, or from playback nearing the
 * end, go to an optional LoadDataListener. Ad responses are cached per list position for the
 * adapter.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.content.AbstractPlayCardContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public abstract class AbstractPlayHeaderView extends RelativeLayout implements View.OnClickListener,
        HorizontalListView.OnLoadMoreListener, AbsRecyclerViewHolder.OnItemClickListener, AppAdGetListener {


    protected PlayActivity mActivity;
    private LinearLayout mHeaderContainer;
    protected HorizontalListView mListView;
    protected HomeRecyclerAdapter mAdapter;
    protected TextView mCardNameTv;

    protected TextView mCardAttendCountTv;

    /**
     * Ad responses keyed by adapter position; storing at an existing position replaces the earlier
     * entry.
     */
    public ArrayMap<Integer,IBaseAd> mBaiduAdMap = new ArrayMap<>();

    protected TextView mLikeBtn;
    protected CircleImageView mTopicPic;

    protected String mQuery;
    protected Video mCurPlayVideo;
    /**
     * Source tag of the current play session; needRefreshHeaderData overwrites it when a different
     * non-empty source arrives.
     */
    protected String mSource;
    protected PlayList mPlayList;

    protected LoadDataListener mListener;

    public AbstractPlayHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AbstractPlayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Requires a PlayActivity context, since the cast fails for any other Context.
     */
    public AbstractPlayHeaderView(Context context, String source) {
        super(context);
        init();
        mActivity = (PlayActivity) context;
        this.mSource = source;
    }

    /**
     * Tag given to the adapter and to the analytics event; subclasses may return their own.
     */
    protected String getRefer() {
        return "pplay_detail";
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_play_header_view, this);
        mHeaderContainer = (LinearLayout) findViewById(R.id.llayout_play_videos_header);
        mTopicPic = (CircleImageView) findViewById(R.id.cir_topic_pic);
        mCardNameTv = (TextView) findViewById(R.id.tv_card_name);
        mCardAttendCountTv = (TextView) findViewById(R.id.tv_card_attend_num);
        mLikeBtn = (TextView) findViewById(R.id.tv_like_btn);
        mListView = (HorizontalListView) findViewById(R.id.hlv_videos);

        // The manager is laid out horizontally so the cards scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(layoutManager);
        setListener();

        // During construction this runs before initAdapter, so mAdapter is still null and only the
        // container is hidden.
        hideHeader();
        initAdapter();
    }

    protected void initAdapter() {
        mAdapter = new HomeRecyclerAdapter(getContext(), getRefer(),this);
        mListView.setAbsAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void setListener() {
        mLikeBtn.setOnClickListener(this);
        mTopicPic.setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
        setOnClickListener(this);
    }

    public void setQuery(String query) {
        this.mQuery = query;
    }

    public void setPlayVideo(Video playVideo) {
        this.mCurPlayVideo = playVideo;
    }

    /**
     * Marks the playing card in the adapter, then scrolls to it after a 500 ms delay, which lets
     * the refreshed list lay out first. It always checks for paging afterwards, even without an
     * adapter.
     */
    public void setPlayFlag(Video playVideo) {
        if (mAdapter != null) {
            setPlayVideo(playVideo);
            mAdapter.setCurPlayVideo(playVideo);
            mAdapter.notifyDataSetChanged();
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.scrollToPosition(getCurVideoPos());
                }
            },500);
        }

        loadDataWhenPlay(playVideo);
    }

    /**
     * Requests the next page when the playing video is one of the last two cards. With 10 cards,
     * positions 8 and 9 trigger onLoadRight, but 7 does not. Any exception from the lookup is
     * logged and swallowed.
     */
    private void loadDataWhenPlay(Video playVideo) {
        try {
            if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
                int pos = getVideoPos(playVideo);
                if (pos >= mAdapter.getList().size() - 2 && pos <= mAdapter.getList().size() - 1) {
                    onLoadRight();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Hides the container and empties the list. It scrolls to 0 before clearing and captures the
     * old size first, so the removal notice covers every card that was there.
     */
    public void hideHeader() {
        if (mHeaderContainer.getVisibility() == VISIBLE) {
            mHeaderContainer.setVisibility(GONE);
        }

        if (mAdapter != null) {
            int size = mAdapter.getList().size();
            mListView.scrollToPosition(0);
            mAdapter.clean();
            mAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * The analytics event fires only on the GONE to VISIBLE change, so repeated calls log once.
     * otherinfo is 1 or 0 for the liked flag, and it and infoid are empty when no playlist is set.
     */
    public void showHeader() {
        if (mHeaderContainer.getVisibility() == GONE) {
            mHeaderContainer.setVisibility(VISIBLE);
            Analytics.getInstance().event("chipps", "refer:" + getRefer(),
                    "otherinfo:" + (mPlayList == null ? "" : mPlayList.liked ? 1 : 0),
                    "infoid:" + (mPlayList == null ? "" : mPlayList.id),
                    "rseq:" + mActivity.getReferSeq());
        }
        mActivity.hideRelateStatusView();
    }

    public boolean hasHeaderData() {
        return mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList());
    }

    public abstract void fillData(AbstractPlayCardContent cardContent);


    /**
     * Returns true when the header must be reloaded for this video. That happens when there is no
     * adapter or the video is not in the list. A non-empty source that differs from mSource also
     * forces true and stores the new source. With no source, the video's playlist is compared with
     * the header playlist id, and a video with no playlist always forces true. Example: source
     * null, video.playlist "p1", header id "p1", video at index 3 gives false.
     */
    public boolean needRefreshHeaderData(Video video, String source) {
        boolean result = mAdapter == null || getVideoPos(video) < 0;
        if (StringUtil.isNotNull(source)) {
            if (!source.equals(mSource)) {
                result = true;
                mSource = source;
            }
        } else {
            String playList = video.playlist;
            String headerPlayList = mPlayList == null ? "" : mPlayList.id;
            if (StringUtil.isNotNull(playList)){
                result = !playList.equals(headerPlayList) || result;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the first later card whose ct is "v" and that has a video. Returns null if the list
     * is empty, the current video is absent, or no video card follows.
     */
    public Video getNextVideoFromList(Video curVideo) {
        Video video = null;
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return video;
        }
        
        int pos = getVideoPos(curVideo);
        if (pos < 0) {
            return video;
        } 

        // wrap around to the start when the current video is the last one
        if (pos + 1 >= mAdapter.getList().size()) {
            pos = -1;
        }

        // Example: with 5 cards and the current video at 4, pos becomes -1, so the scan restarts
        // at index 0.
        for (int i = pos + 1; i < mAdapter.getList().size(); i++) {
            CardContent.Card card = mAdapter.getList().get(i);
            if (card != null && "v".equals(card.ct) && card.video != null) {
                video = card.video;
                break;
            }
        }
        return video;
    }

    public PlayList getPlayList() {
        return mPlayList;
    }

    /**
     * Scroll target for the playing card. Missing or not-found gives 0. Indices from 2 up to the
     * second-to-last move one ahead. With 10 cards, index 4 gives 5, index 1 stays 1, and index 9
     * stays 9.
     */
    protected int getCurVideoPos() {
        int pos = 0;
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return pos;
        }

        pos = getVideoPos(mCurPlayVideo);
        if (pos < 0) {
            pos = 0;
        }

        if (pos >= 2 && pos < mAdapter.getList().size() - 1) {
            pos++;
        }

        return pos;
    }

    /**
     * Returns -1 when no card's video has the same wid. Needs a non-null adapter and video, since
     * both are dereferenced.
     */
    protected int getVideoPos(Video video) {
        int pos = -1;
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            CardContent.Card card = mAdapter.getList().get(i);
            if (card != null && card.video != null
                    && card.video.wid.equals(video.wid)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public void updatePlStatus(PlayList playlist) {

    }

    /**
     * Both paging callbacks are no-ops until setOnLoadDataListener has been called.
     */
    @Override
    public void onLoadLeft() {
        if (mListener != null) {
            mListener.loadPrePage();
        }
        
    }

    @Override
    public void onLoadRight() {
        if (mListener != null) {
            mListener.loadNextPage();
        }
    }

    public void setOnLoadDataListener(LoadDataListener listener) {
        this.mListener = listener;
    }

    public interface LoadDataListener {
        void loadPrePage();

        void loadNextPage();
    }

    @Override
    public void setNativeResponseByPosition(int position , IBaseAd nativeResponse) {
        if(mBaiduAdMap == null) {
            mBaiduAdMap = new ArrayMap<>();
        }
        mBaiduAdMap.put(position,nativeResponse);
    }

    @Override
    public IBaseAd getNativeResponseByPosition(int position) {
        // Returns null for any position with no cached response.
        if(mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) {
            return mBaiduAdMap.get(position);
        } else {
            return null;
        }
    }
}
