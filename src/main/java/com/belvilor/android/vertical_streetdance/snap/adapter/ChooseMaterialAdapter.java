/*
 * List adapter that renders each card as a HorizontalVideosView in MATERIAL mode, reusing recycled
 * row views.
 */
package com.belvilor.android.vertical_streetdance.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.HorizontalVideosView;

public class ChooseMaterialAdapter extends AbsListAdapter<CardContent.Card> {

    public ChooseMaterialAdapter(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        HorizontalVideosView videosView;
        // The row view is its own tag, so a recycled row is cast back and re-bound with setData
        // instead of building a new view.
        if(view == null) {
            videosView = new HorizontalVideosView(mContext);
            view = videosView;
            view.setTag(videosView);
        } else {
            videosView = (HorizontalVideosView) view.getTag();
        }
        videosView.setData(HorizontalVideosView.MATERIAL, getList().get(pos));
        return view;
    }

}
