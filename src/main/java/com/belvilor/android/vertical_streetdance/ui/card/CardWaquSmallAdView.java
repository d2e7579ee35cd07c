/*
 * Renders one small ad card. init inflates the layout and registers the whole view as its own
 * click listener. setCardContent stores the card and position, fills the title, description and
 * image, and reports an impression. Unlike the large card, it has no image resizing, no download
 * label and no title fallback for an empty description.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;

/**
 * 瓦趣平台广告-小广告
 *
 */
public class CardWaquSmallAdView extends AbstractWaquAdCard<CardContent.Card> implements View.OnClickListener {

	public TextView mAdDesTv;
	public TextView mAdTitleTv;
	public ImageView mAdImageIv;
	public ImageView mAdIconIv;
	
	public CardWaquSmallAdView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardWaquSmallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@Override
	public void setCardContent(CardContent.Card content, int position, ViewGroup parent) {
		// A null card or a card without an advert leaves the earlier binding and the earlier mCard
		// untouched.
		if(content == null || content.waquAdvert == null){
			return;
		}
		
		mPosition = position;
		mCard = content;
		
		setAdInfo();
		
		// The trailing "0" matches the adType set in init, which separates small-card impressions
		// from large ones.
		analyticsScanedOtherLads(mCard.waquAdvert, mRefer+"_"+mCard.waquAdvert.source, mPosition, mCard.waquAdvert.adid, mCard.waquAdvert.title, String.valueOf(mCard.waquAdvert.action), String.valueOf(0));
	}
	
	private void init() {
		adType = 0;
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_waqu_small_ad, this);
		mAdTitleTv = (TextView) findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView) findViewById(R.id.ad_des_tv);
		mAdImageIv = (ImageView) findViewById(R.id.ad_main_pic_iv);
		
		//这些页面下去掉内容区外边距
		if("psresult_v".equals(mRefer) || "psresult_all".equals(mRefer)||
				"pplays".equals(mRefer)||"pplayb".equals(mRefer)){
			// The same margin reset as the large card, applied only for the four refer values
			// above; the cast assumes the content view sits in a LinearLayout.
			View contentView = findViewById(R.id.ad_content_view);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
		}
		
		setOnClickListener(this);
	}

	private void setAdInfo() {
		mAdTitleTv.setText(mCard.waquAdvert.title);
		// The description is set as is, so an empty desc leaves this text view empty instead of
		// falling back to the title.
		mAdDesTv.setText(mCard.waquAdvert.desc);
		ImageLoaderUtil.loadImage(mCard.waquAdvert.imageUrl, mAdImageIv);
	}

	@Override
	public void onClick(View v) {
		if(v == this){
			// Clicks that arrive before a card with an advert has been bound are ignored.
			if(mCard == null || mCard.waquAdvert == null){
				return;
			}
			doWaquAdvertAction();
			
		}
	}

}
