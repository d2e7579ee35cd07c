/*
 * Renders one large ad card for a CardContent.Card that carries a waquAdvert. init inflates the
 * layout and sizes the image once. setCardContent stores the card and position, fills the title,
 * description, download label and image, then reports an impression. A click runs the inherited ad
 * action, but only once a card with an advert has been bound.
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
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.content.CardContent;

/**
 * 瓦趣平台广告-大广告
 */
public class CardWaquBigAdView extends AbstractWaquAdCard<CardContent.Card> implements View.OnClickListener {

	public TextView mAdDesTv;
	public TextView mAdTitleTv;
	public TextView mAdDoanLoadTv;
	public ImageView mAdImageIv;
	
	public CardWaquBigAdView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardWaquBigAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@Override
	public void setCardContent(CardContent.Card content, int position, ViewGroup parent) {
		// A null card or a card without an advert is ignored entirely, so the previous mCard and
		// view contents stay in place and no impression is reported.
		if(content == null || content.waquAdvert == null){
			return;
		}

		mCard = content;
		mPosition = position;
		
		setAdInfo();
		
		// The trailing "1" matches the adType set in init. The source label joins refer and advert
		// source with an underscore, e.g. refer pplays with source s gives "pplays_s".
		analyticsScanedOtherLads(mCard.waquAdvert, mRefer+"_"+mCard.waquAdvert.source, mPosition, mCard.waquAdvert.adid, mCard.waquAdvert.title, String.valueOf(mCard.waquAdvert.action), String.valueOf(1));
	}

	private void init() {
		adType = 1;
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_waqu_big_ad, this);
		mAdTitleTv = (TextView) findViewById(R.id.tv_title_ad);
		mAdDesTv = (TextView) findViewById(R.id.tv_des_ad);
		mAdDoanLoadTv = (TextView) findViewById(R.id.tv_ad_download);
		mAdImageIv = (ImageView) findViewById(R.id.ad_main_pic_iv);
		// The image height is half the screen width, a 2:1 box; e.g. a 1080 px wide screen gives
		// 540 px.
		mAdImageIv.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext) / 2;
		
		//这些页面下去掉内容区外边距
		if("psresult_v".equals(mRefer) || "psresult_all".equals(mRefer)||
				"pplays".equals(mRefer)||"pplayb".equals(mRefer)){
			// Reached only for the four refer values above; the cast requires the content view's
			// parent layout to be a LinearLayout.
			View contentView = findViewById(R.id.ad_content_view);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
		}
		
		setOnClickListener(this);
	}

	//设置广告信息
	private void setAdInfo() {
		if(mCard.waquAdvert != null){
			// When StringUtil.isNull reports desc as empty, the title fills both text views, so
			// the description slot repeats the title rather than staying blank.
			if(StringUtil.isNull(mCard.waquAdvert.desc)){
				mAdDesTv.setText(mCard.waquAdvert.title);
			}else{
				mAdDesTv.setText(mCard.waquAdvert.desc);
			}
			mAdTitleTv.setText(mCard.waquAdvert.title);
			
			// Only TYPE_ACTION_DOWNLOAD shows the download label; every other action hides it with
			// GONE, so it takes no space.
			if(mCard.waquAdvert.action == WaquAdvertisement.TYPE_ACTION_DOWNLOAD){
				mAdDoanLoadTv.setVisibility(View.VISIBLE);
			}else{
				mAdDoanLoadTv.setVisibility(View.GONE);
			}
			
			ImageLoaderUtil.loadImage(mCard.waquAdvert.imageUrl, mAdImageIv);
		}
	}

	@Override
	public void onClick(View v) {
		if(mCard == null || mCard.waquAdvert == null){
			return;
		}
		// Because of the guard above, a click before any card with an advert is bound does
		// nothing.
		doWaquAdvertAction();
	}

}
