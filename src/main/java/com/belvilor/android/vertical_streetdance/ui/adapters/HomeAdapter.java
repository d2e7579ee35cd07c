/*
 * Feed-list card adapter that maps each CardContent.Card to one of 39 type codes from its ct and
 * vdt strings, and in some branches from mRefer, then builds the matching AbstractCard view.
 * onCreateItemCard passes the adapter's current listener fields into new cards, so the setters
 * need to run before the list first creates its cards. The adapter also follows scroll state, once
 * setListView registers it, along with an animation switch. isAllowedAnim is true only while the
 * switch is on and the list is idle. Scrolling back to idle, or flipping the switch, schedules one
 * debounced notifyDataSetChanged a second later through a Handler.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.card.CardDynamicPicView;
import com.belvilor.android.vertical_streetdance.dynamic.card.CardPlaybackItemView;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.live.txy.recomment_live.view.CardLiveBigVideoView;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import com.belvilor.android.vertical_streetdance.ui.card.CardArticleOnePicView;
import com.belvilor.android.vertical_streetdance.ui.card.CardArticleTwoPicView;
import com.belvilor.android.vertical_streetdance.ui.card.CardArticleZeroPicView;
import com.belvilor.android.vertical_streetdance.ui.card.CardBigPicVideoView;
import com.belvilor.android.vertical_streetdance.ui.card.CardBigPlayListView;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommentEntranceView;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommentView;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommonSingleVideoView;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommonTopicView;
import com.belvilor.android.vertical_streetdance.ui.card.CardEmptyView;
import com.belvilor.android.vertical_streetdance.ui.card.CardFallAdView;
import com.belvilor.android.vertical_streetdance.ui.card.CardGroupUserView;
import com.belvilor.android.vertical_streetdance.ui.card.CardHisFavItemView;
import com.belvilor.android.vertical_streetdance.ui.card.CardLiveFallView;
import com.belvilor.android.vertical_streetdance.ui.card.CardLiveNewStarView;
import com.belvilor.android.vertical_streetdance.ui.card.CardLiveUserView;
import com.belvilor.android.vertical_streetdance.ui.card.CardMusicItemView;
import com.belvilor.android.vertical_streetdance.ui.card.CardNativeAdView;
import com.belvilor.android.vertical_streetdance.ui.card.CardNativeBigAdView;
import com.belvilor.android.vertical_streetdance.ui.card.CardRecomAd;
import com.belvilor.android.vertical_streetdance.ui.card.CardRecomLivesView;
import com.belvilor.android.vertical_streetdance.ui.card.CardRecomTagView;
import com.belvilor.android.vertical_streetdance.ui.card.CardRecommTopicsForNewUserView;
import com.belvilor.android.vertical_streetdance.ui.card.CardScanVideoAgainView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSearchTagView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallLiveView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallPlayListView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSmallSnapView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSnapView;
import com.belvilor.android.vertical_streetdance.ui.card.CardTagView;
import com.belvilor.android.vertical_streetdance.ui.card.CardTitleView;
import com.belvilor.android.vertical_streetdance.ui.card.CardTopPlayListView;
import com.belvilor.android.vertical_streetdance.ui.card.CardWapEnterView;
import com.belvilor.android.vertical_streetdance.ui.card.CardWaquBigAdView;
import com.belvilor.android.vertical_streetdance.ui.card.CardWaquSmallAdView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

import pulltorefresh.library.PullToRefreshAdapterViewBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

/**
 * 主页 adapter
 */
public class HomeAdapter extends AbsCardAdapter<CardContent.Card> implements PullToRefreshAdapterViewBase.OnListViewScrollChangeListener {

