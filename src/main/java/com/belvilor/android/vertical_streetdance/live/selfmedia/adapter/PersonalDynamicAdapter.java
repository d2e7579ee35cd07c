/*
 * Shows the thumbnails of a user's posts in a RecyclerView, using one item layout and one holder
 * type for every row. onBindViewHolder only draws cards whose ct is "trend" and have trend data. A
 * "trend_tuwen" post shows its first picture with the play icon hidden, and any other trend type
 * shows the video cover with the play icon visible.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;

public class PersonalDynamicAdapter extends AbsRecyclerAdapter<CardContent.Card> {
    public PersonalDynamicAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    @Override
    protected View inflateView(ViewGroup viewGroup, int viewType) {
        return View.inflate(mContext, R.layout.list_item_relate_snap, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new DynamicViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        if (!CommonUtil.isEmpty(getList())) {
            CardContent.Card card = getList().get(position);
            if (card != null) {
                DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
                // Cards of other types, or picture posts without pictures, are not rebound, so the
                // holder keeps whatever it showed before.
                if ("trend".equals(card.ct)&&card.trend != null){
                    if ("trend_tuwen".equals(card.trend.type)) {
                        if (card.trend.tuwen != null &&!CommonUtil.isEmpty(card.trend.tuwen.picUrls)){
                            // The play icon is set in both branches because holders are recycled
                            // between picture and video posts.
                            dynamicViewHolder.mPlayFlag.setVisibility(View.GONE);
                            ImageLoaderUtil.loadImage(card.trend.tuwen.picUrls.get(0), dynamicViewHolder.mDynamicPic);
                        }
                    } else {
                        if (card.trend.video != null) {
                            dynamicViewHolder.mPlayFlag.setVisibility(View.VISIBLE);
                            ImageLoaderUtil.loadImage(card.trend.video.imgUrl, dynamicViewHolder.mDynamicPic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the two image views that onBindViewHolder fills; initView looks them up in the item
     * layout.
     */
    public class DynamicViewHolder extends AbsRecyclerViewHolder {

        private ImageView mDynamicPic;
        private ImageView mPlayFlag;

        public DynamicViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View view) {
            mDynamicPic = (ImageView) view.findViewById(R.id.img_snap_pic);
            mPlayFlag = (ImageView) view.findViewById(R.id.img_play_flag);
        }
    }
}
