/*
 * Ad card that binds a CardContent.Card to a fall-style ad layout. The fields it fills, setAdInfo
 * and the click handling are inherited from AbstractAdCard. init inflates the layout, looks up the
 * title, description, image, logo, flag and icon views along with the empty and ad containers,
 * sizes the ad area from the screen width, and makes the whole card clickable.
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

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public class CardFallAdView extends AbstractAdCard<CardContent.Card> {

	public CardFallAdView(Context context, String refer) {
		super(context, refer);
		init();
	}
	public CardFallAdView(Context context, String refer,
						  AppAdGetListener listener) {
		super(context, refer);
		// The listener is stored before init, so it is already in place when the views are set up.
		this.mListener = listener;
		init();
	}
	public CardFallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		// A null card is skipped, and the previously bound ad stays on screen.
		if(card != null) {
			mCard = card;
			this.mPosition = position;
			setAdInfo();
		}
	}
	
	private void init() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.list_item_card_baidu_fall_ad, this);
		mAdTitleTv = (TextView) findViewById(R.id.ad_title_tv);
		mAdDesTv = (TextView) findViewById(R.id.ad_des_tv);
		mAdImageIv = (ImageView) findViewById(R.id.ad_main_pic_iv);
		mAdLogoIv = (ImageView) findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);
		mAdIconIv = (CircleImageView) findViewById(R.id.iv_ad_icon);
		mAdemptyLayout = (LinearLayout) findViewById(R.id.ad_empty_layout);
		mAdRLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		// The ad area's height is three eighths of the screen width; for example, 1080 pixels wide
		// gives a height of 405.
		mAdRLayout.getLayoutParams().height = (ScreenUtil.getScreenWidth(mContext) * 3) / 8;
		// The card itself listens for taps, and the handler comes from the base class.
		this.setOnClickListener(this);
	}
}
