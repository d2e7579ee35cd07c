/*
 * Overlay shown while playback is paused. It inflates its own layout, picks the next ad from
 * AppAdUtil's pause-ad list in rotation, loads the ad's images, hands the container to the ad
 * object and saves an impression event. A click on the picture sends an analytics event and
 * forwards the click to the ad, while the close button only hides the overlay. Whether the ad is
 * showing is decided only by this view's visibility.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.List;

/**
 * 播放暂停广告
 */
public class PlayPauseAd extends RelativeLayout implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout mAdRlayout;
	private ImageView mAdPicIv;
	private ImageView mAdCloseTv;
	private ImageView mAdLogoIv;
	private ImageView mAdFlagIv;
	/**
	 * The ad currently on screen. It is set only in showAdView after mPlayer, so whenever it is
	 * non-null, mPlayer is set too, and onClick relies on that.
	 */
	private IBaseAd nativeResponse;
	private PlayView mPlayer;

	public PlayPauseAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayPauseAd(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Attaching to this view makes the ids below resolve among its own children.
		LayoutInflater.from(context).inflate(R.layout.include_play_pause_ad, this);
		mAdRlayout = (RelativeLayout) findViewById(R.id.ad_rlayout);
		mAdPicIv = (ImageView) findViewById(R.id.iv_ad_pic);
		mAdCloseTv = (ImageView) findViewById(R.id.ic_pause_ad_close);
		mAdLogoIv = (ImageView) findViewById(R.id.iv_ad_logo);
		mAdFlagIv = (ImageView) findViewById(R.id.iv_ad_flag);
		// Only the picture and the close icon react to clicks; the logo and flag images are
		// display-only.
		mAdPicIv.setOnClickListener(this);
		mAdCloseTv.setOnClickListener(this);
	}

	public void showAdView(PlayView player) {
		// When the container is missing, the method returns before mPlayer is stored, so nothing
		// changes.
		if(mAdRlayout == null){
			return;
		}
		mPlayer = player;
		List<IBaseAd> adList = AppAdUtil.getInstance().getPauseAdList();
		// A null or empty list hides the overlay instead of leaving an old ad on screen.
		if (CommonUtil.isEmpty(adList)) {
			this.setVisibility(View.GONE);
			return;
		}

		//当前广告的轮播索引
		int index = AppAdUtil.getInstance().getPauseAdShowIndex();
		//如果当前轮播所以超出了广告数，所以取值到0，再轮播
		index = index >= adList.size() ? 0: index;

		// The wrap resets to the start: with 3 ads and a stored index of 3, index 0 is shown and 1
		// is stored for next time.
		nativeResponse = adList.get(index);
		// A null entry hides the view before the stored index is advanced, so the same slot is
		// chosen again on the next call.
		if(nativeResponse == null) {
			this.setVisibility(View.GONE);
			return;
		}

		this.setVisibility(View.VISIBLE);

		//轮播继续增加
		AppAdUtil.getInstance().setPauseAdShowIndex(++index);

		LogUtil.d("---imageurl = " + nativeResponse.getImageUrl());
		ImageLoaderUtil.loadImage(nativeResponse.getImageUrl(), mAdPicIv);
		// The null checks let a layout without these views skip them. The transparent drawable is
		// passed to the loader with each of these URLs.
		if (mAdLogoIv != null) {
			mAdLogoIv.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(nativeResponse.getAdLogoUrl(), mAdLogoIv, R.drawable.transparent);
		}
		if (mAdFlagIv != null) {
			mAdFlagIv.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(nativeResponse.getAdFlagUrl(), mAdFlagIv, R.drawable.transparent);
		}

		// Gives the ad object the container so it can handle the show itself.
		nativeResponse.handelerShow(mAdRlayout);

		// Records the impression at position 1, with type "1" for download-app ads and "0"
		// otherwise, the same coding that the click event uses.
		analyticsScanedLads(1, AppAdUtil.getInstance().getPauseAdId(), AppAdUtil.getInstance().getAdTitle(
				nativeResponse.getTitle()), nativeResponse.isDownloadApp() ? "1" : "0");
	}

	public boolean isAdShow(){
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		if(v == mAdPicIv) {
			if (nativeResponse != null) {
				String title = AppAdUtil.getInstance().getAdTitle(nativeResponse.getTitle());
				Analytics.getInstance().event("adcli", "title:" + title,
						"type:" + (nativeResponse.isDownloadApp() ? "1" : "0"), "pos:1",
						"refer:" + mPlayer.getActivity().getRefer() + "_pause", "rseq:" + mPlayer.getActivity().getReferSeq());
				nativeResponse.handelerClick(mAdRlayout);
			}

		} else if(v == mAdCloseTv) {
			// Closing keeps nativeResponse and the rotation index, so the next showAdView call
			// moves on to the following ad.
			setVisibility(View.GONE);
		}
	}

	/**
	 * The current time in milliseconds, as a string, is the event's first field, and the
	 * activity's refer gets a "_pause" suffix. The event is saved locally through the DAO rather
	 * than sent directly.
	 */
	private void analyticsScanedLads(int pos, String id, String title, String type) {
		LadEvent le = new LadEvent(String.valueOf(System.currentTimeMillis()), id,
				mPlayer.getActivity().getRefer() + "_pause", mPlayer.getActivity().getReferSeq());
		le.position = pos;
		le.type = type;
		le.title = title;
		DaoManager.getDao(LadEventDao.class).save(le);
	}

}
