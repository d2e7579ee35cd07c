/*
 * Lists bag gifts two per row: row pos shows items 2*pos and 2*pos+1, each as an image and a
 * "*num" count. Row views are reused through a ViewHolder cached in the view tag.
 */
package com.belvilor.android.vertical_streetdance.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;

/**
 * 背包礼物适配器
 * 
 *
 */
public class LiveGiftBagAdapter extends ListViewGridAdapter<LiveGift> {
	
	public LiveGiftBagAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The six child views are looked up once and kept in the tag for later reuse.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_gift_bag_view, null);
			viewHolder.mFirstGiftLayout = (LinearLayout)convertView.findViewById(R.id.llayout_first_gift);
			viewHolder.mFirstGiftImg = (ImageView)convertView.findViewById(R.id.img_first_gift_pic);
			viewHolder.mFirstGiftNumTv = (TextView)convertView.findViewById(R.id.tv_first_gift_num);
			viewHolder.mSecondGiftLayout = (LinearLayout)convertView.findViewById(R.id.llayout_second_gift);
			viewHolder.mSecondGiftImg = (ImageView)convertView.findViewById(R.id.img_second_gift_pic);
			viewHolder.mSecondGiftNumTv = (TextView)convertView.findViewById(R.id.tv_second_gift_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//第一个礼物数据
		LiveGift firstGift = getList().get(pos*2);
		// Set on every bind because a reused row could have come from elsewhere.
		viewHolder.mFirstGiftLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.loadImage(firstGift.pic, viewHolder.mFirstGiftImg);
		// For num 3 the text reads "*3".
		viewHolder.mFirstGiftNumTv.setText(String.format("*%1$s", firstGift.num));
		
		//第二个礼物数据
		if(pos*2+1 < getList().size()){
		    LiveGift secondGift = getList().get(pos*2+1);
		    // Made visible again since a reused row may have hidden this slot.
		    viewHolder.mSecondGiftLayout.setVisibility(View.VISIBLE);
	        ImageLoaderUtil.loadImage(secondGift.pic, viewHolder.mSecondGiftImg);
	        viewHolder.mSecondGiftNumTv.setText(String.format("*%1$s", secondGift.num));
		}else{
		    // INVISIBLE, not GONE, keeps the empty slot's space in the layout.
		    viewHolder.mSecondGiftLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
	    private LinearLayout mFirstGiftLayout;
        private ImageView mFirstGiftImg;
        private TextView mFirstGiftNumTv;
        private LinearLayout mSecondGiftLayout;
        private ImageView mSecondGiftImg;
        private TextView mSecondGiftNumTv;
	}
	
}
