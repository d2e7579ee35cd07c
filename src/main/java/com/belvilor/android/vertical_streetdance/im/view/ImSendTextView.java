/*
 * Binds an outgoing text message to the right-hand chat bubble. The constructor finds every view
 * and assigns the base-class fields before it calls initPopup and setAvatarOnClickListener, then
 * listens for taps on the failure icon. setCardContent stores the row position and message,
 * renders the text through EmojiUtil, shows the spinner or the failure icon from the send status
 * and loads the sender's avatar. onClick turns a tap on the failure icon into onSendFailMsg on the
 * adapter's listener, using the stored position.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.utils.EmojiUtil;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 发出去的文字聊天消息: the bubble on the right, with the sending state; tapping the failure icon
 * sends the message again.
 */
public class ImSendTextView extends AbsImTextView {

	private ProgressBar mStatusPb;
	private ImageView mMsgStatusIv;

	public ImSendTextView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer, adapter);
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_right, this);
		mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
		mChatcontentTv = (TextView) findViewById(R.id.tv_msg_content);
		mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
		mStatusPb = (ProgressBar) findViewById(R.id.pb_status);
		mMsgStatusIv = (ImageView) findViewById(R.id.iv_msg_status);
		initPopup();
		setAvatarOnClickListener();
		mMsgStatusIv.setOnClickListener(this);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
		if (chatMsgInfo == null) {
			return;
		}
		// Position and message are stored before the type check, so onClick reports the current
		// row even when the element is not text.
		mPosition = position;
		mChatMsgInfo = chatMsgInfo;
		TIMElem elem = chatMsgInfo.getElem();
		// Only a text element is drawn; for any other element, or none, the row keeps whatever it
		// showed before.
		if (elem != null && elem.getType() == TIMElemType.Text) {
			setSendTime();
			mChatcontentTv.setText(EmojiUtil.getInstace().getSpannableString(mContext, ((TIMTextElem) elem).getText()));
			TIMMessageStatus status = chatMsgInfo.getStatus();
			// At most one indicator shows: the spinner for Sending, the icon for SendFail, and
			// both are hidden for any other status.
			mStatusPb.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
			mMsgStatusIv.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
			ImExtUserInfo imExtUserInfo = chatMsgInfo.getIMUserInfo();
			// Without extended user info the default avatar drawable is loaded; otherwise the
			// sender's picture address is loaded, with the same drawable passed alongside.
			if (imExtUserInfo != null) {
				ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv, R.drawable.ic_me_user);
			} else {
				ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick always runs first; the retry is reported only when the failure icon was
		// tapped and the adapter has a listener set.
		if (v == mMsgStatusIv && mAdapter.mFailMsgClickListener != null) {
			mAdapter.mFailMsgClickListener.onSendFailMsg(mPosition);
		}
	}
}
