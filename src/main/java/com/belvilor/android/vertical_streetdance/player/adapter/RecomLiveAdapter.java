/*
 * Shows recommendation cards as thumbnails. onBindViewHolder takes the card at the position and
 * hands it to the holder's setCardValue, which picks an image by the card type string. Cards of
 * type "live" load the live thumbnail and show a live flag. Cards of type "v" load the video
 * image.
 */
package com.belvilor.android.vertical_streetdance.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent.Card;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;

public class RecomLiveAdapter extends AbsRecyclerAdapter<Card> {


    public RecomLiveAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(this.mContext, R.layout.list_item_recom_live_view, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new RecomLiveViewHolder(this.mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // The position indexes the base adapter's list directly.
        Card card = getList().get(position);
        ((RecomLiveViewHolder) holder).setCardValue(card);
    }


    private class RecomLiveViewHolder extends AbsRecyclerViewHolder<Card> {

        private ImageView mLivePic;
        private TextView mLiveFlag;

        public RecomLiveViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        protected void initView(View view) {
            this.mLivePic = (ImageView) view.findViewById(R.id.img_live_pic);
            this.mLiveFlag = (TextView) view.findViewById(R.id.tv_live_flag);
        }

        public void setCardValue(Card card) {
            // The flag is hidden first because holders are reused. Without this, a video card
            // bound into a holder that last showed a live card would keep the flag.
            this.mLiveFlag.setVisibility(View.GONE);
            if ("live".equals(card.ct)) {
                ImageLoaderUtil.loadImage(card.live.thumbnailUrl, this.mLivePic);
                this.mLiveFlag.setVisibility(View.VISIBLE);
            } else if ("v".equals(card.ct) && card.video != null) {
                ImageLoaderUtil.loadImage(card.video.imgUrl, this.mLivePic);
            }
        }
    }
}
