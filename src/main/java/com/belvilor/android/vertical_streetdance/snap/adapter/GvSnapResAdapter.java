/*
 * Grid adapter that inflates each resource item from layer_snap_res_item_view. Each item is bound
 * through a SnapResItemView holder, which also receives the owning GridSnapResView.
 */
package com.belvilor.android.vertical_streetdance.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.SnapResContent;
import com.belvilor.android.vertical_streetdance.snap.view.GridSnapResView;
import com.belvilor.android.vertical_streetdance.snap.view.SnapResItemView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class GvSnapResAdapter extends AbsListAdapter<SnapResContent.SnapRes> {

    /**
     * Passed to every item holder so that each item can refer back to the grid view.
     */
    private GridSnapResView mSnapResView;

    public GvSnapResAdapter(Context context, GridSnapResView snapResView) {
        super(context);
        this.mSnapResView = snapResView;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        SnapResItemView viewHolder;
        // A new row gets a holder that binds to the inflated view and is stored as its tag. A
        // recycled row reuses that holder and is only re-bound.
        if (view == null) {
            view = mInflater.inflate(R.layout.layer_snap_res_item_view, null);
            viewHolder = new SnapResItemView(mContext, mSnapResView);
            viewHolder.initView(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SnapResItemView) view.getTag();
        }
        // The position is passed along with the item so the holder knows which cell it fills.
        viewHolder.setSnapResIv(getList().get(pos), pos);
        return view;
    }


}
