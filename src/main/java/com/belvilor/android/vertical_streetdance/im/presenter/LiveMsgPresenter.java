/*
 * Routes incoming IM messages to the live-room activity. addMsgListener and removeMessageListener
 * register and unregister one listener instance. That listener drops a whole batch if the activity
 * is gone or finishing or the live has no chatroom id, skips C2C conversations, and splits the
 * rest by peer. Messages from the live's chatroom go to filterCommonMsg, which decodes custom
 * elements into ImExtUserInfo and dispatches on the type string to activity methods or
 * RoomGiftsManager queues. Everything else goes to filterSystemMsg, which acts only on group
 * system elements for that same chatroom.
 */
package com.belvilor.android.vertical_streetdance.im.presenter;

import android.support.annotation.Nullable;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveMsgPresenter {

    /**
     * Held weakly and read again on each use. A cleared reference is treated like a finishing
     * activity, so handlers return early without touching the UI.
     */
    private WeakReference<AvLiveActivity> mActivityWeakRef;

    public LiveMsgPresenter(AvLiveActivity activity) {
        mActivityWeakRef = new WeakReference<>(activity);
    }

    /**
     * The same mMsgListener instance is passed here and in removeMessageListener, so removal
     * matches this registration. Until removal, each batch TIMManager delivers runs through
     * onNewMessages.
     */
    public void addMsgListener() {
        TIMManager.getInstance().addMessageListener(mMsgListener);
    }

    public void removeMessageListener() {
        TIMManager.getInstance().removeMessageListener(mMsgListener);
    }

    /**
     * Created by a field initializer, so it exists before either add or remove is called and stays
     * the same object for the presenter's lifetime.
     */
    private TIMMessageListener mMsgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {

            // The activity is resolved once per batch, and the same instance is handed to the
            // filters for every message in the list.
            AvLiveActivity activity = mActivityWeakRef == null ? null : mActivityWeakRef.get();

            if (activity == null || activity.isFinishing()) {
                return false;
            }

            // getLive repeats the activity checks. A missing live or chatroomId drops the batch,
            // because the routing below compares each peer against chatroomId.
            Live live = getLive();
            if (live == null || live.chatroomId == null) {
                return false;
            }

            // An empty batch is ignored; this check runs only after the activity and live checks
            // pass.
            if (CommonUtil.isEmpty(list)) {
                return false;
            }

            for (final TIMMessage msg : list) {

                if (msg.getElementCount() < 0L) {
                    continue;
                }

                TIMConversation conversation = msg.getConversation();

                // One-to-one conversations never reach either filter; only non-C2C conversations
                // continue.
                if (TIMConversationType.C2C.equals(conversation.getType())) {
                    continue;
                }

                LogUtil.d("---------msg id : " + msg.getMsgId() + ", msg type : " + msg.getElement(0).getType() + ", msg status : " + msg.status());

                String peer = conversation.getPeer();

                // Example: with chatroomId "1001", a message whose peer is "1001" goes to
                // filterCommonMsg. A peer of "2002" goes to filterSystemMsg, where it is dropped
                // unless it is a group system element whose groupId is "1001".
                final String chatRoomId = live.chatroomId;

                // 当前聊天室的消息按普通消息处理，其余按系统消息处理
                if (chatRoomId.equals(peer)) {
                    filterCommonMsg(msg, activity);
                } else {
                    filterSystemMsg(msg, activity);
                }
            }

            // False is returned on every path, whether or not any message was handled.
            return false;
        }
    };

    @Nullable
    private Live getLive() {
        // Returns null when the reference is missing or cleared, or when the activity is
        // finishing. Otherwise it returns whatever the activity's getLive gives.
        return (mActivityWeakRef == null || mActivityWeakRef.get() == null || mActivityWeakRef.get().isFinishing()) ? null : mActivityWeakRef.get().getLive();
    }

    /**
     * Only the first element of the message is examined. Custom elements are decoded and
     * dispatched by type. Afterward, the online count, anchor property and PK updates run for
     * every custom message unless the forbid branch returned early.
     */
    private void filterCommonMsg(TIMMessage msg, AvLiveActivity activity) {

        if (msg == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Any further elements in the message are ignored.
        TIMElem elem = msg.getElement(0);

        if (TIMElemType.Custom.equals(elem.getType())) {

            // The decoded info is the only input for every branch below and for the trailing
            // updates.
            ImExtUserInfo imExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(elem);

            LogUtil.d("---------filter common msg type : " + imExtUserInfo.type + ",data : " + imExtUserInfo.data);

            // Each comparison puts the constant first, so a null type matches no branch and goes
            // straight to the trailing updates.
            if ("enter".equals(imExtUserInfo.type)) {
                //进入聊天室消息
                activity.enterChatRoom(msg, imExtUserInfo);
            } else if ("quit".equals(imExtUserInfo.type)) {
                //退出聊天室消息
                activity.quitChatRoom(imExtUserInfo);
            } else if ("forbid".equals(imExtUserInfo.type)) {
                // When activity.forbid returns true, the method stops here. The online count,
                // anchor property and PK updates below are then skipped for this message.
                if (activity.forbid(msg, imExtUserInfo)) {
                    return;
                }
            } else if ("unforbid".equals(imExtUserInfo.type)) {
                activity.unForbid(msg, imExtUserInfo);
            } else if ("donate".equals(imExtUserInfo.type)) {

                // Many branches follow this pattern: the chat line is shown only when data passes
                // StringUtil.isNotNull, while the branch's other action still runs when data is
                // empty.
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }

                // Gift visuals are skipped when the sender is the current user, though the chat
                // line above may still show. The first matching check wins, so a gift for which
                // isLeftInGift() is true is shown as a left gift even when its donate_type is
                // "draw".
                if (!Session.getInstance().isCurrentUser(imExtUserInfo.uid)) {
                    if ("wabi_fall".equals(imExtUserInfo.donate_type)) {
                        activity.startWaCoinRain(imExtUserInfo);
                    } else if (imExtUserInfo.isLeftInGift()) {
                        activity.showLeftGift(imExtUserInfo);
                    } else if ("draw".equals(imExtUserInfo.donate_type)) {
                        RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
                    } else if (imExtUserInfo.isFullScreenGift()) {
                        RoomGiftsManager.getInstance().addFullScreenGift2Queue(imExtUserInfo);
                    } else if ("stamp".equals(imExtUserInfo.donate_type)) {
                        activity.showStampGift(imExtUserInfo);
                    } else if (imExtUserInfo.isWaquXiu()) {
                        RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
                    } else if ("ar".equals(imExtUserInfo.donate_type)) {

                        // An "ar" gift is queued only when current user info exists, isSidUser()
                        // is false and isLiveCreater is true. In every other case it is dropped.
                        UserInfo userInfo = Session.getInstance().getCurUserInfo();

                        if (userInfo != null) {
                            if (!userInfo.isSidUser() && userInfo.isLiveCreater) {
                                RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
                            }
                        }
                    }
                }

            } else if ("emoj_gif".equals(imExtUserInfo.type)) {
                activity.showMicFace(imExtUserInfo);
            } else if ("fansChange".equals(imExtUserInfo.type)) {
                //粉丝人数变化消息
                activity.updateFansCount(imExtUserInfo);
            } else if ("like".equals(imExtUserInfo.type)) {
                //prise
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                // Likes update the fans count even when no chat line is shown.
                activity.updateFansCount(imExtUserInfo);
            } else if ("top_comment".equals(imExtUserInfo.type) && imExtUserInfo.topComment != null) {
                // The "show_top_comment" preference defaults to true when unset. A top_comment
                // whose topComment is null matches no branch and gets only the trailing updates.
                if (PrefsUtil.getCommonBooleanPrefs("show_top_comment", true)) {
                    activity.showTopComment(msg, imExtUserInfo);
                }
            } else if ("share_live".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
            } else if ("mic_on".equals(imExtUserInfo.type)
                    || "mic_fresh".equals(imExtUserInfo.type)
                    || "mic_set".equals(imExtUserInfo.type)
                    || "mic_unban".equals(imExtUserInfo.type)) {
                //上麦
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                // The four mic types share this handling: an optional chat line, then updateMic
                // with the same info.
                activity.updateMic(imExtUserInfo);
            } else if ("mic_fig".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                // Contested mic requests are passed to fightMic after the optional chat line.
                activity.fightMic(imExtUserInfo);
            } else if ("mic_ban".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.forbidMic(imExtUserInfo);
            } else if ("mic_sys_off".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.forceOffMic(imExtUserInfo);
            } else if ("other_room_gift".equals(imExtUserInfo.type)) {
                //其他直播间送礼
                RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
            } else if ("notice".equals(imExtUserInfo.type)) {
                //官方通告
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
            } else if ("wadiamond_rain".equals(imExtUserInfo.type)) {
                //娃钻雨
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
            } else if ("redpack".equals(imExtUserInfo.type)) {
                //红包
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
            } else if ("redpackGrab".equals(imExtUserInfo.type)) {
                //抢红包
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
            } else if ("redpackGift".equals(imExtUserInfo.type)) {
                //红包礼物
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
            } else if ("guardianship_global_key".equals(imExtUserInfo.type)
                    || "guardianship_decline_key".equals(imExtUserInfo.type)
                    || "guardianship_become_key".equals(imExtUserInfo.type)) {
                //守护
                activity.updateGuard(imExtUserInfo);
            } else if ("guardianship_offline_key".equals(imExtUserInfo.type)) {
                //关闭守护的公告
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.offlineGuard(imExtUserInfo);
            } else if ("non_guardianship_loop_get_rank_key".equals(imExtUserInfo.type)) {
                activity.setGuard(imExtUserInfo);
            } else if ("global_top_comment".equals(imExtUserInfo.type)) {
                // global_top_comment is queued only when drawComment is non-empty; data is not
                // checked here.
                if (StringUtil.isNotNull(imExtUserInfo.drawComment)) {
                    RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
                }
            } else if ("zuanzuanle".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.updateZuanZuanLe(imExtUserInfo);
            } else if ("enter_effect".equals(imExtUserInfo.type) || "join_effect".equals(imExtUserInfo.type)) {
                //进场特效
                activity.enterEffect(imExtUserInfo);
            } else if ("change_live_mod".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.changeLiveMode(imExtUserInfo, true);
            } else if ("wacoin_reward_change".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.changeWacoinReward(imExtUserInfo);
            } else if ("live_error".equals(imExtUserInfo.type)) {
                // A live_error message calls liveError without any chat line.
                activity.liveError();
            } else if ("yingbf".equals(imExtUserInfo.type)) {
                activity.updateWinAll(imExtUserInfo);
            } else if ("float_notice".equals(imExtUserInfo.type)) {
                RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
            } else if ("wacoinPk".equals(imExtUserInfo.type)) {
                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                    activity.showChatMsg(msg);
                }
                activity.updateLivePkInfo(imExtUserInfo);
            }

            // Only a positive count is forwarded. Zero or a negative value leaves the displayed
            // count unchanged, and this check runs for every custom type.
            if (imExtUserInfo.onlineCount > 0) {
                activity.updateOnlineCount(imExtUserInfo.onlineCount);
            }
            // The anchor property update runs for every custom message that reaches this point,
            // including types that match no branch above.
            activity.updateAnchorProperty(imExtUserInfo);

            // This runs for any type whenever the payload carries a wacoinPk object, not only for
            // the wacoinPk type.
            if (imExtUserInfo.wacoinPk != null) {
                activity.updateLivePkInfo(imExtUserInfo);
            }

        } else if (TIMElemType.Text.equals(elem.getType())) {
            // Text goes straight to the chat list and sound to the voice display. Any other
            // element type falls through with no action.
            activity.showChatMsg(msg);
        } else if (TIMElemType.Sound.equals(elem.getType())) {
            activity.showVoiceMsg(msg);
        }
    }

    /**
     * Handles group system notices. The activity is not checked on entry; getLive inside returns
     * null once the activity is cleared or finishing, which ends handling.
     */
    private void filterSystemMsg(TIMMessage msg, AvLiveActivity activity) {

        TIMElem timElem = msg.getElement(0);

        if (timElem != null && timElem instanceof TIMGroupSystemElem) {

            // Any exception from decoding, logging or the activity calls is caught here. It is
            // logged, and the listener's loop then moves on to the next message.
            try {

                TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) timElem;

                LogUtil.d("---------filter sys msg op user : " + groupSystemElem.getOpUser() + ", " + "groupId : " + groupSystemElem.getGroupId() + ", "
                        + "op reason : " + groupSystemElem.getOpReason() +
                        ", " +
                        "data : " + new String(groupSystemElem.getUserData()));

                // The live is read again here so a notice arriving after the activity has finished
                // is dropped.
                Live live = getLive();

                if (activity == null || live == null) {
                    return;
                }

                // Notices for other groups are logged and then ignored.
                if (live.chatroomId.equals(groupSystemElem.getGroupId())) {

                    // Dissolution is checked before the operator, so the activity quits the live
                    // whoever dissolved the group.
                    if (groupSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
                        //群组被解散
                        LogUtil.d("--------delete quit---------");
                        activity.quitLive();
                    } else if ("admin".equalsIgnoreCase(groupSystemElem.getOpUser())) {

                        //用户自定义通知
                        if (groupSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO) {

                            // Custom notices are honored only when the operator equals "admin"
                            // ignoring case, so "Admin" also qualifies. They are decoded through
                            // the overload that takes the system element.
                            ImExtUserInfo imExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(groupSystemElem);

                            if ("c_white_card".equals(imExtUserInfo.type)) {
                                activity.showWhiteCard(imExtUserInfo);
                            } else if ("c_yellow_card".equals(imExtUserInfo.type)) {
                                activity.showYellowCard(imExtUserInfo);
                            } else if ("c_red_card".equals(imExtUserInfo.type)) {
                                activity.showRedCard(imExtUserInfo);
                            } else if ("cdn_c".equals(imExtUserInfo.type)) {
                                //切换 cdn
                                activity.switchTencentCdn(imExtUserInfo);
                            } else if ("guardianship_be_robbed_key".equals(imExtUserInfo.type)) {
                                //守护被抢
                                activity.robbedGuardianShip(imExtUserInfo);
                            } else if ("chat_effect".equals(imExtUserInfo.type)) {
                                //聊天框特效改变
                                activity.chatEffect(imExtUserInfo);
                            } else if ("asset".equals(imExtUserInfo.type)) {
                                if (StringUtil.isNotNull(imExtUserInfo.data)) {
                                    // The chat line shown here is built from the system message
                                    // itself, and the wa-diamond update runs even when data is
                                    // empty.
                                    activity.showChatMsg(msg);
                                }
                                activity.updateUserWaDiamond(imExtUserInfo);
                            } else if ("update_badge".equals(imExtUserInfo.type)) {
                                //聊天勋章改变
                                activity.updateChatBadge(imExtUserInfo);
                            } else if ("ticketFresh".equals(imExtUserInfo.type)) {
                                activity.updateGiftTicket(imExtUserInfo);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // The error is logged and swallowed; no further action is taken for this notice.
                LogUtil.e(e);
            }
        }
    }
}
