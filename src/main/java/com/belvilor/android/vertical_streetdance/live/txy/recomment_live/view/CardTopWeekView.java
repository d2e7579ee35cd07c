/*
 * Shows the weekly ranking banner image and opens the weekly ranking web page when it is tapped.
 * init inflates the layout and sizes the image. setCardContent loads wtop.imageUrl from the bound
 * card and sets this view as the click listener, and onClick reads that card at tap time.
 */
package com.belvilor.android.vertical_streetdance.live.txy.recomment_live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class CardTopWeekView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private ImageView mImageView;

	public CardTopWeekView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardTopWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardTopWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// The card is stored before the checks, so a null card or a missing image still replaces
		// the one onClick uses, and the listener is set on every bind regardless.
		mCard = card;
		if (mCard != null && mCard.wtop != null && StringUtil.isNotNull(mCard.wtop.imageUrl)) {
			ImageLoaderUtil.loadImage(mCard.wtop.imageUrl, mImageView);
		}
		mImageView.setOnClickListener(this);
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.card_live_top_view, this);
		mImageView = (ImageView) findViewById(R.id.top_live_img);
		// Same banner size as the monthly card: screen width minus 20dp, with the height a sixth
		// of that by integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 20), (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 20)) / 6);
		mImageView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView) {
			// Without a bound card whose wtop has a targetUrl, the tap shows a retry-later toast
			// instead.
			if (mCard != null && mCard.wtop != null && StringUtil.isNotNull(mCard.wtop.targetUrl)) {
				Message message = new Message();
				message.title = "周榜单";
				message.url = getTargetUrl(mCard.wtop.targetUrl);
				message.refer = "wrank";
				message.source = getCardRefer();
				CommonWebviewActivity.invoke(getContext(), message);
			} else {
				CommonUtil.showToast(mContext, "周榜在统计中，请稍后重试", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Builds the URL the same way as the monthly card: &time and &appversion after an existing ?,
	 * otherwise ?time first; null or empty input gives an empty string.
	 */
	public String getTargetUrl(String url) {
		return StringUtil.isNull(url) ? "" : (url.contains("?") ? (url + "&time=" + System.currentTimeMillis() + "&appversion="
				+ WaquApplication.getInstance().getVersionName()) : (url + "?time="
				+ System.currentTimeMillis() + "&appversion=" + WaquApplication.getInstance()
				.getVersionName()));
	}
}
