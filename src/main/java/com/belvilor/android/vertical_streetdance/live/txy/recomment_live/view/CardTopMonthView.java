/*
 * Shows the monthly ranking header: a background banner plus up to three round portraits of the
 * first entries in card.top.top. Tapping the banner opens the ranking web page. init inflates the
 * layout, sizes the banner and installs the click handler once; setCardContent later fills the
 * images from the bound card, which the handler reads at tap time. getTargetUrl appends time and
 * appversion query parameters to the page URL.
 */
package com.belvilor.android.vertical_streetdance.live.txy.recomment_live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import de.hdodenhof.circleimageview.CircleImageView;

public class CardTopMonthView extends AbstractCard<CardContent.Card> {

	private ImageView mMonthTopBG;
	private CircleImageView mLiverPic1;
	private CircleImageView mLiverPic2;
	private CircleImageView mLiverPic3;
	private View mBgLivePic1;
	private View mBgLivePic2;
	private View mBgLivePic3;

	public CardTopMonthView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardTopMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardTopMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// mCard is stored before the checks, so a card whose top list is null or empty leaves the
		// images untouched but still becomes the card the banner tap uses.
		mCard = card;
		if (mCard == null || mCard.top == null || CommonUtil.isEmpty(mCard.top.top)) {
			return;
		}

		if (StringUtil.isNotNull(mCard.top.imageUrl)) {
			ImageLoaderUtil.loadImage(mCard.top.imageUrl, mMonthTopBG);
		}
		// Portrait slots follow the list size: with 1 to 3 entries, that many slots are shown,
		// each falling back to topic_default. Longer lists reach default, where no slot visibility
		// or image is changed.
		switch (card.top.top.size()) {
		case 1:
			mBgLivePic1.setVisibility(View.VISIBLE);
			mBgLivePic2.setVisibility(View.GONE);
			mBgLivePic3.setVisibility(View.GONE);
			ImageLoaderUtil.loadImage(mCard.top.top.get(0).picAddress, mLiverPic1, R.drawable.topic_default);
			break;
		case 2:
			mBgLivePic1.setVisibility(View.VISIBLE);
			mBgLivePic2.setVisibility(View.VISIBLE);
			mBgLivePic3.setVisibility(View.GONE);
			ImageLoaderUtil.loadImage(mCard.top.top.get(0).picAddress, mLiverPic1, R.drawable.topic_default);
			ImageLoaderUtil.loadImage(mCard.top.top.get(1).picAddress, mLiverPic2, R.drawable.topic_default);
			break;
		case 3:
			mBgLivePic1.setVisibility(View.VISIBLE);
			mBgLivePic2.setVisibility(View.VISIBLE);
			mBgLivePic3.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mCard.top.top.get(0).picAddress, mLiverPic1, R.drawable.topic_default);
			ImageLoaderUtil.loadImage(mCard.top.top.get(1).picAddress, mLiverPic2, R.drawable.topic_default);
			ImageLoaderUtil.loadImage(mCard.top.top.get(2).picAddress, mLiverPic3, R.drawable.topic_default);
			break;
		default:
			break;

		}

	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_recomment_header_view, this);
		mLiverPic1 = (CircleImageView) findViewById(R.id.month_top_pic_1);
		mLiverPic2 = (CircleImageView) findViewById(R.id.month_top_pic_2);
		mLiverPic3 = (CircleImageView) findViewById(R.id.month_top_pic_3);
		mBgLivePic1 = findViewById(R.id.month_top_pic_bg_1);
		mBgLivePic2 = findViewById(R.id.month_top_pic_bg_2);
		mBgLivePic3 = findViewById(R.id.month_top_pic_bg_3);
		mMonthTopBG = (ImageView) findViewById(R.id.month_top_anchor);
		// The banner is screen width minus 20dp wide and one sixth of that tall; if that width is
		// 1000px, integer division gives a height of 166px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 20), (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 20)) / 6);
		mMonthTopBG.setLayoutParams(params);
		mMonthTopBG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a bound card whose top has a targetUrl; otherwise a toast asks the user to
				// retry later.
				if (mCard != null && mCard.top != null && StringUtil.isNotNull(mCard.top.targetUrl)) {
					Message message = new Message();
					message.title = "月榜单";
					message.url = getTargetUrl(mCard.top.targetUrl);
					// refer marks the page as the monthly ranking, while source carries this
					// card's own refer.
					message.refer = "mrank";
					message.source = getCardRefer();
					CommonWebviewActivity.invoke(getContext(), message);
				} else {
					CommonUtil.showToast(mContext, "榜单正在统计中，请稍后重试", Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Appends time (current milliseconds) and appversion, joined with & when the URL already has a
	 * ?, or starting a query with ? otherwise. For example, a URL ending in /rank becomes
	 * /rank?time=<ms>&appversion=<name>. Null or empty input gives an empty string.
	 */
	public String getTargetUrl(String url) {
		return StringUtil.isNull(url) ? "" : (url.contains("?") ? (url + "&time=" + System.currentTimeMillis() + "&appversion="
				+ WaquApplication.getInstance().getVersionName()) : (url + "?time="
				+ System.currentTimeMillis() + "&appversion=" + WaquApplication.getInstance()
				.getVersionName()));
	}
}
