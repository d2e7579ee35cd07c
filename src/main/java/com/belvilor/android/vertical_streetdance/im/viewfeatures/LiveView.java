/*
 * Declares the view callbacks for IM events, extending the empty MvpView marker so a presenter can
 * hold an implementation through that type. Most callbacks take an ImExtUserInfo payload. Some
 * also take the raw TIMMessage. updateOnlineCount takes a plain count, and liveError and quitLive
 * take nothing.
 */
package com.belvilor.android.vertical_streetdance.im.viewfeatures;

import com.tencent.TIMMessage;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

public interface LiveView extends MvpView {

    void showStampGift(ImExtUserInfo userInfo);

    void showLeftGift(ImExtUserInfo userInfo);

    void enterChatRoom(TIMMessage msg, ImExtUserInfo userInfo);

    void quitChatRoom(ImExtUserInfo userInfo);

    void changeLiveMode(ImExtUserInfo userInfo, boolean start);

    void updateOnlineCount(int onlineCount);

    void updateWinAll(ImExtUserInfo userInfo);

    void updateFansCount(ImExtUserInfo userInfo);

    void liveError();

    void changeWacoinReward(ImExtUserInfo userInfo);

    void showMicFace(ImExtUserInfo userInfo);

    void enterEffect(ImExtUserInfo userInfo);

    void switchTencentCdn(ImExtUserInfo userInfo);

    void updateGiftTicket(ImExtUserInfo userInfo);

    void updateAnchorProperty(ImExtUserInfo userInfo);

    void startWaCoinRain(ImExtUserInfo userInfo);

    void updateZuanZuanLe(ImExtUserInfo userInfo);

    void updateMic(ImExtUserInfo userInfo);

    void fightMic(ImExtUserInfo userInfo);

    void forbidMic(ImExtUserInfo userInfo);

    void forceOffMic(ImExtUserInfo userInfo);

    /**
     * The only callback that returns a value; the boolean goes back to whoever dispatched the
     * forbid message.
     */
    boolean forbid(TIMMessage msg, ImExtUserInfo userInfo);

    void unForbid(TIMMessage msg, ImExtUserInfo userInfo);

    void quitLive();

    void showVoiceMsg(TIMMessage msg);

    void showChatMsg(TIMMessage msg);

    void chatEffect(ImExtUserInfo userInfo);

    void showRedCard(ImExtUserInfo userInfo);

    void showYellowCard(ImExtUserInfo userInfo);

    void showWhiteCard(ImExtUserInfo userInfo);

    void updateLivePkInfo(ImExtUserInfo userInfo);

    void setGuard(ImExtUserInfo userInfo);

    void updateGuard(ImExtUserInfo userInfo);

    void offlineGuard(ImExtUserInfo userInfo);

    void robbedGuardianShip(ImExtUserInfo userInfo);

    void updateUserWaDiamond(ImExtUserInfo userInfo);

    void updateChatBadge(ImExtUserInfo userInfo);

    void showTopComment(TIMMessage msg, ImExtUserInfo userInfo);
}