    /**
     * Each code from 0 through 38 below is used exactly once, so this count of 39 must grow
     * whenever a new code is added.
     */
    private static final int VIEW_TYPE_COUNT = 39;// 视图类型数
    private static final int VIEW_TYPE_RECOM_LIVES = 28;
    private static final int VIEW_TYPE_SMALL_LIVE = 27;
    private static final int VIEW_TYPE_WATCH_AGAIN = 26;
    private static final int VIEW_TYPE_SMALL_SNAP = 25;
    private static final int VIEW_TYPE_BIG_PLAYLIST = 24;
    private static final int VIEW_TYPE_COMMENT = 23;
    private static final int VIEW_TYPE_HISTORY_FAV = 22;
    private static final int VIEW_TYPE_TOPIC = 21;
    private static final int VIEW_TYPE_TITLE = 20;
    private static final int VIEW_TYPE_FALL_SNAP = 19;
    private static final int VIEW_TYPE_EMPTY = 18;
    private static final int VIEW_TYPE_WAP_ENTER = 17;
    private static final int VIEW_TYPE_WAQU_SMALL_AD = 16;
    private static final int VIEW_TYPE_WAQU_BIG_AD = 15;
    private static final int VIEW_TYPE_USER = 14;
    private static final int VIEW_TYPE_DYNAMIC_VIDEO = 13;
    private static final int VIEW_TYPE_DYNAMIC_PIC = 12;
    private static final int VIEW_TYPE_LIVE_NEW_STAR_VIEW = 11;
    private static final int VIEW_TYPE_LIVE = 10;
    private static final int VIEW_TYPE_SEARCH_MULTIPLE_USER = 9;
    private static final int VIEW_TYPE_LIVE_USER = 8;
    private static final int VIEW_TYPE_BAIDU_NATIVE_BIG_AD = 7;
    private static final int VIEW_TYPE_BAIDU_NATIVE_AD = 6;
    private static final int VIEW_TYPE_S_TOPIC = 5;
    private static final int VIEW_TYPE_AD = 4;
    private static final int VIEW_TYPE_PLAYLIST = 3;
    private static final int VIEW_TYPE_SMALL_VIDEO = 2;
    private static final int VIEW_TYPE_BIG_VIDEO = 1;
    private static final int VIEW_TYPE_PTC = 0;
    private static final int VIEW_TYPE_BAIDU_NATIVE_FALL_AD = 30;
    private static final int VIEW_TYPE_MUSIC = 29;
    private static final int VIEW_TYPE_TAG = 31;
    private static final int VIEW_TYPE_TAG_SEARCH = 32;
    private static final int VIEW_TYPE_RECOM_TAG = 33;
    private static final int VIEW_TYPE_ARTICLE_ZERO = 34;
    private static final int VIEW_TYPE_ARTICLE_ONE = 35;
    private static final int VIEW_TYPE_ARTICLE_TWO = 36;
    private static final int VIEW_TYPE_COMMENT_ENTRANCE = 37;
    private static final int VIEW_TYPE_TOP_PLAYLIST = 38;

    /**
     * Handed to dynamic picture and dynamic video cards when they are created.
     */
    private DynamicActionListener mDynamicActionListener;

    /**
     * Handed, with mOnCardItemClickListener, to small single-video cards when they are created.
     */
    private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;

    private OnCardItemClickListener mOnCardItemClickListener;

    /**
     * Handed to comment cards when they are created.
     */
    private OnCommentClickListener mOnCommentClickListener;

    public Video mLastWatchVideo;//最近观看视频

    public boolean isShowUserLevel;//是否显示用户等级

    /**
     * Stays null when the two-argument constructor is used. It is passed to the native, big native
     * and fall native ad cards.
     */
    private AppAdGetListener mListener;

    public HomeAdapter(Context context, String refer, AppAdGetListener listener) {
        super(context, refer);
        mListener = listener;
    }

    public HomeAdapter(Context context, String refer) {
        super(context, refer);
    }

    /**
     * The listener setters only store the value; onCreateItemCard reads the field at creation
     * time, so a card gets whatever value was set before it was built.
     */
    public void setDynamicActionListener(DynamicActionListener l) {
        this.mDynamicActionListener = l;
    }

    public void setOnDeleteVideoListener(DeleteRemoteVideoTask.OnDeleteVideoListener<Video> l) {
        this.mDeleteVideoListener = l;
    }

    public void setOnCardItemClickListener(OnCardItemClickListener l) {
        this.mOnCardItemClickListener = l;
    }

    public void setOnCommentClickListener(OnCommentClickListener l) {
        this.mOnCommentClickListener = l;
    }

    public void setLastWatchVideo(Video video) {
        this.mLastWatchVideo = video;
    }

    public void setShowUserLevel(boolean flag) {
        this.isShowUserLevel = flag;
    }

