/*
 * Wraps one TIMMessage together with the element shown from it and the sender's parsed extension
 * data, plus per-message voice playback flags for the UI. Type, sender, time, self and status all
 * read through to the wrapped message, so setMessage must be called before any of them. Equality
 * and hashing depend only on the message id, so two wrappers around messages with the same id
 * count as one in sets and maps.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;

public class ChatMsgInfo {
    
	private TIMMessage message;
	private TIMElem elem;
	private ImExtUserInfo mExtUserInfo;

	private boolean mHasPlayVoice;//是否已经播放过语音
	private boolean isVoicePlaying;//是否正在播放语音
	private boolean mHasPlayFinish;//是否播放完毕
	private boolean isVoiceXiuShowing;//是否显示语音秀
	private boolean showXiuOnly;//msg是纯语音还是纯语音秀
	
	public void setElem(TIMElem elem) {
		this.elem = elem;
	}

	public TIMElem getElem() {
		return elem;
	}
	
	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	public TIMMessage getMessage() {
		return message;
	}

	public TIMConversationType getType() {
		return message.getConversation().getType();
	}
	
	public String getSenderId() {
		return message.getSender();
	}
	
	public long getTime() {
		return message.timestamp();
	}

	public boolean getIsSelf() {
		return message.isSelf();
	}
	
	public TIMMessageStatus getStatus() {
		return message.status();
	}
	
	/**
	 * Parses the element through ImUserInfoManager instead of storing it; the result replaces
	 * anything set earlier by setExtUserInfo.
	 */
	public void setExtElem(TIMElem mExtElem) {
		mExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(mExtElem);
	}

	public void setExtUserInfo(ImExtUserInfo extUserInfo) {
		mExtUserInfo = extUserInfo;
	}

	public ImExtUserInfo getIMUserInfo(){
		return mExtUserInfo;
	}
	
	public boolean hasPlayVoice() {
		return mHasPlayVoice;
	}
	
	public void setHasPlayVoice(boolean hasPlayVoice){
		this.mHasPlayVoice = hasPlayVoice;
	}
	
	public boolean isVoicePlaying() {
		return isVoicePlaying;
	}

	public void setVoicePlaying(boolean isVoicePlaying) {
		this.isVoicePlaying = isVoicePlaying;
	}

	public boolean hasPlayFinish(){
		return mHasPlayFinish;
	}
	
	public void setHasPlayFinish(boolean hasPlayFinish){
		this.mHasPlayFinish = hasPlayFinish;
	}

	public boolean isVoiceXiuShowing() {
		return isVoiceXiuShowing;
	}

	public void setVoiceXiuShowing(boolean voiceXiuShowing) {
		isVoiceXiuShowing = voiceXiuShowing;
	}

	public boolean isShowXiuOnly() {
		return showXiuOnly;
	}
	
	public void setShowXiuOnly(boolean showXiuOnly) {
		this.showXiuOnly = showXiuOnly;
	}
	
	/**
	 * Seeds 17 and folds in the message id's hash, or 0 when StringUtil reports the id as null,
	 * which stays consistent with equals comparing ids only.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime
			* result
			+ (StringUtil.isNull(message.getMsgId()) ? 0 : message.getMsgId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ChatMsgInfo))
			return false;
		// Both wrappers need a message and this side a non-null id, so two distinct wrappers with
		// null ids are never equal.
		return message != null && ((ChatMsgInfo) obj).message != null
			&& message.getMsgId() != null
			&& message.getMsgId().equals(((ChatMsgInfo) obj).message.getMsgId());
	}
}
