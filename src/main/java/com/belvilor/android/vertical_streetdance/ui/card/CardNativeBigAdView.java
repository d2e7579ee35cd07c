/*
 * Implements a full-width native ad card with a large picture. It inflates the big ad layout into
 * itself, binds its views to the inherited ad-card fields and sizes the picture area from the
 * screen width. After a card is bound, content is left to the inherited setAdInfo. The card
 * registers itself as its own click listener.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

/**
 * 百度大图广告
 *
 */
public class CardNativeBigAdView extends AbstractAdCard<CardContent.Card> {

	public CardNativeBigAdView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	public CardNativeBigAdView(Context context, String refer,AppAdGetListener listener) {
		super(context, refer);
		mListener = listener;
		init();
	}
	
	public CardNativeBigAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(
				getContext()).inflate(R.layout.list_item_card_baidu_native_big_ad, this);
		mAdTitleTv = (TextView) view.findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView) view.findViewById(R.id.ad_des_tv);
		mAdRLayout = (RelativeLayout) view.findViewById(R.id.rl_main_pic_iv);
		mAdImageIv = (ImageView) view.findViewById(R.id.ad_main_pic_iv);
		mAdLogoIv = (ImageView) view.findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) view.findViewById(R.id.iv_ad_flag);
		mAdemptyLayout = (LinearLayout) view.findViewById(R.id.ad_empty_layout);

		// Only these four refer values drop the content view's margins here. The cast needs that
		// view's parent to be a LinearLayout.
		if("psresult_v".equals(mRefer) || "psresult_all".equals(mRefer) || "pplays".equals(mRefer) || "pplayb".equals(mRefer)) {
			View adLayout = findViewById(R.id.ad_content_view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		}
		// The picture height is half of the screen width less 24dp, using integer division. On a
		// 1080-pixel-wide screen where dip2px gives 72, this yields (1080 - 72) / 2 = 504 pixels.
		mAdRLayout.getLayoutParams().height = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24))/2;
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card data, int pos, ViewGroup parent) {
		// Null data leaves the previous ad in place. Card and position are stored before setAdInfo
		// is called, so it sees the new values.
		if (data == null) {
			return;
		}
		mCard = data;
		mPosition = pos;
		setAdInfo();
	}
	
}
