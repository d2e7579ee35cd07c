/*
 * Supplies cards for a snap-style feed through the AbsCardAdapter base, where every position uses
 * one card type built as a CardSnapView. The adapter also stores optional listeners for ads,
 * dynamic actions, video deletion, card item clicks and comment clicks, plus a public last-watched
 * video and a user-level flag for other code to set or read. The card-type methods below depend
 * only on mContext and mRefer.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import com.belvilor.android.vertical_streetdance.ui.card.CardSnapView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public class HomeSnapAdapter extends AbsCardAdapter<CardContent.Card> {
    /**
     * Thirty type ids are declared, 0 through 29, so VIEW_TYPE_COUNT is one more than the highest
     * id. The card-type methods below report their own count of 1 instead.
     */
    private static final int VIEW_TYPE_COUNT = 30;// count of cards
    private static final int VIEW_TYPE_PTC = 0;
    private static final int VIEW_TYPE_BIG_VIDEO = 1;// 大视频播放帧
    private static final int VIEW_TYPE_SMALL_VIDEO = 2;// 小视频播放帧
    private static final int VIEW_TYPE_PLAYLIST = 3;//合集
    private static final int VIEW_TYPE_AD = 4;//加包网广告
    private static final int VIEW_TYPE_S_TOPIC = 5;//专题显示大图
    private static final int VIEW_TYPE_BAIDU_NATIVE_AD = 6;//百度非模板视频广告
    private static final int VIEW_TYPE_BAIDU_NATIVE_BIG_AD = 7;//百度非模板大图广告
    private static final int VIEW_TYPE_LIVE_USER = 8;//个人主播卡片
    private static final int VIEW_TYPE_SEARCH_MULTIPLE_USER = 9; // 搜索主播模块 多个主播
    private static final int VIEW_TYPE_LIVE = 10;//  列表展示的主播
    private static final int VIEW_TYPE_LIVE_NEW_STAR_VIEW = 11;
    private static final int VIEW_TYPE_DYNAMIC_PIC = 12;// 动态  图片类
    private static final int VIEW_TYPE_DYNAMIC_VIDEO = 13;// 动态  视频类
    private static final int VIEW_TYPE_USER = 14;// 用户卡
    private static final int VIEW_TYPE_WAQU_BIG_AD = 15;//挖去视频播放大广告
    private static final int VIEW_TYPE_WAQU_SMALL_AD = 16;//挖去广告小卡片
    private static final int VIEW_TYPE_ENTER = 17; // 通用入口
    private static final int VIEW_TYPE_EMPTY = 18;// 空卡片占位
    private static final int VIEW_TYPE_FALL_SNAP = 19; // 瀑布流样式
    private static final int VIEW_TYPE_TITLE = 20;//标题 ，顶部的title
    private static final int VIEW_TYPE_TOPIC = 21;//专题
    private static final int VIEW_TYPE_HISTORY_FAV = 22;//历史收藏
    private static final int VIEW_TYPE_COMMENT = 23; // 评论
    private static final int VIEW_TYPE_BIG_PLAYLIST = 24; // 专辑大图
    private static final int VIEW_TYPE_SMALL_SNAP = 25; // 瀑布流卡片展示的卡片
    private static final int VIEW_TYPE_WATCH_AGAIN = 26;//再次观看 卡片
    private static final int VIEW_TYPE_SMALL_LIVE = 27; //  列表展示的主播
    private static final int VIEW_TYPE_RECOM_LIVES = 28; // 推荐主播
    private static final int VIEW_TYPE_MUSIC = 29;

    /**
     * Stays null when the two-argument constructor is used.
     */
    private AppAdGetListener mListener;//默认传空

	/**
	 * Public and mutable, so any holder of the adapter can replace it.
	 */
	public Video mLastWatchVideo;

    private DynamicActionListener mDynamicActionListener;
    private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;
    private OnCardItemClickListener mOnCardItemClickListener;
    private OnCommentClickListener mOnCommentClickListener;

    /**
     * Public flag with no default set, so it starts false.
     */
    public boolean isShowUserLevel;

    public HomeSnapAdapter(Context context, String refer) {
        super(context, refer);
    }

    public HomeSnapAdapter(Context context, String refer, AppAdGetListener listener) {
        super(context, refer);
        mListener = listener;
    }

    @Override
    public int getCardTypeCount() {
    	// Must agree with getItemCardType: with a count of 1 the only valid type is 0, which is
    	// what every position returns.
    	return 1;
    }
    
    @Override
    public int getItemCardType(int position) {
    	// Ignores the position and the card's content, so every card, whatever its ct, is drawn by
    	// the same view class.
    	return 0;
    }
    
    @Override
    public AbstractCard<CardContent.Card> onCreateItemCard(ViewGroup viewGroup, int pos, int type) {
    	// Builds a fresh CardSnapView for each request; pos and type are not read because only one
    	// type exists.
    	return new CardSnapView(mContext, mRefer);
    }

    /**
     * Callback that carries an int source code together with the clicked card; implementers decide
     * what the fromType values mean.
     */
    public interface OnCardItemClickListener {
        public void onCardItemClick(int fromType, CardContent.Card card);
    }

}
