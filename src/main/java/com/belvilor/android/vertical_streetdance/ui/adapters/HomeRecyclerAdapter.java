/*
 * Feeds the home list's RecyclerView with cards chosen by each card's ct code. getItemViewType
 * maps a card to a view type, inflateView builds the matching card view, and onBindViewHolder
 * hands the card and its position to the shared BaseCardViewHolder. Video cards receive this
 * adapter itself, and ad cards receive the optional ad listener.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.card.CardEmptyView;
import com.belvilor.android.vertical_streetdance.ui.card.CardLBAdView;
import com.belvilor.android.vertical_streetdance.ui.card.CardLBVideoView;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.holder.BaseCardViewHolder;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public class HomeRecyclerAdapter extends AbsRecyclerCardAdapter {
    /**
     * View type ids that getItemViewType returns and inflateView switches on; any id without a
     * case there falls back to an empty card.
     */
    private static final int VIEW_TYPE_EMPTY = 0;// 空卡片占位
    private static final int VIEW_TYPE_VIDEO = 1;// 通用视频
    private static final int VIEW_TYPE_AD = 2; // 广告

    /**
     * Stays null when the two-argument constructor is used, and is passed as it is to each ad
     * card.
     */
    private AppAdGetListener mListener;//默认传空

    public HomeRecyclerAdapter (Context context, String refer) {
        super(context, refer);
    }

    public HomeRecyclerAdapter (Context context, String refer, AppAdGetListener listener) {
        super(context, refer);
        mListener = listener;
    }

    @Override
    public View inflateView(ViewGroup parent, int viewType) {
        View card = null;
        switch (viewType) {
            case VIEW_TYPE_VIDEO:
                card = new CardLBVideoView(mContext, mRefer, this);
                break;
            case VIEW_TYPE_AD:
                card = new CardLBAdView(mContext, mRefer, mListener);
                break;
        }
        // This branch covers VIEW_TYPE_EMPTY and any unmatched type, so inflateView never returns
        // null.
        if(card == null){
            card = new CardEmptyView(mContext, mRefer);
        }
        return card;
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        // Every view type gets the same holder class, which is what lets onBindViewHolder cast
        // without checking the type.
        return new BaseCardViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // An empty list leaves the holder unbound rather than indexing into it.
        if (!CommonUtil.isEmpty(getList())) {
            CardContent.Card card = getList().get(position);
            ((BaseCardViewHolder)holder).setViewInfo(card, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_EMPTY;
        // An empty list yields VIEW_TYPE_EMPTY. Otherwise ct "v" gives 1, "bdad" gives 2, and any
        // other value, including null, stays 0, because the literal is the receiver of equals.
        if (!CommonUtil.isEmpty(getList())) {
            CardContent.Card card = getList().get(position);
            if ("v".equals(card.ct)) {
                viewType = VIEW_TYPE_VIDEO;
            } else if ("bdad".equals(card.ct)) {
                viewType = VIEW_TYPE_AD;
            }
        }
        return viewType;
    }
}
