/*
 * Wraps one LiveChatInputView for the live activity and forwards each call to it. Every public
 * method first runs checkInputView, so callers may use them in any order without creating the view
 * themselves. Room id, badge, effect and live info are all passed to the same instance that later
 * sends and shows messages.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.im.model.ChatEffect;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.live.model.VoiceGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveChatInputView;

/**
 * 直播输入消息，表情控件帮助类(主播、观众)
 */
public class LiveChatInputHelper {
    private AvLiveActivity mAvLiveActivity;
    private LiveChatInputView mLiveChatInputView;

    public LiveChatInputHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    /**
     * Lazy creation keeps exactly one input view per helper.
     */
    private void checkInputView() {
        if (mLiveChatInputView == null) {
            mLiveChatInputView = new LiveChatInputView(mAvLiveActivity);
        }
    }

    public void setChatRoomId(String chatRoomId) {
        checkInputView();
        mLiveChatInputView.setChatRoomId(chatRoomId);
    }

    public void setChatBadge(Badge badge) {
        checkInputView();
        mLiveChatInputView.setBadge(badge);
    }

    public void setChatEffect(ChatEffect chatEffect) {
        checkInputView();
        mLiveChatInputView.setChatEffect(chatEffect);
    }

    public void setGuardNoticeState(String uid) {
        checkInputView();
        mLiveChatInputView.setGuardNoticeState(uid);
    }

    public void sendSpecialMsg(String nickName, String msg) {
        checkInputView();
        mLiveChatInputView.sendSpecialMsg(nickName, msg);
    }

    public void updateNoticeBtnStatus() {
        checkInputView();
        mLiveChatInputView.updateGuardNoticeStatus();
    }


    /**
     * The input view is shown first, so the reply is put into a visible view.
     */
    public void replyComment(ChatMsgInfo chatMsgInfo) {
        checkInputView();
        showLiveChatInputView();
        mLiveChatInputView.replyComment(chatMsgInfo);
    }

    public void hideLiveSoftInput() {
        checkInputView();
        mLiveChatInputView.hideLiveSoftInput();
    }

    public void showSoftInput() {
        checkInputView();
        mLiveChatInputView.showSoftInput();
    }

    /**
     * The voice gift travels with the live info into the view.
     */
    public void setLive(Live live, VoiceGift voiceGift) {
        checkInputView();
        mLiveChatInputView.setLiveInfo(live, voiceGift);
    }

    public void showLiveChatInputView() {
        checkInputView();
        mLiveChatInputView.showView();
    }

    public void hideVoiceView() {
        checkInputView();
        // The voice view is hidden only when the input view is attached to a parent, i.e.
        // currently in the view hierarchy.
        if (mLiveChatInputView.getParent() != null) {
            mLiveChatInputView.hideVoiceView();
        }
    }
}
