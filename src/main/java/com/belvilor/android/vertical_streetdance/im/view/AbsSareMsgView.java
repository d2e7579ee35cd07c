/*
 * Base card for shared web-page messages: setMsgValue fills the avatar and the link preview
 * (title, description, picture) from the message's chatWeb data. A long-press popup on the preview
 * offers delete. Tapping the preview opens the page in CommonWebviewActivity, while avatar taps
 * still go to the parent's handler.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImShareInfo;
import com.belvilor.android.vertical_streetdance.im.widget.PopupList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsSareMsgView extends AbsChatMsgView implements View.OnClickListener {

	public TextView mShareTitleTv;
	public TextView mShareContentTv;
	public RoundedImageView mShareIv;
	public LinearLayout mShareContentlayout;
	public ImShareInfo shareInfo;

	public AbsSareMsgView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer, adapter);
	}

	public AbsSareMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsSareMsgView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Does nothing without a message or its IM user info; the time header is set first through
	 * setSendTime, so mPosition and mAdapter must be current.
	 */
	public void setMsgValue() {
		if (mChatMsgInfo != null) {
			ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
			if (imExtUserInfo != null) {
				setSendTime();
				// Falls back to the default avatar drawable when the message carries no sender
				// info.
				if (imExtUserInfo.getFromUser() != null) {
					ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv, R.drawable.ic_me_user);
				} else {
					ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
				}

				// The preview views are left unchanged when chatWeb is null.
				ImShareInfo shareInfo = imExtUserInfo.chatWeb;
				if (shareInfo != null) {
					mShareTitleTv.setText(shareInfo.title);
					mShareContentTv.setText(shareInfo.desc);
					ImageLoaderUtil.loadImage(shareInfo.pic, mShareIv);
				}
			}
		}
	}

	/**
	 * Single-item menu on the preview layout, so index 0 deletes the message at mPosition.
	 */
	protected void initPopup() {
		PopupList popupList = new PopupList();
		List<String> popupMenuItemList = new ArrayList<String>();
		popupMenuItemList.add("删除");

		popupList.init(mContext, mShareContentlayout, popupMenuItemList, new PopupList.OnPopupListClickListener() {
			@Override
			public void onPopupListClick(View contextView, int contextPosition, int position) {
				if (mAdapter != null && mAdapter.mChatMsgLongClickListener != null) {
					if (position == 0) {
						mAdapter.mChatMsgLongClickListener.onDeleteMsg(mPosition);
					}
				}
			}
		});

		ImageView v = new ImageView(mContext);
		v.setImageResource(R.drawable.popuplist_arrow);
		popupList.setIndicatorView(v);
		popupList.setIndicatorSize(ScreenUtil.dip2px(mContext, 16), ScreenUtil.dip2px(mContext, 8));
	}

	@Override
	public void onClick(View view) {
		// The parent handles avatar taps first; a tap on the preview then builds a Message with
		// the shared title and webUrl and opens it in the web view activity.
		super.onClick(view);
		if (view == mShareContentlayout &&
                mChatMsgInfo.getIMUserInfo() != null && mChatMsgInfo.getIMUserInfo().chatWeb != null) {
			ImShareInfo shareInfo = mChatMsgInfo.getIMUserInfo().chatWeb;
			Message msg = new Message();
			msg.title = shareInfo.title;
			msg.url = shareInfo.webUrl;
			CommonWebviewActivity.invoke(mContext, msg);
		}
	}

}
