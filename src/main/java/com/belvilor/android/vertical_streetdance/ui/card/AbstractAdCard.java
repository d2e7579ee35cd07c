/*
 * Base for list cards that display a native ad and report its impressions and clicks. setAdInfo
 * picks the ad for mPosition: first whatever the listener has cached for that position, otherwise
 * the next ad from the shared AppAdUtil list in round-robin order, which is then cached back
 * through the listener. The chosen ad fills the title, description, image, icon and source logo
 * views, is told it was shown, and an impression event is logged. onClick reads the same cached
 * ad, logs a click event, and either opens an in-app web page or hands the click to the ad. The
 * view fields are not assigned here. The description, icon, logo, flag and empty-layout views may
 * stay null; the title and image views may not.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

public abstract class AbstractAdCard<T> extends AbstractCard<T> implements View.OnClickListener{

	public int mPosition;
	
	public TextView mAdTitleTv;
	
	public ImageView mAdImageIv;
	
	public ImageView mAdFlagIv;
	
	public ImageView mAdLogoIv;
	
	public RelativeLayout mAdRLayout;
	
	public CircleImageView mAdIconIv;
	
	public TextView mAdDesTv;
	
	public LinearLayout mAdemptyLayout;
	
	/**
	 * Per-position ad cache. Without it, no ad is looked up or rotated in, so setAdResponse
	 * receives null and fills nothing.
	 */
	public AppAdGetListener mListener;
	public AbstractAdCard(Context context, String refer) {
		super(context, refer);
	}

	public AbstractAdCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdInfo() {
		// When the shared ad list is empty, the placeholder is shown and nothing else happens.
		// This early exit applies only if the placeholder view exists.
		if (null != mAdemptyLayout) {
			mAdemptyLayout.setVisibility(View.GONE);
			if(CommonUtil.isEmpty(AppAdUtil.getInstance().getBaiduAdList())) {
				mAdemptyLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		IBaseAd nativeResponse = null;
		if (mListener != null) {
			nativeResponse = mListener.getNativeResponseByPosition(mPosition);
		}
		// On a PlayActivity whose refer is "pplayb", only the listener's cached ad is used: there
		// is no round-robin fallback, no logo or flag, no show callback and no impression event.
		// getRefer() must not return null here.
		if (mContext instanceof PlayActivity && ((PlayActivity)mContext).getRefer().equals("pplayb")) {
			setNativeCashView(nativeResponse);
		}else{
			if (mListener != null && nativeResponse == null && !CommonUtil.isEmpty(AppAdUtil.getInstance().getBaiduAdList())) {
				// Round-robin pick: the stored index is used while it is inside the list,
				// otherwise it wraps to 0. For example, with 3 ads and a stored index of 3, ad 0
				// is taken and the index becomes 1.
				int adIndex = AppAdUtil.getInstance().getAdShowIndex();
				if (adIndex < AppAdUtil.getInstance().getBaiduAdList().size()) {
					nativeResponse = AppAdUtil.getInstance().getBaiduAdList().get(adIndex);
				}else{
					adIndex = 0;
					nativeResponse = AppAdUtil.getInstance().getBaiduAdList().get(adIndex);
				}
				AppAdUtil.getInstance().setAdShowIndex(adIndex + 1);
				// Caching the pick keeps the same ad for this position on later binds and lets
				// onClick find it.
				mListener.setNativeResponseByPosition(mPosition,nativeResponse);
			}
			if (null != mAdemptyLayout) {
				mAdemptyLayout.setVisibility(View.GONE);
			}
			setAdResponse(nativeResponse);
		}
	}

	private void setNativeCashView(IBaseAd nativeResponse) {
		// With no cached ad, the placeholder is shown; otherwise only the text and images are
		// filled.
		if (nativeResponse==null) {
			if (null != mAdemptyLayout) {
				mAdemptyLayout.setVisibility(View.VISIBLE);
			}
		}else{
			mAdTitleTv.setText(nativeResponse.getTitle());
			if(mAdDesTv != null) {
				mAdDesTv.setText(nativeResponse.getDesc());
			}
			ImageLoaderUtil.loadImage(nativeResponse.getImageUrl(), mAdImageIv);
			if(mAdIconIv != null) {
				ImageLoaderUtil.loadImage(nativeResponse.getIconUrl(), mAdIconIv, R.drawable.ic_me_user);
			}
		}
	}
	private void setAdResponse(IBaseAd nativeResponse) {
		if (nativeResponse != null) {
			mAdTitleTv.setText(nativeResponse.getTitle());
			if(mAdDesTv != null) {
				mAdDesTv.setText(nativeResponse.getDesc());
			}
			ImageLoaderUtil.loadImage(nativeResponse.getImageUrl(), mAdImageIv);
			if(mAdIconIv != null) {
				ImageLoaderUtil.loadImage(nativeResponse.getIconUrl(), mAdIconIv, R.drawable.ic_me_user);
			}
			
			if (mAdLogoIv != null) {
				mAdLogoIv.setVisibility(View.VISIBLE);
				// Ad types other than baidu and gdt leave the logo visible with whatever image it
				// already held.
				if ("baidu".equals(nativeResponse.getAdType())) {
					ImageLoaderUtil.loadImage(R.drawable.ic_ad_logo, mAdLogoIv);
				}else if ("gdt".equals(nativeResponse.getAdType())) {
					ImageLoaderUtil.loadImage(R.drawable.ic_ad_gdt_logo, mAdLogoIv);
				}
			}
			
			if (mAdFlagIv != null) {
				mAdFlagIv.setVisibility(View.VISIBLE);
			}
			// The ad is told it is displayed on this view before the impression is logged.
			nativeResponse.handelerShow(this);
			String adTitle = "";
			if (StringUtil.isNull(nativeResponse.getTitle())) {
				adTitle = "";
			}else{
				adTitle = nativeResponse.getTitle();
			}
			// The refer suffix marks the source: "_waqu" for waqu_child ads and "_baidu" for every
			// other type, gdt included. mCard must be non-null for the ad_type read below.
			String refer = getCardRefer() + ("waqu_child".equals(nativeResponse.getAdType()) ? "_waqu" : "_baidu");
			analyticsScanedBaiDuLads(refer, mPosition, AppAdUtil.getInstance().getFlowAdId(), AppAdUtil.getInstance().getAdTitle(adTitle), nativeResponse.isDownloadApp() ? "1" : "0", String.valueOf(mCard.ad_type));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are attributed to the ad cached for this position. With no listener or no cached
		// ad, the click is ignored.
		if (mListener != null) {
			IBaseAd response = mListener.getNativeResponseByPosition(mPosition);
			if (response != null) {
				String adTitle = "";
				if (StringUtil.isNull(response.getTitle())) {
					adTitle = "";
				}else{
					adTitle = response.getTitle();
				}
				String refer = getCardRefer() + ("waqu_child".equals(response.getAdType()) ? "_waqu" : "_baidu");
				// rseq falls back to the current time in milliseconds when the context is not a
				// BaseActivity.
				Analytics.getInstance().event("adcli",
						"title:" + AppAdUtil.getInstance().getAdTitle(adTitle),
						"pic:" + mCard.ad_type, 
						"type:" + (response.isDownloadApp() ? "1" : "0"),
						"pos:" + mPosition, 
						"adid:" + AppAdUtil.getInstance().getFlowAdId(), 
						"refer:" + refer,
						"rseq:" + (mContext instanceof BaseActivity ? ((BaseActivity) mContext).getReferSeq()+"":System.currentTimeMillis()));
				// waqu_child ads open their URL in the app's web view screen, using the ad title.
				// Every other ad handles the click itself through handelerClick.
				if ("waqu_child".equals(response.getAdType())) {
					Message message = new Message();
					message.title = response.getTitle();
					message.url = response.getUrl();
					CommonWebviewActivity.invoke(mContext,message );
				}else {
					response.handelerClick(this);
				}
				
			}
		}
	}
}