    /**
     * Must be larger than every code getItemCardType can return, and the largest is 38.
     */
    @Override
    public int getCardTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemCardType(int position) {
        // Stays VIEW_TYPE_PTC when the list is empty and for a "trend" card whose trend is null,
        // which then gets the new-user topics card.
        int type = VIEW_TYPE_PTC;
        if (!CommonUtil.isEmpty(mList)) {
            // card.ct is read without a null check, so a non-null card is expected at every
            // position.
            CardContent.Card card = mList.get(position);
            if ("ptc".equals(card.ct)) {
                type = VIEW_TYPE_PTC;
            } else if ("v".equals(card.ct)) {
                // The vdt "big" test and the "ptop_qudan" refer come before the history refers. So
                // a "v" card with vdt "big" under refer "pcollect" gives BIG_VIDEO, not
                // HISTORY_FAV.
                if ("big".equals(card.vdt) || "ptop_qudan".equals(mRefer)) {
                    type = VIEW_TYPE_BIG_VIDEO;
                } else if ("phis_video".equals(mRefer) || "pcollect".equals(mRefer) || "watch_later".equals(mRefer)) {
                    type = VIEW_TYPE_HISTORY_FAV;
                } else {
                    type = VIEW_TYPE_SMALL_VIDEO;
                }
            } else if ("q".equals(card.ct)) {
                // Playlist cards: vdt "big" gives BIG_PLAYLIST, "top" gives TOP_PLAYLIST, and any
                // other value, null included, gives the small playlist.
                if ("big".equals(card.vdt)) {
                    type = VIEW_TYPE_BIG_PLAYLIST;
                } else if ("top".equals(card.vdt)) {
                    type = VIEW_TYPE_TOP_PLAYLIST;
                } else {
                    type = VIEW_TYPE_PLAYLIST;
                }
            } else if ("h5_ad".equals(card.ct)) {
                type = VIEW_TYPE_WAP_ENTER;
            } else if ("ad".equals(card.ct)) {
                type = VIEW_TYPE_AD;
            } else if ("bdad".equals(card.ct)) {
                // ad_type 1 gives the big native ad and 5 gives the fall native ad; any other
                // number, such as 0, gives the small native ad.
                if (card.ad_type == 1) {
                    type = VIEW_TYPE_BAIDU_NATIVE_BIG_AD;
                } else if (card.ad_type == 5) {
                    type = VIEW_TYPE_BAIDU_NATIVE_FALL_AD;
                } else {
                    type = VIEW_TYPE_BAIDU_NATIVE_AD;
                }
            } else if ("live_u".equals(card.ct)) {
                type = VIEW_TYPE_LIVE_USER;
            } else if ("trend".equals(card.ct)) {
                if (card.trend != null) {
                    if ("trend_tuwen".equals(card.trend.type)) {
                        type = VIEW_TYPE_DYNAMIC_PIC;
                    } else {
                        type = VIEW_TYPE_DYNAMIC_VIDEO;
                    }
                }
            } else if ("live".equals(card.ct)) {
                // Only vdt "small" picks the small live card; every other live card gets
                // VIEW_TYPE_LIVE, whose view class also depends on mRefer in onCreateItemCard.
                if ("small".equals(card.vdt)) {
                    type = VIEW_TYPE_SMALL_LIVE;
                } else {
                    type = VIEW_TYPE_LIVE;
                }
            } else if ("lives".equals(card.ct)) {
                type = VIEW_TYPE_LIVE_NEW_STAR_VIEW;
            } else if ("tr_user".equals(card.ct)) {
                type = VIEW_TYPE_USER;
            } else if ("wqad".equals(card.ct)) {
                if ("small".equals(card.vdt)) {
                    type = VIEW_TYPE_WAQU_SMALL_AD;
                } else {
                    type = VIEW_TYPE_WAQU_BIG_AD;
                }
            } else if ("qudian".equals(card.ct)) {
                // A qudian card whose vdt StringUtil.isNull reports as null, or whose vdt is
                // "small", gets the small snap card; every other vdt gets the fall snap card.
                if (StringUtil.isNull(card.vdt) || "small".equals(card.vdt)) {
                    type = VIEW_TYPE_SMALL_SNAP;
                } else {
                    type = VIEW_TYPE_FALL_SNAP;
                }
            } else if ("comment".equals(card.ct)) {
                type = VIEW_TYPE_COMMENT;
            } else if ("show_title".equals(card.ct)) {
                type = VIEW_TYPE_TITLE;
            } else if ("topic".equals(card.ct)) {
                type = VIEW_TYPE_TOPIC;
            } else if ("watch_again".equals(card.ct)) {
                type = VIEW_TYPE_WATCH_AGAIN;
            } else if ("recom_lives".equals(card.ct)) {
                type = VIEW_TYPE_RECOM_LIVES;
            } else if ("music".equals(card.ct)) {
                type = VIEW_TYPE_MUSIC;
            } else if ("rec_tag".equals(card.ct)) {
                // Only vdt "search" gives the search tag card; any other rec_tag card gets the
                // plain tag card.
                if (StringUtil.isNotNull(card.vdt) && "search".equals(card.vdt)) {
                    type = VIEW_TYPE_TAG_SEARCH;
                } else {
                    type = VIEW_TYPE_TAG;
                }
            } else if ("local_ad".equals(card.ct) && "topic".equals(card.vdt)) {
                type = VIEW_TYPE_RECOM_TAG;
            } else if ("article".equals(card.ct)) {
                if ("one".equals(card.vdt)) {
                    type = VIEW_TYPE_ARTICLE_ONE;
                } else if ("two".equals(card.vdt)) {
                    type = VIEW_TYPE_ARTICLE_TWO;
                } else {
                    type = VIEW_TYPE_ARTICLE_ZERO;
                }
            } else if ("comment_entrance".equals(card.ct)) {
                type = VIEW_TYPE_COMMENT_ENTRANCE;
            } else {
                // Any ct not listed above, null included, maps to the empty card.
                type = VIEW_TYPE_EMPTY;
            }
        }
        return type;
    }

