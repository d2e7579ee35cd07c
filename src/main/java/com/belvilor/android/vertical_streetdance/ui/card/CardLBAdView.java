/*
 * An ad card built on AbstractAdCard: init inflates the layout and binds the inherited ad view
 * fields, and the card registers itself as its own click listener. setCardContent stores the card
 * and position, then calls the inherited setAdInfo to fill in the views.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public class CardLBAdView extends AbstractAdCard<CardContent.Card> {

	public CardLBAdView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	/**
	 * The listener is assigned before init, so it is already set by the time the card can be
	 * clicked.
	 */
	public CardLBAdView(Context context, String refer,AppAdGetListener adListener) {
		super(context, refer);
		
		mListener = adListener;
		
		init();
	}

	public CardLBAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_baidu_lb_ad, this);

		
		mAdRLayout = (RelativeLayout)findViewById(R.id.ad_layout);
		mAdImageIv = (ImageView)findViewById(R.id.ad_main_pic_iv);//广告推广图片
		mAdLogoIv = (ImageView)findViewById(R.id.iv_ad_logo);		//广告推广Logo
		mAdFlagIv = (ImageView)findViewById(R.id.iv_ad_flag);		//广告推广Flag
		mAdTitleTv = (TextView)findViewById(R.id.ad_title_tv);		//广告推广标题
		mAdemptyLayout = (LinearLayout)findViewById(R.id.ad_empty_layout);//广告容器
		
		// The card itself handles clicks on the whole view through the base class's onClick.
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card,int position,ViewGroup viewGroup) {
		// A null card leaves the previous card and position in place, and setAdInfo is not called.
		if (card == null) {
			return;
		}
		mCard = card;
		mPosition = position;
		setAdInfo();
	}

}
