/*
 * Builds a live-stream anchor card from a Live: the constructor inflates a layout, binds its views
 * and fills in the anchor's avatar, nickname and formatted room number straight away. getView logs
 * a viewed-live analytics event and hands the view to the caller. A tap on the card opens the
 * anchor's personal center, passing the same refer.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class CardIncludeLiveUserView extends AbsCardIncludePlVideo implements View.OnClickListener {

	private Live mLive;
	private int mPosition;
	private String mRefer;

	private CircleImageView mUserPicIv;
	private TextView mUserNameTv;
	private TextView mUserStatusTv;
	private TextView mLiveRoomNumTv;
	private String mWaquFormat;
	private View mContentView;

	public CardIncludeLiveUserView(Context context, Live live,String refer, int postion) {
		mLive = live;
		mContext = context;

		mRefer = refer;
		mPosition = postion;

		// The room-number format string is read once here. setValue later fills it with the
		// anchor's roomId.
		mWaquFormat = mContext.getString(R.string.waqu_number);

		// The layout is inflated without a parent. The caller attaches it after obtaining it from
		// getView.
		mContentView = LayoutInflater.from(context).inflate(R.layout.list_item_card_live_user, null);
		initView();
		setValue();
	}

	private void initView() {
		mUserPicIv = (CircleImageView) mContentView.findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView) mContentView.findViewById(R.id.tv_user_name);
		mUserStatusTv = (TextView) mContentView.findViewById(R.id.tv_user_status);
		mLiveRoomNumTv = (TextView) mContentView.findViewById(R.id.tv_room_num);

		// The listener is set only on the root view. onClick compares against it.
		mContentView.setOnClickListener(this);
	}

	private void setValue() {
		// If the live or its anchor is null, the views keep their layout defaults.
		if (mLive != null && mLive.anchor != null) {
			ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mUserPicIv);

			mUserNameTv.setText(mLive.anchor.nickName);
			mLiveRoomNumTv.setText(String.format(mWaquFormat, mLive.anchor.roomId));
		}
	}

	/**
	 * The analytics call runs on every invocation, so each call to getView records one more
	 * viewed-live event.
	 */
	public View getView() {
		analyticsScanedLives(mLive, mRefer, mPosition);
		return mContentView;
	}

	@Override
	public void onClick(View v) {
		if (mLive != null && v == mContentView) {
			PersonalCenterActivity.invoke(mContext, mLive.anchor, mRefer);
		}
	}
}