    @Override
    public AbstractCard<CardContent.Card> onCreateItemCard(ViewGroup parent, int position, int viewType) {
        AbstractCard<CardContent.Card> card = null;
        // Every case, the default included, assigns a new card, so card is never null after the
        // switch. Codes not listed fall back to CardEmptyView.
        switch (viewType) {
            case VIEW_TYPE_PTC:
                card = new CardRecommTopicsForNewUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_BIG_VIDEO:
                card = new CardBigPicVideoView(mContext, mRefer);
                break;
            case VIEW_TYPE_SMALL_VIDEO:
                card = new CardCommonSingleVideoView(mContext, mRefer, mDeleteVideoListener, mOnCardItemClickListener);
                break;
            case VIEW_TYPE_AD:
                card = new CardRecomAd(mContext, mRefer);
                break;
            case VIEW_TYPE_BAIDU_NATIVE_AD:
                card = new CardNativeAdView(mContext, mRefer, mListener);
                break;
            case VIEW_TYPE_BAIDU_NATIVE_BIG_AD:
                card = new CardNativeBigAdView(mContext, mRefer, mListener);
                break;
            case VIEW_TYPE_PLAYLIST:
                card = new CardSmallPlayListView(mContext, mRefer);
                break;
            case VIEW_TYPE_BIG_PLAYLIST:
                card = new CardBigPlayListView(mContext, mRefer);
                break;
            case VIEW_TYPE_DYNAMIC_PIC:
                card = new CardDynamicPicView(mContext, mRefer, mDynamicActionListener);
                break;
            case VIEW_TYPE_DYNAMIC_VIDEO:
                card = new CardPlaybackItemView(mContext, mRefer, mDynamicActionListener);
                break;
            case VIEW_TYPE_LIVE_NEW_STAR_VIEW:
                card = new CardLiveNewStarView(mContext, mRefer);
                break;
            case VIEW_TYPE_SMALL_LIVE:
                card = new CardSmallLiveView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE:
                // The live type picks its view class by refer: "point_like" and "point_hot" get
                // the fall layout, and all other refers get the big video layout.
                if ("point_like".equals(mRefer) || "point_hot".equals(mRefer)) {
                    card = new CardLiveFallView(mContext, mRefer);
                } else {
                    card = new CardLiveBigVideoView(mContext, mRefer);
                }
                break;
            case VIEW_TYPE_LIVE_USER:
                card = new CardLiveUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_USER:
                card = new CardGroupUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_WAQU_BIG_AD:
                card = new CardWaquBigAdView(mContext, mRefer);
                break;
            case VIEW_TYPE_WAQU_SMALL_AD:
                card = new CardWaquSmallAdView(mContext, mRefer);
                break;
            case VIEW_TYPE_WAP_ENTER:
                card = new CardWapEnterView(mContext, mRefer);
                break;
            case VIEW_TYPE_FALL_SNAP:
                card = new CardSnapView(mContext, mRefer);
                break;
            case VIEW_TYPE_TITLE:
                card = new CardTitleView(mContext, mRefer);
                break;
            case VIEW_TYPE_TOPIC:
                card = new CardCommonTopicView(mContext, mRefer);
                break;
            case VIEW_TYPE_HISTORY_FAV:
                card = new CardHisFavItemView(mContext, mRefer);
                break;
            case VIEW_TYPE_COMMENT:
                card = new CardCommentView(mContext, mRefer, mOnCommentClickListener);
                break;
            case VIEW_TYPE_WATCH_AGAIN:
                card = new CardScanVideoAgainView(mContext, mRefer);
                break;
            case VIEW_TYPE_SMALL_SNAP:
                card = new CardSmallSnapView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECOM_LIVES:
                card = new CardRecomLivesView(mContext, mRefer);
                break;
            case VIEW_TYPE_MUSIC:
                card = new CardMusicItemView(mContext, mRefer);
                break;
            case VIEW_TYPE_BAIDU_NATIVE_FALL_AD:
                card = new CardFallAdView(mContext, mRefer, mListener);
                break;
            case VIEW_TYPE_TAG:
                card = new CardTagView(mContext, mRefer);
                break;
            case VIEW_TYPE_TAG_SEARCH:
                card = new CardSearchTagView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECOM_TAG:
                // This card is the only one that gets the adapter itself as a constructor
                // argument.
                card = new CardRecomTagView(mContext, mRefer, this);
                break;
            case VIEW_TYPE_ARTICLE_ZERO:
                card = new CardArticleZeroPicView(mContext, mRefer);
                break;
            case VIEW_TYPE_ARTICLE_ONE:
                card = new CardArticleOnePicView(mContext, mRefer);
                break;
            case VIEW_TYPE_ARTICLE_TWO:
                card = new CardArticleTwoPicView(mContext, mRefer);
                break;
            case VIEW_TYPE_COMMENT_ENTRANCE:
                card = new CardCommentEntranceView(mContext, mRefer);
                break;
            case VIEW_TYPE_TOP_PLAYLIST:
                card = new CardTopPlayListView(mContext, mRefer);
                break;
            default:
                card = new CardEmptyView(mContext, mRefer);
                break;
        }
        // Every card, whatever its type, gets the adapter's refer cid and wid and a back-reference
        // to the adapter after construction.
        card.mReferCid = mReferCid;
        card.mReferWid = mReferWid;
        card.mAdapter = this;
        return card;
    }

