/*
 * RecyclerView adapter that draws every card as a CardSnapView, whatever its content, and binds
 * each card with its position through BaseCardViewHolder. The public ids 0 to 3 let callers tag
 * which kind of snap list is being shown.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.card.CardSnapView;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.holder.BaseCardViewHolder;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public class SnapAdapter extends AbsRecyclerCardAdapter {
    public final static int USER_ATTEND_SNAP = 0; // 用户关注列表
    public final static int USER_HOT_SNAP = 1; // 热点 聚合列表
    public final static int RELATED_SNAP = 2; // 推荐卡片
    public final static int PERSION_SNAP = 3; //个人空间列表

    private AppAdGetListener mListener;

    public SnapAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public View inflateView(ViewGroup parent, int viewType) {
        // viewType is ignored, because one view class serves all positions.
        return new CardSnapView(mContext, mRefer);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new BaseCardViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // An empty list leaves the holder unbound. The cast holds because getViewHolder only ever
        // creates a BaseCardViewHolder.
        if (!CommonUtil.isEmpty(getList())) {
            CardContent.Card card = getList().get(position);
            ((BaseCardViewHolder)holder).setViewInfo(card, position);
        }
    }
}
