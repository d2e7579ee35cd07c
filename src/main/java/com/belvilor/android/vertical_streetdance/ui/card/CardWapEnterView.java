/*
 * Shows an H5 entry card from card.h5Ad, with a large picture, a round avatar, a name, a tag, a
 * description and an upvote count, and sends a scan analytics event each time a card is bound. A
 * tap either asks the main tab screen to switch to the live tab through the application's main
 * message handler, when targetTab is "live", or opens h5Url in the shared web view. An "adcli"
 * analytics event is sent for every tap on a bound card.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 移动网页入口
 */
public class CardWapEnterView extends AbstractCard<CardContent.Card> implements View.OnClickListener{
	
	private int mPosition;
	private CircleImageView mSmallWapIv;
	private ImageView mWapPicIv;// 网页大图
	private TextView mWapTitleTv, mWapTagTv, mWapDesTv, mPraiseTv;
	
	public CardWapEnterView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardWapEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardWapEnterView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init();
	}

	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_enter_view, this);
		mSmallWapIv = (CircleImageView)findViewById(R.id.iv_small_wap_pic);
		mWapTitleTv = (TextView)findViewById(R.id.tv_wap_title);
		mWapTagTv = (TextView)findViewById(R.id.tv_wap_tag);
		mWapPicIv = (ImageView)findViewById(R.id.iv_wap_pic);
		mWapDesTv = (TextView)findViewById(R.id.tv_wap_des);
		mPraiseTv = (TextView)findViewById(R.id.tv_praise);
		
		ViewGroup.LayoutParams params = mWapPicIv.getLayoutParams();
		// Sizes the big picture to half the screen width minus 2 px, e.g. a 1080 px wide screen
		// gives 538 px.
		params.height = ScreenUtil.getScreenWidth(mContext)/2-2;

		setOnClickListener(this);
	}
	
	@Override
	public void setCardContent(CardContent.Card card, int index, ViewGroup viewGroup) {
		// A null card or h5Ad returns early: the old content stays and no scan event is sent.
		if (card == null || card.h5Ad == null) {
			return;
		}
		mCard = card;
		setValue();
		analyticsScanedBaiDuLads(getCardRefer(), index, mCard.h5Ad.adid, mCard.h5Ad.desc, "", "");
	}
	
	private void setValue(){
		ImageLoaderUtil.loadImage(mCard.h5Ad.bigImg,mWapPicIv);
		ImageLoaderUtil.loadImage(mCard.h5Ad.userImg,mSmallWapIv);
		mWapTagTv.setText(mCard.h5Ad.tag);
		mWapTitleTv.setText(mCard.h5Ad.userName);
		mWapDesTv.setText(mCard.h5Ad.desc);
		mPraiseTv.setText(mCard.h5Ad.upvotedNum);
	}

	@Override
	public void onClick(View view) {
		if (null != mCard && mCard.h5Ad != null) {
			// A live target posts MSG_TYPE_CHANGE_TAG with TAB_LIVE to the main handler instead of opening
			// a page; nothing happens if no handler is set.
			if (StringUtil.isNotNull(mCard.h5Ad.targetTab) && "live".equals(mCard.h5Ad.targetTab)){
				if (null != WaquApplication.getInstance().getMainMessageHandler()) {
					Message msg = new Message();
					msg.what = MainTabActivity.MSG_TYPE_CHANGE_TAG;
					msg.arg1 = MainTabActivity.TAB_LIVE;
					WaquApplication.getInstance().getMainMessageHandler().sendMessage(msg);
				}
			} else if (StringUtil.isNotNull(mCard.h5Ad.h5Url)){
				com.belvilor.android.framework.store.model.Message message = new com.belvilor.android.framework.store.model.Message();
				message.url = mCard.h5Ad.h5Url;
				message.refer = StringUtil.isNull(mCard.h5Ad.refer) ? "" : mCard.h5Ad.refer;
				message.source = getCardRefer();
                CommonWebviewActivity.invoke(mContext, message);
			}
			// Sent even when neither branch above acted, such as a non-live target with no URL.
			Analytics.getInstance().event("adcli", "refer:" + getCardRefer(),
					"adid:" + mCard.h5Ad.adid);
		}
	}

}
