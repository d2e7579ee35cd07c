/*
 * Shows a talker indicator while a received voice chat message plays, and hides it after that
 * sound's duration. playVoiceXiu keeps the latest sound message, marks it as showing and played,
 * shows the indicator and schedules a delayed hide on mHandler. The handler clears the flag that
 * isVoiceXiuShow reads. stopVoiceXiu hides the indicator at once.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import android.os.Handler;
import android.os.Message;

import com.tencent.TIMElemType;
import com.tencent.TIMSoundElem;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.utils.LiveMediaUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

public class LiveVoiceXiuHelper {
	private final static int HIDE_VOICE_XIU = 2;
	private AvLiveActivity mAvLiveActivity;
	private ChatMsgInfo mChatMsgInfo;
	private Handler mHandler;
	
	public LiveVoiceXiuHelper(final AvLiveActivity mAvLiveActivity){
		this.mAvLiveActivity = mAvLiveActivity;
		// The Handler is built without a Looper, so it binds to the looper of the thread that
		// constructs this helper.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE_VOICE_XIU:
					mAvLiveActivity.getWaquShowHelper().hideTalkerWaqushow();
					// mChatMsgInfo is the message set by the latest playVoiceXiu; a newer message
					// cancels any older pending hide.
					mChatMsgInfo.setVoiceXiuShowing(false);
					break;
				default:
					break;
				}
			}
		};
	}
	public boolean isVoiceXiuShow(){
		return mChatMsgInfo != null && mChatMsgInfo.isVoiceXiuShowing();
	}
	
	public void stopVoiceXiu(){
		if(mChatMsgInfo != null){
			mChatMsgInfo.setVoiceXiuShowing(false);
		}

		mAvLiveActivity.getWaquShowHelper().hideTalkerWaqushow();
	}
	
	public void playVoiceXiu(ChatMsgInfo chatMsgInfo){
		// Nothing is shown while a wired headset is on, or when the message or its element is
		// null.
		if(LiveMediaUtil.getInstance().isWiredHeadOn() || chatMsgInfo == null
				|| chatMsgInfo.getElem() == null)
			return;
		// Only sound elements start the indicator; any other element type is ignored without side
		// effects.
		if((TIMElemType.Sound == chatMsgInfo.getElem().getType())){
			mChatMsgInfo = chatMsgInfo;
			mChatMsgInfo.setVoiceXiuShowing(true);
			mChatMsgInfo.setHasPlayVoice(true);
			TIMSoundElem voiceElem = (TIMSoundElem)chatMsgInfo.getElem();
			mAvLiveActivity.getWaquShowHelper().showTalkerWaqushow(chatMsgInfo.getIMUserInfo());
			// Removing the queued hide first stops an older message's timer from hiding the newer
			// message's indicator early.
			mHandler.removeMessages(HIDE_VOICE_XIU);
			// The duration is multiplied into milliseconds, so a 3-second sound hides after 3000
			// ms.
			mHandler.sendEmptyMessageDelayed(HIDE_VOICE_XIU, voiceElem.getDuration() * 1000L);
			mAvLiveActivity.notifyChatDataChanged();
		}	
	}
}