    /**
     * Animation is allowed only when it is switched on and the list is idle.
     */
    public boolean isAllowedAnim() {
        return allowedAnim && mState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * Starts on, so with the idle initial state isAllowedAnim is true before any scroll or toggle.
     */
    private boolean allowedAnim = true;

    public void setAnimAllowedStatus(boolean aniAllow) {
        // Only a real change schedules a refresh. Removing pending messages first debounces
        // repeated toggles: switching off at 0 s and back on at 0.5 s gives a single
        // notifyDataSetChanged at about 1.5 s.
        if (aniAllow != allowedAnim) {
            mHandler.removeMessages(NOTIFYDATE);
            mHandler.sendEmptyMessageDelayed(NOTIFYDATE, 1000);
        }
        // The new value is stored at once, while the refresh runs later and so binds cards with
        // the updated switch.
        allowedAnim = aniAllow;
    }

    /**
     * The what-code for the delayed refresh message, shared by setAnimAllowedStatus and
     * onListViewScrollChanged.
     */
    private static int NOTIFYDATE = 1;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter, so the delayed notifyDataSetChanged runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NOTIFYDATE) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * When scrolling returns to idle, a delayed refresh rebinds the cards so that animations
     * blocked during the scroll can run; the same refresh is debounced as in setAnimAllowedStatus.
     */
    @Override
    public void onListViewScrollChanged(int state) {
        LogUtil.d("animate1   =" + state);
        // Repeated callbacks with the same state do nothing. Leaving idle only records the state,
        // which turns isAllowedAnim false at once without a refresh.
        if (mState != state) {
            mState = state;
            if (mState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mHandler.removeMessages(NOTIFYDATE);
                mHandler.sendEmptyMessageDelayed(NOTIFYDATE, 1000);
            }
        }
    }

    /**
     * Starts idle, so isAllowedAnim depends only on allowedAnim until the first scroll callback
     * arrives.
     */
    private int mState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * A null list view is ignored, and scroll state then stays idle.
     */
    public void setListView(PullToRefreshStaggeredGridView listView) {
        if (null != listView) {
            // Registering this adapter lets the list's scroll state reach onListViewScrollChanged.
            listView.setOnListViewScrollChangeListener(this);
        }
    }

    /**
     * Implemented by callers and passed into small single-video cards, which get the clicked
     * position and its card.
     */
    public interface OnCardItemClickListener {
        void onCardItemClick(int position, CardContent.Card card);
    }
}
