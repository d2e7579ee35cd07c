/*
 * A bottom input panel for a live room that sends three kinds of output: plain group chat text,
 * paid voice gifts and guardian notices. Text goes from the EditText through sendMsg and
 * sendMsgContent into a lazily created group conversation. Voice recording runs through the
 * sending view's listener, then donateVoiceGift, then sendVoiceContent, with the local diamond
 * balance taken first and given back on failure. Notices go through sendNoticeMsg as an HTTP POST,
 * limited by a shared countdown. The host Context must be an AvLiveActivity, and setLiveInfo must
 * be called before any path that reads mLive.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.ImVoiceContent;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.im.model.ChatEffect;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.task.VoiceTask;
import com.belvilor.android.vertical_streetdance.im.view.ImVoiceSendingView;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.VoiceGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.io.UnsupportedEncodingException;

/**
 * 直播聊天输入框布局
 */
public class LiveChatInputView extends AbsBaseLiveView implements View.OnClickListener {

	/**
	 * Clickable container for the input row; replyComment and the voice toggle force it visible.
	 */
	private RelativeLayout mBottomMsgLayout;
	
	private EditText mMsgContentET;
	
	private TextView mSendBtn;
	
	//语音相关
	private ImageButton mVoiceEntranceBtn;
	private RelativeLayout mVoiceLayout;
	private ImVoiceSendingView mVoiceSendView;
	private VoiceGift mVoiceGift;
	/**
	 * Tracks whether the voice panel is meant to be open; hideVoiceView only closes the whole view
	 * when this is false.
	 */
	private boolean mIsVoiceVisible;
	/**
	 * Read once from the session at construction; the voice flow changes its payWadiamond directly
	 * as a local copy of the balance.
	 */
	private UserInfo mUserInfo;
	
	//守护公告相关
	private LinearLayout mNoticeLayout;
	private ImageButton mNoticeSwitchBtn;
	private TextView mCountDownTv;
	private Live mLive;
	private CountDownTimer mCountDownTimer;
	/**
	 * Starts true so the first notice can be sent; sendNoticeMsg sets it to false and the timer's
	 * onFinish sets it back to true.
	 */
	private boolean mCountDownFinish = true;
	
	private AvLiveActivity mLiveActivity;
	
	private String mReplyPrefix;
	private String mChatRoomId;
	/**
	 * Cached group conversation for mChatRoomId, created on first send; setChatRoomId clears it so
	 * the next send looks up the new room.
	 */
	private TIMConversation mConversation;
	private ChatEffect mChatEffect;
	private Badge mBadge;

