/*
 * Shows one live stream inside a two-up row: a square cover, the title or anchor nickname, the
 * anchor's city and the online count. It also records an analytics row each time it is bound.
 * setData drives both the display and the analytics call, so binding the same view again writes
 * another event. The view sets no click handling of its own.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public class CardLiveNewStarItemView extends RelativeLayout {
	private View mRootView;
	private TextView mLiveState;
	private ImageView mLiveCover;
	private TextView mLiveName;
	private TextView mLiveCity;
	private TextView mLiveOnline;

	public CardLiveNewStarItemView(Context context) {
		super(context);
		mRootView = inflate(getContext(), R.layout.card_live_new_star_item_view, this);
		initView();
	}

	public CardLiveNewStarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootView = inflate(getContext(), R.layout.card_live_new_star_item_view, this);
		initView();
	}

	public CardLiveNewStarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mRootView = inflate(getContext(), R.layout.card_live_new_star_item_view, this);
		initView();
	}

	private void initView() {
		mLiveState = (TextView) mRootView.findViewById(R.id.live_state);
		mLiveCover = (ImageView) mRootView.findViewById(R.id.live_cover);
		mLiveName = (TextView) mRootView.findViewById(R.id.live_name);
		mLiveCity = (TextView) mRootView.findViewById(R.id.live_city);
		mLiveOnline = (TextView) mRootView.findViewById(R.id.live_online);
		// The cover is made square using the width declared in the layout, read before any
		// measurement pass.
		int width = mLiveCover.getLayoutParams().width;
		mLiveCover.getLayoutParams().height = width;
	}

	public void setData(Live live,String refer,int pos){
		if(live!=null){
			analyticsScanedLives(live,refer,pos);
			// The status label is hidden on every bind, whatever liveStatus holds.
			mLiveState.setVisibility(GONE);
			if(live.anchor!=null){
				// The live title wins, and the anchor nickname is used only when the title is
				// empty. Title and city are set only when an anchor is present.
				if (StringUtil.isNotNull(live.name)) {
					mLiveName.setText(live.name);
				} else {
					if (StringUtil.isNotNull(live.anchor.nickName)) {
						mLiveName.setText(live.anchor.nickName);
					} else {
						mLiveName.setText(live.anchor.nickName);
					}
				}
				// A fixed placeholder city is shown when the anchor has none.
				mLiveCity.setText(StringUtil.isNotNull(live.anchor.city)?live.anchor.city:"火星");

			}
			// For example, onlineCount 42 renders as "42人".
			mLiveOnline.setText(String.format("%1$s人", live.onlineCount));
			// The thumbnail is preferred over the full image. With neither, the cover keeps
			// whatever was loaded before.
			if (StringUtil.isNotNull(live.thumbnailUrl)) {
				ImageLoaderUtil.loadImage(live.thumbnailUrl, mLiveCover);
			} else {
				if (StringUtil.isNotNull(live.imageUrl)) {
					ImageLoaderUtil.loadImage(live.imageUrl, mLiveCover);
				}
			}
		}
	}
	
	/**
	 * 发起直播列表扫描数据上报
	 */
	protected void analyticsScanedLives(Live live, String refer, int position) {
		if(live == null) {
			return;
		}
		// The event is keyed by the stream id and the Live object's hashCode, tagged with refer.
		// The uid prefers the anchor's uid and falls back to the live's own.
		LPLiveEvent liveEvent = new LPLiveEvent(live.lsid, live.hashCode(), refer);
		liveEvent.position = position;
		liveEvent.uid = live.anchor != null ? live.anchor.uid : live.uid;
		liveEvent.ctag = live.ctag;
		liveEvent.liveStatus = live.liveStatus;
		// The cast requires the view to sit in a BaseActivity. The referral sequence ties the
		// event to that screen's visit.
		liveEvent.rseq = ((BaseActivity) getContext()).getReferSeq();
		DaoManager.getDao(LpLiveEventDao.class).save(liveEvent);
	}
	
	
}
