/*
 * Shows a recommendation ad card. Binding a card whose advert is present loads the advert image
 * into a view one third of the screen width tall and reports an exposure. Tapping the image logs a
 * click event, then shows a confirmation dialog with the advert's description. Confirming starts
 * the download service and hands the advert to the download manager; cancelling only hides the
 * dialog.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

public class CardRecomAd extends AbstractCard<CardContent.Card> implements View.OnClickListener{

	private CommonDialog mForChildrenDialog;
	private ImageView mRecomAdTipTv;
	
	public CardRecomAd(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	public CardRecomAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(11)
	public CardRecomAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_recom_ad, this);
		mRecomAdTipTv = (ImageView) view.findViewById(R.id.iv_recom_ad_tip);
	}
	
	/**
	 * 设置值
	 * @param data
	 * @param position
	 */
	@Override
	public void setCardContent(CardContent.Card data, int position, ViewGroup parent) {
		// Cards without an advert are skipped entirely, including the exposure report, and
		// whatever was bound before stays.
		if (data == null || data.waquAdvert == null) {
			return;
		}
		mCard = data;
		setValue();
		
		//上报曝光次数
		analyticsScanedLcws(position, "3");
	}

	private void setValue() {
		// The height is a third of getRtScreenWidth, e.g. 1080 / 3 = 360 pixels. It is set before
		// the image loads.
		mRecomAdTipTv.getLayoutParams().height = ScreenUtil.getRtScreenWidth(mContext)/3;
		ImageLoaderUtil.loadImage(mCard.waquAdvert.imageUrl, mRecomAdTipTv);
		mRecomAdTipTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
			// mContext is checked because the dialog is built from it. mCard needs no check, since
			// this listener is only attached in setValue after mCard is set.
			if (v == mRecomAdTipTv && mContext != null) {
				Analytics.getInstance().event("adcli",  "refer:" + getCardRefer());

				// One dialog per card is created on the first click and then reused. Its message
				// and both buttons are reset on every click. The button handlers read mCard when
				// pressed, so they act on the card bound at that moment.
				if(mForChildrenDialog == null){
					mForChildrenDialog = new CommonDialog(mContext);
				}
				mForChildrenDialog.setMessage(mCard.waquAdvert.desc);
				mForChildrenDialog.setCancelListener("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mForChildrenDialog.hidDialog();
					}
				});
				mForChildrenDialog.setPositiveListener("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadApkManager.startApkDownLoadService();
						DownloadApkManager.getInstance().startApkDownLoad(mCard.waquAdvert);
						mForChildrenDialog.hidDialog();
					}
				});

				mForChildrenDialog.showDialog();
			}
	}

}
