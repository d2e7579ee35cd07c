/*
 * Renders one user message as a card: either a comment reply, for action "opinion_r", showing the
 * replier, the reply, the quoted parent chain and a link to its source, or a notice showing a
 * fixed avatar, a title and content. setCardContent keeps the message for onClick, and updateValue
 * hides every optional view before showing the ones this message type needs, so a recycled card
 * shows nothing left over. Tapping the source link opens a video only for sType "video"; tapping
 * elsewhere acts on the message action, and exceptions there are logged.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.UserMsgContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.UserBillActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 用户消息卡片
 */
public class CardUserMsgView extends AbstractCard<UserMsgContent.UserMsg> implements View.OnClickListener{

	private CircleImageView mUserPic;
	private TextView mReplyUserName,mReplyTime,mReplyContent,mCommentContent,mSourceFrom;
	private ImageView mOriginalFlag;
	/**
	 * Read by onClick; stays null until a message has been bound.
	 */
	private UserMsgContent.UserMsg mUserMsg;

	public CardUserMsgView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardUserMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardUserMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_user_msg, this);
		mUserPic = (CircleImageView)findViewById(R.id.cir_comment_avatar);
		mReplyUserName = (TextView)findViewById(R.id.tv_replay_user_name);
		mOriginalFlag = (ImageView)findViewById(R.id.img_original_author);
		mReplyTime = (TextView)findViewById(R.id.tv_reply_create_time);
		mReplyContent = (TextView)findViewById(R.id.tv_reply_content);
		mCommentContent = (TextView)findViewById(R.id.tv_origin_comment);
		mSourceFrom = (TextView)findViewById(R.id.tv_msg_source);
		mSourceFrom.setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(UserMsgContent.UserMsg userMsg, int index, ViewGroup viewGroup) {
		if (userMsg == null) {
			return;
		}
		mUserMsg = userMsg;
		updateValue(userMsg);
	}

	private void updateValue(UserMsgContent.UserMsg userMsg){
		// Hides everything first; each branch below turns on only its own views, while the time is
		// set for every message.
		mUserPic.setVisibility(View.GONE);
		mReplyContent.setVisibility(View.GONE);
		mReplyUserName.setVisibility(View.GONE);
		mSourceFrom.setVisibility(View.GONE);
		mCommentContent.setVisibility(View.GONE);
		mOriginalFlag.setVisibility(View.GONE);
		if("opinion_r".equals(userMsg.action)){
			setCommentValue(userMsg);
		}else{
			mUserPic.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(R.drawable.ic_feedback_vatar_app, mUserPic);
			mReplyContent.setVisibility(View.VISIBLE);
			mReplyUserName.setVisibility(View.VISIBLE);
			// With clickText the two are joined and parsed as HTML, e.g. content "See " and
			// clickText "here" give "See " followed by "here" in blue; without clickText the
			// content is set as plain text.
			if(StringUtil.isNull(userMsg.clickText)){
				mReplyContent.setText(userMsg.content);
			}else{
				mReplyContent.setText(Html.fromHtml(userMsg.content + "<font color='#0099ff'>" +
						userMsg.clickText+ "</font>"));
			}
			// An empty title falls back to a fixed default sender name.
			mReplyUserName.setText(StringUtil.isNull(userMsg.title) ? "蛙趣小助手" : userMsg.title);
		}
		mReplyTime.setText(userMsg.created);
	}

	/**
	 * Without memberComment only the time stays visible; the reply row needs its comment, and the
	 * source link appears whenever memberComment exists.
	 */
	private void setCommentValue(UserMsgContent.UserMsg noticeMsg){
		if(noticeMsg.memberComment != null) {
			Comment replayComment = noticeMsg.memberComment.comment;
			if(replayComment != null){
				mUserPic.setVisibility(View.VISIBLE);
				mReplyContent.setVisibility(View.VISIBLE);
				mReplyUserName.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(replayComment.pic, mUserPic, R.drawable.topic_default);
				mReplyUserName.setText(replayComment.nickName);
				mReplyContent.setText(replayComment.content);
			}

			if(!CommonUtil.isEmpty(noticeMsg.memberComment.parents)){
				StringBuilder sb = new StringBuilder();
				// Each parent adds a black "//@nick:" then its text, e.g. parents A "hi" and B
				// "ok" render as "//@A:hi//@B:ok".
				for (Comment parent : noticeMsg.memberComment.parents) {
					sb.append("<font color=#000000>");
					sb.append("//@");
					sb.append(parent.nickName);
					sb.append(":");
					sb.append("</font>");
					sb.append(parent.content);
				}
				mCommentContent.setVisibility(View.VISIBLE);
				mCommentContent.setText(Html.fromHtml(sb.toString()));
			}
			mSourceFrom.setVisibility(View.VISIBLE);
			mSourceFrom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_gray, 0);
			// The prefix shows the source as a video when sType is "video" and as a playlist for
			// any other type.
			mSourceFrom.setText( ("video".equals(noticeMsg.sType) ? "原视频: ":"原趣单: ") + noticeMsg.sTitle);
		}
	}

	@Override
	public void onClick(View view) {
		// For a source that is not a video the tap does nothing.
		if(view == mSourceFrom) {
			if(mUserMsg != null && "video".equals(mUserMsg.sType))
				PlayActivity.invoke(mContext, mUserMsg.sId, "", mRefer, false);
		} else {
			// If no message was bound, mUserMsg is null, and the exception from reading it is
			// caught and logged here.
			try {
				if("diamond".equals(mUserMsg.action)) {
					if(StringUtil.isNotNull(mUserMsg.cid)) {
						LiveDiamondIncomeActivity.invoke(mContext, mUserMsg.cid, getCardRefer());
					}
				} else if("userCheck".equals(mUserMsg.action)) {
					UserInfo user = Session.getInstance().getCurUserInfo();
					// Opens the personal centre only for a logged-in user whose isSidUser is
					// false.
					if (user != null && !user.isSidUser()) {
						PersonalCenterActivity.invoke(mContext, user.uid, getCardRefer());
					}
				} else if("redirect".equals(mUserMsg.action)) {
					// For a redirect the message cid is used as the page URL and its title as the
					// page title.
					Message message = new Message();
					message.title = mUserMsg.title;
					message.url = mUserMsg.cid;
					message.refer = getCardRefer();
					message.source = getCardRefer();
					CommonWebviewActivity.invoke(mContext, message);
				} else if("userIncome".equals(mUserMsg.action)) {
					UserBillActivity.invoke(mContext, getCardRefer(), UserBillActivity.TYPE_INCOME);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			
		}
	}
}
