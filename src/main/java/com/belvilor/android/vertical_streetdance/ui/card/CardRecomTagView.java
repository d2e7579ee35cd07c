/*
 * Shows a recommendation card for a topic. Binding a card with a localAd looks the topic up
 * locally by cid, shows its name, avatar and join count, and displays the ad pictures in a square
 * area. When there is more than one picture and the adapter allows animation, a loop runs:
 * startAnimation preloads a picture and shows it, then animate plays an alpha animation of random
 * length. The end of that animation calls startAnimation with the next picture. Detaching clears
 * the animation, and tapping the card opens the topic's detail screen.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import de.hdodenhof.circleimageview.CircleImageView;

public class CardRecomTagView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private CircleImageView mTopicPicIv;
	private ImageView mRecomTagIv;
	private TextView mRecomTagTv;
	private TextView mRecomJoinNumTv;
	
	private Topic mTopic;
	
	private int mPosition;

	/**
	 * This is supplied only by the refer constructor. Every isAllowedAnim call needs it non-null,
	 * so cards with more than one picture need that constructor.
	 */
	private HomeAdapter mHomeAdapter;
	
	public CardRecomTagView(Context context, String refer, HomeAdapter homeAdapter) {
		super(context, refer);
		mHomeAdapter = homeAdapter;
		initView();
	}

	public CardRecomTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.card_recom_tag_view, this);
		mRecomTagIv = (ImageView) findViewById(R.id.iv_recom_tag);
		mRecomTagTv = (TextView) findViewById(R.id.tv_recom_tag_title);
		mRecomJoinNumTv = (TextView) findViewById(R.id.tv_join_count);
		mTopicPicIv = (CircleImageView) findViewById(R.id.iv_portrait);
		// A new square params object replaces the inflated one, half the screen width per side,
		// e.g. 540 × 540 pixels on a 1080-pixel-wide screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext)/2, ScreenUtil.getScreenWidth(mContext)/2);
		mRecomTagIv.setLayoutParams(params);
		setOnClickListener(this);
	}
	@Override
	public void setCardContent(CardContent.Card data, int pos, ViewGroup parent) {
		// data must not be null, because localAd is read without a check. A card without localAd
		// is stored, but nothing on screen changes.
		mCard = data;
		mPosition = pos;
		if(mCard.localAd != null){
			setData();
		}
	}
	
	private void setData() {
		// Stops any animation left on the picture from an earlier binding before the new pictures
		// load.
		mRecomTagIv.clearAnimation();
		mTopic = getTopic(mCard.localAd.cid);
		if(!CommonUtil.isEmpty(mCard.localAd.picList) ){
			// A single picture, or animation not allowed, means one static load of the first
			// picture and no loop.
			if(mCard.localAd.picList.size() > 1 && mHomeAdapter.isAllowedAnim()) {
				startAnimation(mCard.localAd.picList.get(0),true);
			} else {
			ImageLoaderUtil.loadImage(mCard.localAd.picList.get(0), mRecomTagIv);
		}
		}
		// Without a stored topic that has a name, the title and avatar are set to GONE.
		if(mTopic != null && StringUtil.isNotNull(mTopic.name)){
			mRecomTagTv.setText(mTopic.name);
			// The avatar URL is TOPIC_IMG_URL formatted with the topic cid.
			ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mTopic.cid),mTopicPicIv);
		} else{
			mRecomTagTv.setVisibility(View.GONE);
			mTopicPicIv.setVisibility(View.GONE);
		}
		mRecomJoinNumTv.setText(CommonUtil.getFilterCount(mCard.localAd.joinNum)+"  参与");
	}
	
	private void startAnimation(String imgUrl,final boolean isInit){
		// Ends the loop when the URL is empty or the bound card has no pictures, e.g. after the
		// view is rebound to a card without localAd.
		if(StringUtil.isNull(imgUrl) || mCard == null || mCard.localAd == null || CommonUtil.isEmpty(mCard.localAd.picList)){
			return;
		}
		
		final String nextUrl;
		// Only the first two pictures alternate. The successor of the first is the second, and any
		// other URL's successor is the first. For [a, b, c] the loop shows a, b, a, b and never c.
		if(imgUrl.equals(mCard.localAd.picList.get(0)) && mCard.localAd.picList.size() > 1){
			nextUrl = mCard.localAd.picList.get(1);
		}else{
			nextUrl = mCard.localAd.picList.get(0);
		}
		
		// The next step starts only from the load callback. A failed load shows the placeholder
		// and ends the loop until the card is bound or attached again.
		ImageLoaderUtil.preLoadImage(imgUrl, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mRecomTagIv.setImageResource(R.drawable.bg_video_loading);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mRecomTagIv.setImageBitmap(loadedImage);
				animate(getAnimateTime(),nextUrl,isInit);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	private int getAnimateTime(){
		//1.5-2.3s
		double  rate =  Math.random();
		// Math.random is in [0, 1), so the result ranges from 1500 to 2299 ms; a rate of 0.5 gives
		// 1900.
		return (int)(1500 + 800 * rate);
	}


	 /**
	  * 渐变显示图片，结束后切换到下一张
	  * @param duration
	  * @param imgUrl
	  * @param isInit 
	  */
	public void animate( int duration ,final String imgUrl, final boolean isInit){
		if(mRecomTagIv != null){
			LogUtil.d("animate   ="+mHomeAdapter.isAllowedAnim());
			// When the adapter stops allowing animation, the picture's animation is cleared and no
			// further step is scheduled, so the loop ends here.
			if(!mHomeAdapter.isAllowedAnim()){
				 mRecomTagIv.clearAnimation();
			}
			else {
				AlphaAnimation fadeImage ;
				if(isInit){
					// The first step holds at full opacity (1 to 1) for its duration. Later steps
					// fade each new picture in from 0.4 to 1.
					fadeImage = new AlphaAnimation(1, 1);
				}else{
					fadeImage = new AlphaAnimation(0.4F, 1);
				}
		        fadeImage.setDuration(duration);
		        fadeImage.setInterpolator(new LinearInterpolator());
		        mRecomTagIv.startAnimation(fadeImage);
		        fadeImage.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						// imgUrl here is the nextUrl chosen in startAnimation, so each end loads
						// and shows the following picture.
						startAnimation(imgUrl,false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}
				});
		    } 
		}
	 }
	 
	    @Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			 // When the view is attached again, the cycle restarts from the first picture. Nothing
			 // happens until mCard and its localAd have been bound.
			 if(mRecomTagTv != null && mCard != null && mCard.localAd != null && !CommonUtil.isEmpty(mCard.localAd.picList)){
				 if(mCard.localAd.picList.size() > 1 && mHomeAdapter.isAllowedAnim()){
						startAnimation(mCard.localAd.picList.get(0),true);
					} else {
					ImageLoaderUtil.loadImage(mCard.localAd.picList.get(0), mRecomTagIv);
				}
			 }
		}
	    
	    @Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Clears the picture's animation when the card leaves the window.
			if(mRecomTagIv != null){
				mRecomTagIv.clearAnimation();
			
			}
		}
	    	@Override
	    public void onClick(View v) {
	    		// The whole card is the click target, and nothing happens when no topic was found
	    		// for the cid. An empty string is passed as the cid argument.
	    		if (mTopic != null) {
	    			TopicDetailActivity.invoke(mContext,mTopic,mRefer,"",mPosition,TopicDetailActivity.TOPIC_SNAP);
				}
	    }
	
	/**
	 * 获取topic
	 * @param cid
	 * @return
	 */
	public Topic getTopic(String cid){
		// A cid that StringUtil.isNull rejects gets no lookup. Otherwise the topic is loaded from
		// the local TopicDao by cid, and setData uses it for the title, avatar and click target.
		if (StringUtil.isNull(cid)) {
			return null;
		}
		return DaoManager.getDao(TopicDao.class).load(cid);
	}


}
