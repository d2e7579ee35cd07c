/*
 * Builds the card list for the follow, fans and diamond-bill screens, choosing the card class for
 * each row from the refer string given to the constructor. getItemCardType maps the refer, and for
 * "follow" each item's ct value, to one of four view types, and onCreateItemCard creates the
 * matching card. The showDelBtn and showWaCoin flags are set by the owning screen and are kept on
 * the adapter, which is passed to three of the four card types.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.live.content.AnchorContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.CardLiveAttendView;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.CardLiveDiamondView;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.CardLiveFanView;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.CardLiveLabelView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class LiveFansAdapter extends AbsCardAdapter<AnchorContent.AnchorCard> {

	public static final int VIEW_TYPE_FANS = 0; //粉丝类型
	public static final int VIEW_TYPE_ATTEND = 1; //关注类型
	public static final int VIEW_TYPE_LABEL = 2;
	public static final int VIEW_TYPE_DIAMOND = 3;
	
	/**
	 * Must equal the number of VIEW_TYPE constants, 0 to 3, because it is reported as the card
	 * type count.
	 */
	public static final int VIEW_TYPE_COUNT = 4;
	
	public boolean showDelBtn;
	public boolean showWaCoin;
	
	public LiveFansAdapter(Context context, String refer){
		super(context, refer);
	}
	
	@Override
	public int getCardTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int pos) {
		// An empty list, the "fans" refer and any unknown refer all fall back to the fans card.
		int viewType = VIEW_TYPE_FANS;
		if(!CommonUtil.isEmpty(mList)){
			if("follow".equals(mRefer)){
				AnchorContent.AnchorCard anchorCard = mList.get(pos);
				// On the follow list, an item whose ct is "r" is drawn as a label row; every other
				// item is drawn as a followed anchor.
				if(anchorCard.ct.equals("r")){
					viewType = VIEW_TYPE_LABEL;
				}else{
					viewType = VIEW_TYPE_ATTEND;
				}
			}else if("fans".equals(mRefer)){
				// 粉丝列表使用默认类型
			}else if("wadiamond_bill".equals(mRefer)){
				viewType = VIEW_TYPE_DIAMOND;					
			}
		} 
		return viewType;
	}

	public void setShowDelBtn(boolean showDelBtn){
		this.showDelBtn = showDelBtn;
	}
	
	public void setShowWaCoin(boolean showWaCoin) {
		this.showWaCoin = showWaCoin;
	}
	
	@Override
	public AbstractCard<AnchorContent.AnchorCard> onCreateItemCard(ViewGroup viewGroup, int pos, int viewType) {
		AbstractCard<AnchorContent.AnchorCard> card;
		switch (viewType) {
			case VIEW_TYPE_ATTEND:
				// The label card is the only one built without a reference to this adapter.
				card = new CardLiveAttendView(mContext, mRefer,this);
				break;
			case VIEW_TYPE_LABEL:
				card = new CardLiveLabelView(mContext, mRefer);
				break;
			case VIEW_TYPE_DIAMOND:
				card = new CardLiveDiamondView(mContext, mRefer,this);
				break;
			default:
				card = new CardLiveFanView(mContext, mRefer,this);
				break;
		}
		return card;
	}

}
