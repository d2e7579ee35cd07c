/*
 * Implements a native ad card in a list. It inflates the small ad layout into itself and hands the
 * title, description, picture, logo, flag and empty-state views to the inherited ad-card fields.
 * Once a card is bound, filling those views is left to the inherited setAdInfo. The card registers
 * itself as its own click listener, so a tap anywhere on it goes to the inherited handler.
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

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public class CardNativeAdView extends AbstractAdCard<CardContent.Card> {

	public CardNativeAdView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardNativeAdView(Context context, String refer,AppAdGetListener listener) {
		super(context, refer);
		mListener = listener;
		init();
	}

	public CardNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_baidu_native_ad, this);
		mAdTitleTv = (TextView) view.findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView) view.findViewById(R.id.ad_des_tv);
		mAdImageIv = (ImageView) view.findViewById(R.id.ad_main_pic_iv);
		mAdLogoIv = (ImageView) view.findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) view.findViewById(R.id.iv_ad_flag);
		mAdemptyLayout = (LinearLayout) view.findViewById(R.id.ad_empty_layout);
		// For these refer values the ad content view loses its margins. The cast requires that
		// view's parent to be a LinearLayout. A null mRefer matches none of the strings, so the
		// margins stay as inflated.
		if("psresult_v".equals(mRefer) || "psresult_all".equals(mRefer) || "psresult_pl".equals(mRefer) || "psresult_snap".equals(mRefer) 
				|| "pplays".equals(mRefer) || "ptag_video".equals(mRefer) || "ptopic_vi".equals(mRefer) || "ptopic_qd".equals(mRefer) 
				|| "pqudan".equals(mRefer) || "ptopic_snap".equals(mRefer) || "article_detail".equals(mRefer) || "pplayb".equals(mRefer)) {
			View adLayout = findViewById(R.id.rlayout_ad_content_view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		}
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card data, int pos, ViewGroup parent) {
		// A null card is ignored and the previous binding stays on screen. Otherwise card and
		// position are stored first, so both are current when setAdInfo runs.
		if (data == null) {
			return;
		}

		mCard = data;
		mPosition = pos;
		setAdInfo();
	}

}