	/**
	 * All three constructors do the same setup: they cast the Context to AvLiveActivity, which
	 * throws if the host is another activity, then inflate the layout, bind views and hide the
	 * voice entrance for the room's creator.
	 */
	public LiveChatInputView(Context context) {
		super(context);
		mLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_im_input_view, this);
		mBottomMsgLayout = (RelativeLayout)findViewById(R.id.rlayout_send_msg_area);
		mMsgContentET = (EditText)findViewById(R.id.et_hall_msg);
		mSendBtn = (TextView)findViewById(R.id.tv_send_msg);
		mVoiceEntranceBtn = (ImageButton)findViewById(R.id.imgbtn_voice);
		mVoiceLayout = (RelativeLayout)findViewById(R.id.llayout_voice);
		mVoiceSendView = (ImVoiceSendingView)findViewById(R.id.v_sending_voice);
		mNoticeLayout = (LinearLayout) findViewById(R.id.llayout_sv_notice);
		mNoticeSwitchBtn = (ImageButton) findViewById(R.id.img_notice_switch);
		mCountDownTv = (TextView) findViewById(R.id.tv_count_down);
		setListeners();
		hideWaquShow(true);
		mUserInfo = Session.getInstance().getCurUserInfo();
		if(mUserInfo != null && mUserInfo.isLiveCreater) {
			mVoiceEntranceBtn.setVisibility(View.GONE);
		}
	}
	
	public LiveChatInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_im_input_view, this);
		mBottomMsgLayout = (RelativeLayout)findViewById(R.id.rlayout_send_msg_area);
		mMsgContentET = (EditText)findViewById(R.id.et_hall_msg);
		mSendBtn = (TextView)findViewById(R.id.tv_send_msg);
		mVoiceEntranceBtn = (ImageButton)findViewById(R.id.imgbtn_voice);
		mVoiceLayout = (RelativeLayout)findViewById(R.id.llayout_voice);
		mVoiceSendView = (ImVoiceSendingView)findViewById(R.id.v_sending_voice);
		mNoticeLayout = (LinearLayout) findViewById(R.id.llayout_sv_notice);
		mNoticeSwitchBtn = (ImageButton) findViewById(R.id.img_notice_switch);
		mCountDownTv = (TextView) findViewById(R.id.tv_count_down);
		setListeners();
		hideWaquShow(true);
		mUserInfo = Session.getInstance().getCurUserInfo();
		if(mUserInfo != null && mUserInfo.isLiveCreater) {
			mVoiceEntranceBtn.setVisibility(View.GONE);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveChatInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_im_input_view, this);
		mBottomMsgLayout = (RelativeLayout)findViewById(R.id.rlayout_send_msg_area);
		mMsgContentET = (EditText)findViewById(R.id.et_hall_msg);
		mSendBtn = (TextView)findViewById(R.id.tv_send_msg);
		mVoiceEntranceBtn = (ImageButton)findViewById(R.id.imgbtn_voice);
		mVoiceLayout = (RelativeLayout)findViewById(R.id.llayout_voice);
		mVoiceSendView = (ImVoiceSendingView)findViewById(R.id.v_sending_voice);
		mNoticeLayout = (LinearLayout) findViewById(R.id.llayout_sv_notice);
		mNoticeSwitchBtn = (ImageButton) findViewById(R.id.img_notice_switch);
		mCountDownTv = (TextView) findViewById(R.id.tv_count_down);
		setListeners();
		hideWaquShow(true);
		mUserInfo = Session.getInstance().getCurUserInfo();
		if(mUserInfo != null && mUserInfo.isLiveCreater) {//主播本人不显示语音礼物入口
			mVoiceEntranceBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wires the click targets to onClick and adds a touch guard, a text watcher and the voice
	 * recording callbacks.
	 */
	private void setListeners() {
		findViewById(R.id.v_empty).setOnClickListener(this);
		mBottomMsgLayout.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mVoiceEntranceBtn.setOnClickListener(this);
		mNoticeSwitchBtn.setOnClickListener(this);
		mMsgContentET.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on finger-up. For a forbidden user it wipes the input, hides the
				// keyboard and returns true to consume the tap so the field never gains focus;
				// otherwise it returns false and normal EditText handling goes on.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					mIsVoiceVisible = false;
		    		mVoiceLayout.setVisibility(View.GONE);
		    		if (mLiveActivity.isForbidden(false)) {
		    			mMsgContentET.clearFocus();
		    			mMsgContentET.setText("");
		    			hideLiveSoftInput();
		    			return true;
		    		}
		    	}
				return false;
			}
		});
		mMsgContentET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { }
			@Override
			public void afterTextChanged(Editable edt) {
				// The send button turns blue only when there is text, for example "a" gives blue
				// and "" gives gray.
				mSendBtn.setTextColor(getResources().getColor(edt.length() > 0 ? R.color.blue_normal : R.color.text_color_gray));
				if (edt.length() == 0) {
					mReplyPrefix = "";
				}
			}
		});
		mVoiceSendView.setVoiceMsgListener(new ImVoiceSendingView.VoiceMsgListener() {
			@Override
			public boolean canRecording() {
				// Refuses recording when loginAndBindPhone returns true or the user is forbidden,
				// and again when the price can't be checked or the balance is too low, which opens
				// recharge instead.
				if (LiveUtil.loginAndBindPhone((Activity) LiveChatInputView.this.getContext(), 0, mLiveActivity.getRefer(), mLive, getResources().getString(R.string.login_tip_commmon), "", "live_inside") || mLiveActivity.isForbidden(false)) {
					return false;
				}
				if (mUserInfo == null || mVoiceGift == null
						|| mUserInfo.payWadiamond < mVoiceGift.wadiamond) {
					rechargeWaDiamond();
					return false;
				}
				return true;
			}

			@Override
			public void sendVoiceMsg(long second, TIMMessage timMessage) {
				if (timMessage != null) {
					//减总面额
					mUserInfo.payWadiamond -= mVoiceGift.wadiamond;
					donateVoiceGift(second, timMessage);
				}
				LogUtil.d("11111111-----结束录音并发送录音");
			}
		});
	}
	
	@Override
	public void showView() {
		// Closes the voice panel before showing so the view always opens in keyboard mode.
		mVoiceLayout.setVisibility(GONE);
		super.showView();
		mMsgContentET.requestFocus();
		showInputSoft(mMsgContentET);
	}
	
	@Override
	public boolean canRemoved() {
		// Before removal it restores the hall's IM entrance and collapses the voice panel, then
		// defers to the superclass's decision.
		LiveHallShowFragment liveHallShowFragment = mAvLiveActivity.getLiveHallFragment();
		if (liveHallShowFragment != null) {
			liveHallShowFragment.showImEntrance();
		}
		mIsVoiceVisible = false;
		mVoiceLayout.setVisibility(View.GONE);
		return super.canRemoved();
	}
	
	@Override
	public void hideView() {
		mIsVoiceVisible = false;
		// Waits 100 ms, then hides the keyboard before the superclass hides the view.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ShortcutsUtil.hideSoftInput(mAvLiveActivity, mMsgContentET);
				LiveChatInputView.super.hideView();
			}
		}, 100);
	}

	//设置直播间信息
	public void setLiveInfo(Live live, VoiceGift voiceGift) {
		mLive = live;
		mVoiceGift = voiceGift;
		// The entrance shows only when a gift is configured and the user is not the creator. A
		// null gift hides it, which also stops canRecording from passing.
		if (voiceGift != null && (mUserInfo == null || !mUserInfo.isLiveCreater)) {
			mVoiceEntranceBtn.setVisibility(View.VISIBLE);
			mVoiceSendView.setVoiceGiftInfo(voiceGift);
		} else {
			mVoiceEntranceBtn.setVisibility(View.GONE);
		}
	}
	
	public void setChatRoomId(String roomId) {
		mChatRoomId = roomId;
		mConversation = null;
	}
	
	public void setBadge(Badge badge) {
		mBadge = badge;
	}

	public void setChatEffect(ChatEffect chatEffect) {
		this.mChatEffect = chatEffect;
	}
	
	public void updateGuardNoticeStatus() {
		// Shows the notice controls only while the activity reports the user as the current
		// guardian.
		mNoticeLayout.setVisibility(mAvLiveActivity.isCurrentGuardShip() ? VISIBLE : GONE);
	}
	
	public void setGuardNoticeState(String receiveId) {
		// Shows the notice switch only when the receiver id is the current user. Otherwise it
		// hides the switch and deselects it, so the send button falls back to plain chat.
		if (StringUtil.isNotNull(receiveId) && Session.getInstance().isCurrentUser(receiveId)) {
			mNoticeLayout.setVisibility(View.VISIBLE);
			mNoticeSwitchBtn.setImageLevel(0);
		} else {
			mNoticeLayout.setVisibility(View.GONE);
			mNoticeSwitchBtn.setImageLevel(0);
			mNoticeSwitchBtn.setSelected(false);
		}
	}
	
	/**
	 * Builds the cooldown timer once and reuses it. Later changes to guardianshipInterval are not
	 * picked up, and mLive must be non-null here.
	 */
	private void checkCountDownTimer() {
		if (mCountDownTimer == null) {
			// Uses the live's interval when it is positive and 60 000 ms otherwise; ticks come
			// every second.
			long countDown = mLive.guardianshipInterval > 0 ? mLive.guardianshipInterval : 60 * 1000;
			mCountDownTimer = new CountDownTimer(countDown, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Shows whole seconds left, so 59 500 ms remaining is displayed as "59s".
					mCountDownTv.setText(String.format("%1$ss", millisUntilFinished / 1000));
				}
				
				@Override
				public void onFinish() {
					mCountDownFinish = true;
					mCountDownTv.setText("");
				}
			};
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.v_empty) {
			hideView();
		} else if (v == mSendBtn) {
			// Notice mode takes priority and skips the forbidden check. Plain chat is sent only
			// for users who are not forbidden.
			if (mNoticeSwitchBtn.isSelected()) {
				sendNoticeMsg();
			} else if (!mLiveActivity.isForbidden(false)) {
				sendMsg();
			}
		} else if (v == mVoiceEntranceBtn) {
			if (!mLiveActivity.isForbidden(false)) {
				Analytics.getInstance().event("btncli", "type:voice");
				mIsVoiceVisible = !mIsVoiceVisible;
				// Toggles between the two modes: an open voice panel switches back to the
				// keyboard, and a closed one hides the keyboard and shows the panel 300 ms later.
				if(mVoiceLayout.getVisibility() == View.VISIBLE){
					mMsgContentET.requestFocus();
					showSoftInput();
				} else {
					hideInputSoft(false, mMsgContentET);
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mBottomMsgLayout.setVisibility(View.VISIBLE);
							mVoiceLayout.setVisibility(View.VISIBLE);
							mVoiceSendView.setVisibility(View.VISIBLE);
						}
					}, 300);
				}
			}
		} else if (v == mNoticeSwitchBtn) {
			mNoticeSwitchBtn.setSelected(!mNoticeSwitchBtn.isSelected());
		}
	}

	public void hideLiveSoftInput() {
		hideInputSoft(true, mMsgContentET);
	}
	
	public void hideVoiceView() {
		// Closes the view only when the voice panel is not meant to stay open.
		if (!mIsVoiceVisible) {
			hideView();
		}
	}
	
	public void showSoftInput() {
		// Closes the voice panel first, then shows the keyboard after 100 ms.
		mIsVoiceVisible = false;
		mVoiceLayout.setVisibility(View.GONE);
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ShortcutsUtil.showSoftInput(getContext(), mMsgContentET);
			}
		}, 100);
	}

	public void sendSpecialMsg(String nick, String content) {
		// Fills the input and sends at once; nick "A" with content "hi" becomes "@A hi". It goes
		// through sendMsg's checks but not the forbidden check in onClick.
		mMsgContentET.setText(String.format("@%1$s %2$s", nick, content));
		sendMsg();
	}
	
	private void sendMsg() {
		// Trimmed input that ends up empty is dropped with no feedback.
		String msgContent = mMsgContentET.getText().toString().trim();
		if(StringUtil.isNull(msgContent)){
			return;
		}
		
		if(!NetworkUtil.isConnected(mLiveActivity)){
			CommonUtil.showToast(getContext().getString(R.string.no_net_error));
			return;
		}

		try {
			// Newlines are removed, not turned into spaces, so "a\nb" is sent as "ab".
			if (msgContent.contains("\n")) {
				msgContent = msgContent.replaceAll("\n", "");
			}

			// The limit counts UTF-8 bytes, not characters, so about 341 three-byte CJK characters
			// already reach 1024.
			byte[] utf8Byte = msgContent.getBytes("utf8");
			if (utf8Byte.length > 1024) {
				CommonUtil.showToast("消息太长，最多1024个字符");
				return;
			}

			TIMMessage timMessage = new TIMMessage();
			TIMTextElem textElem = new TIMTextElem();
			// Sensitive words are replaced after the length check, so the sent text can differ in
			// length from the text that was checked.
			msgContent = SensitiveWordManager.getInstance().replaceSensitiveWord(msgContent);
			textElem.setText(msgContent);
			timMessage.addElement(textElem);
			// The extra element carries the current chat effect and badge, set earlier through
			// setChatEffect and setBadge.
			timMessage.addElement(ImExtUserInfo.getCustomExtElemInLive(mChatEffect, mBadge));
			// Any exception, including an encoding failure, is logged and the message is not sent.
			sendMsgContent(timMessage, msgContent);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	private void sendMsgContent(final TIMMessage timMessage, final String msgContent){
		// Creates the group conversation on first use; with no room id it stays null and the send
		// is refused with a toast.
		if(mConversation == null){
			if(StringUtil.isNotNull(mChatRoomId)){
				mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mChatRoomId);
			}
		}

		if(mConversation == null){
			CommonUtil.showToast("消息无法发送,请重新进入直播间");
			return;
		}

		mConversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				// Codes 85 and 6011 get replacement descriptions, which are only logged; the user
				// sees nothing on failure.
				if (code == 85) {
					desc = "消息太长";
				} else if (code == 6011) {
					desc = "对方账号不存在或未登陆！";
				}
				LogUtil.d("---------send message failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				//上报聊天消息
				new VoiceTask().reportChat(mLive.lsid, msgContent);
				LogUtil.d("---------Send text Msg ok, msg id = " + timMessage.getMsgId());
			}
		});
		// Clears the input and shows the message locally right away, before the send callback
		// arrives.
		mReplyPrefix = "";
		mMsgContentET.setText(mReplyPrefix);
		mMsgContentET.setHint("说点什么吧");
		mAvLiveActivity.showChatMsg(timMessage);
	}
	
	private void sendNoticeMsg() {
		// Re-checks guardian status at send time, since it can change while the switch is still
		// selected.
		if (!mLiveActivity.isCurrentGuardShip()) {
			CommonUtil.showToast("您已不是当前守护者");
			return;
		}
		// Unlike chat, notice text is not trimmed or stripped of newlines, so all-space input
		// passes if isNull doesn't reject it.
		final String content = mMsgContentET.getText().toString();
		if(StringUtil.isNull(content)){
			return;
		}
		
		try {
			byte[] utf8Byte = content.getBytes("utf8");
			if (utf8Byte.length > 1024) {
				CommonUtil.showToast("消息太长，最多1024个字符");
				return;
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
		}
		
		if (!mCountDownFinish) {
			CommonUtil.showToast("发布公告的间隔太短,稍休息一下再发哦");
			return;
		}
		
		// The cooldown starts before the request, so a failed POST still blocks the next notice
		// until the timer ends.
		checkCountDownTimer();
		mCountDownTimer.start();
		mCountDownFinish = false;
		new GsonRequestWrapper<ResultInfoContent>() {
			
			@Override
			protected String generalUrl() {
				 return WaquAPI.getInstance().SEND_NOTICE;
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postParams = new ArrayMap<String, String>();
				postParams.put("lsid", mLive.lsid);
				postParams.put("text", content);
				// Adds the shared public parameters to the lsid and text fields.
				PostParams.generalPubParams(postParams);
				return postParams;
			}
			
			@Override
			protected void onAuthFailure(int errorCode) { }
			
			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("公告发布失败,请重试!");
			}
			
			@Override
			protected void onSuccess(ResultInfoContent responseContent) {
				if (responseContent != null) {
					if (responseContent.success) {
						// Clears the input only if notice mode is still on, so text typed after
						// switching back to chat is kept.
						if (mNoticeSwitchBtn.isSelected()) {
							mMsgContentET.setText("");
						}
						CommonUtil.showToast("公告发布成功!");
					} else {
						CommonUtil.showToast(responseContent.msg);
					}
				} else {
					CommonUtil.showToast("公告发布失败,请重试!");
				}
			}
		}.start(Request.Method.POST, ResultInfoContent.class);
	}
	
	public void replyComment(ChatMsgInfo imInfo) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if(userInfo == null) {
            return;
        }

        // Replies only to someone else who has a nickname. Session-id users are compared through
        // the guest manager and others by uid, so replying to your own message does nothing.
        if((userInfo.isSidUser()?	(!GuestInfoManager.getInstance().isCurrentGuestUser(imInfo.getSenderId())) : (!userInfo.uid.equals(imInfo.getSenderId()))) && imInfo.getIMUserInfo() !=null && !StringUtil.isNull(imInfo.getIMUserInfo().nickName)){
            mLiveActivity.getLiveShowLoveHelper().hideLove();
            mLiveActivity.getLiveSetShowLoveHelper().hideLove();
            String userName = "@" + imInfo.getIMUserInfo().nickName + " ";
            // Mentions pile up: with prefix "@A " a reply to B gives "@A @B ", and replying to A
            // again returns without change.
            if(StringUtil.isNotNull(mReplyPrefix)) {
                if(mReplyPrefix.contains(userName)){
                    return;
                }
                mReplyPrefix += userName;
                userName = mReplyPrefix;
            } else {
                mReplyPrefix = userName;
            }
            // Clearing and then appending leaves the cursor after the mention, ready for typing.
            mMsgContentET.setText("");
            mMsgContentET.append(userName);
            mBottomMsgLayout.setVisibility(View.VISIBLE);
            mMsgContentET.requestFocus();
        }
	}

	//捐赠语音礼物
	private void donateVoiceGift(final long second, final TIMMessage timMessage) {
		// Asks the server to charge the gift for the recorded length. Only on success with content
		// is the already-recorded message sent, and an explicit failure refunds the local balance.
		new VoiceTask().donateVoiceGift(second, mLive.lsid, new VoiceTask.DonateVoiceListener() {
			@Override
			public void donateSucess(ImVoiceContent content) {
				if (content != null) {
					sendVoiceContent(content.voiceId, timMessage, content.imMsg);
				}
			}

			@Override
			public void donateFail() {
				//回滚钻石
				rollBackWadiamond();
			}
		});
	}

	//发送语音消息
	private void sendVoiceContent(final String voiceId, final TIMMessage timMessage, final ImVoiceContent.ImVoiceInfo imVoiceInfo) {
		if(timMessage == null || imVoiceInfo == null){
			return;
		}

		if(mConversation == null){
			if(StringUtil.isNotNull(mChatRoomId)){
				mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mChatRoomId);
			}
		}

		if(mConversation == null){
			CommonUtil.showToast("消息无法发送,请重新进入直播间");
			return;
		}

		// Attaches the server's voice info to the recorded message before sending, so receivers
		// get the gift data.
		timMessage.addElement(ImExtUserInfo.getVoiceExtElem(imVoiceInfo));
		mConversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				if (code == 85) {
					desc = "消息太长";
				} else if (code == 6011) {
					desc = "对方账号不存在或未登陆！";
				}
				LogUtil.d("---------send voice message failed. code: " + code + " errmsg: " + desc);
				//回滚钻石
				rollBackWadiamond();
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				CommonUtil.showToast("语音发送成功");
				//发送成功的情况下再请求服务端回调
				new VoiceTask().endVoiceGift(voiceId, mLive.lsid);
				LogUtil.d("---------send voice Msg ok, msg id = " + timMessage.getMsgId());
			}
		});
		// The voice message is shown locally at once, whatever the send result.
		mAvLiveActivity.showVoiceMsg(timMessage);
	}

	//点击了送语音礼物，但没有发送成功，需要回滚钻石
	private void rollBackWadiamond() {
		// With no gift set, the refund amount is unknown, so the balance is left unchanged and the
		// user is told to re-enter the room.
		if (mVoiceGift == null) {
			CommonUtil.showToast("蛙钻退回账户失败,请重新进入直播间即可");
		} else {
			//账户蛙钻更新
			mUserInfo.payWadiamond += mVoiceGift.wadiamond;
		}
	}
}
