/*
 * Lays out up to two live streams side by side as square halves of the screen, and decides on each
 * tap whether to open a stream as a viewer or resume the user's own broadcast. setCardContent
 * pushes each live into an item view, which also logs its impression. onClick then reads the same
 * mCard.lives list by index. When the tapped live belongs to the signed-in account, the card
 * fetches live info asynchronously and reopens it as host only if it is still running and was
 * alive within the hour. Otherwise it goes through the login check and opens the live as a viewer.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;

public class CardLiveNewStarView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private int mPosition;
	private CardLiveNewStarItemView mFirstLiveView, mSecondLiveView;

	public CardLiveNewStarView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardLiveNewStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardLiveNewStarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		// mCard is replaced even by null, so a later tap reads whatever was bound last. An empty
		// lives list leaves the item views showing their previous data.
		mCard = card;
		mPosition = position;
		if (card != null && !CommonUtil.isEmpty(card.lives)) {
			if (card.lives.size() > 1) {
				// Both items receive the card's list position rather than 0 or 1, so their
				// analytics events share it.
				mFirstLiveView.setData(card.lives.get(0),getCardRefer(),position);
				mSecondLiveView.setVisibility(VISIBLE);
				mSecondLiveView.setData(card.lives.get(1),getCardRefer(),position);
			}else{
				mFirstLiveView.setData(card.lives.get(0),getCardRefer(),position);
				// INVISIBLE rather than GONE keeps the empty half's space, so a lone first item
				// stays at half width instead of shifting.
				mSecondLiveView.setVisibility(INVISIBLE);
			}
		}
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.card_live_new_star_view, this);
		mFirstLiveView = (CardLiveNewStarItemView) findViewById(R.id.live_first_view);
		mSecondLiveView = (CardLiveNewStarItemView) findViewById(R.id.live_second_view);
		// Each item's side is half the screen width minus 4dp, and its height is set equal to its
		// width so both items are square.
		int width = ScreenUtil.getScreenWidth(mContext)/2 - ScreenUtil.dip2px(mContext, 4);
		LayoutParams firstLayoutParams = (LayoutParams) mFirstLiveView.getLayoutParams();
		LayoutParams secondLayoutParams = (LayoutParams) mSecondLiveView.getLayoutParams();
		mFirstLiveView.getLayoutParams().width = width;
		firstLayoutParams.height = width;
		mSecondLiveView.getLayoutParams().width = width;
		secondLayoutParams.height = width;
		mFirstLiveView.setOnClickListener(this);
		mSecondLiveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mFirstLiveView){
			// The first and second item map to indexes 0 and 1. These checks stop taps on slots
			// whose live is missing.
			if(!CommonUtil.isEmpty(mCard.lives) && mCard.lives.get(0)!=null){
				startAvLive(0);
			}
		}else if( v == mSecondLiveView ){
			if(!CommonUtil.isEmpty(mCard.lives) && mCard.lives.size()>1 && mCard.lives.get(1)!= null){
				startAvLive(1);
			}
		}
	}

	private void startAvLive(int pos){
		UserInfo userInfo = null;
		try {
			// A failing session lookup is only logged: userInfo stays null and the tap takes the
			// viewer path.
			userInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
		// Resuming applies only to a full account, not a sid user, whose uid equals the tapped
		// live's uid. An empty live uid never matches.
		if (userInfo != null && !userInfo.isSidUser() && StringUtil.isNotNull(mCard.lives.get(pos).uid)
				&& userInfo.uid.equals(mCard.lives.get(pos).uid)) {
			reStartAvLive(mCard.lives.get(pos).lsid);
		} else {
			// Viewers must pass the login check first. The false argument opens the live room as
			// an audience member.
			boolean checkPass = LiveUtil.checkLoginDialog(mContext, getCardRefer());
			if (checkPass) {
				AvLiveActivity.invoke(mContext, false, mCard.lives.get(pos), getCardRefer(), mPosition);
			}
		}
	}

	/**
	 * 重新开始直播
	 */
	private void reStartAvLive(String lsid) {
		// Without a login nothing happens, not even a toast.
		if (!Session.getInstance().isLogined()) {
			return;
		}
		try {
			final UserInfo userInfo = Session.getInstance().getUserInfo();
			if (userInfo != null && !StringUtil.isNull(lsid)) {
				LiveInfoTask task = new LiveInfoTask(mContext, lsid, false, new LiveInfoTask.LiveInfoListener() {

					@Override
					public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {
						// The response is acted on only if its live still belongs to this user.
						if (normalContent.live != null && userInfo.uid.equals(normalContent.live.uid)) {
							// Any status other than 100 produces the ended toast. Status 100
							// continues to the time check.
							if (normalContent.live.liveStatus != 100) {
								CommonUtil.showToast(mContext, "您已结束该直播", Toast.LENGTH_LONG);
							} else {
								long currentTime = System.currentTimeMillis();
								// This subtracts lastAliveTime from the current time, so only a
								// live last alive within the one-hour limit (3,600,000 ms) is
								// reopened.
								if ((currentTime - normalContent.live.lastAliveTime) <= (1 * 60 * 60 * 1000)) {
									// The lsid is stored in preferences for this user before the
									// live screen opens as host (true). A live older than one hour
									// falls through with no message.
									PrefsUtil.setLiveLsid(userInfo, "live_lsid", normalContent.live.lsid);
									AvLiveActivity.invoke(mContext, true, normalContent.live, getCardRefer(), mPosition);
								}
							}
						}
					}

					@Override
					public void onGetLiveInfoFail() {
						// Failure shows a retry toast and changes no state.
						CommonUtil.showToast(mContext, "获取直播信息失败，请稍后重试", Toast.LENGTH_LONG);
					}

				});
				task.start(LiveUserInfoContent.class);
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}
}
