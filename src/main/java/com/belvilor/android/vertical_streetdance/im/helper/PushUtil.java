/*
 * Listens app-wide for new IM messages and turns incoming one-to-one messages into system
 * notifications while the app is in the background. The single instance registers itself with
 * TIMManager when the class is first loaded, so nothing is heard until getInstance or another
 * member first loads the class. For each message, onNewMessages calls pushNotify, and for C2C
 * conversations it also sends a local broadcast. pushNotify reads the sender from the custom
 * elements, builds the preview text with ImMessageUtil and posts an auto-cancelling notification
 * that opens the chat.
 */
package com.belvilor.android.vertical_streetdance.im.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.utils.ImAccountUtil;
import com.belvilor.android.vertical_streetdance.utils.NotificationHelper;

import java.util.List;

public class PushUtil implements TIMMessageListener {

    /**
     * Created eagerly when the class loads, which runs the constructor and registers the listener
     * once.
     */
    private static PushUtil instance = new PushUtil();
    private PushUtil() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static PushUtil getInstance() {
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            pushNotify(msg);
            if (TIMConversationType.C2C == msg.getConversation().getType()) {
                // The broadcast goes to in-app receivers only, and it is sent whether or not a
                // notification is shown, for example while the app is in the foreground.
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
            }
        }
        return false;
    }

    /**
     * 推送通知
     * @param msg
     */
    private void pushNotify(TIMMessage msg) {
        // 应用退到后台，并且收到的是C2C文本等消息
        // 此处判断退到后台，避免在应用内弹出通知
        if (msg == null) {
            return;
        }
        // A notification is built only for background C2C messages that this user did not send and
        // that hold at least one element.
        if (ImAccountUtil.isAppInBackground(WaquApplication.getInstance()) &&
                (msg.getConversation().getType() == TIMConversationType.Group
                        || msg.getConversation().getType() == TIMConversationType.C2C)) {
            if (msg.getConversation().getType() == TIMConversationType.Group) {
            } else if (msg.getConversation().getType() == TIMConversationType.C2C && !msg.isSelf()
                    && msg.getElementCount() > 0) {
                // 本地sdk收到新的c2c消息,进行通知栏提示
                UserInfo fromUserInfo = null;
                String uid = "";
                String nickName = "";
                String picAddress ="";
                // Each custom element that carries a sender replaces the uid, nickName and
                // picAddress, so the last such element wins; without one, uid stays empty.
                for (int i = 0; i < msg.getElementCount(); i++) {
                    TIMElem tempTimElem = msg.getElement(i);
                    if (TIMElemType.Custom.equals(tempTimElem.getType())) {
                        ImExtUserInfo extUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(tempTimElem);
                        fromUserInfo = extUserInfo.getFromUser();
                        if (fromUserInfo != null) {
                            uid = fromUserInfo.uid;
                            nickName = fromUserInfo.nickName;
                            picAddress = fromUserInfo.picAddress;
                        }
                    }
                }
                // 好友发消息通知
                String contentStr = ImMessageUtil.getMsgContent(msg);
                LogUtil.d("notification -----> pushutil , uid = "+uid +",nickName = "+ nickName +", contentStr = " + contentStr);
                // No notification is posted without a sender uid or preview text; for example, a
                // plain image message gets the text "[图片]" but has an empty uid.
                if(StringUtil.isNull(uid)||StringUtil.isNull(contentStr)){
                    return;
                }
                NotificationManager mNotificationManager = (NotificationManager) WaquApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WaquApplication.getInstance());
                mBuilder.setContentTitle(nickName+":").setContentText(contentStr)
                        .setTicker(nickName+":"+contentStr)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.app_icon);
                Notification notify = mBuilder.build();
                // Tapping the notification opens the chat with this sender, and FLAG_AUTO_CANCEL
                // removes the notification once it is tapped.
                notify.contentIntent = NotificationHelper.getChatPendingIntent(uid,nickName,picAddress, "ac_chat_content", "ac_chat_content");
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                long time = System.currentTimeMillis();
                // The notification id drops the first four digits of the current millisecond time;
                // for example, 1234567890123 becomes 567890123. As a result, notifications posted
                // at different moments usually get different ids and do not replace each other.
                mNotificationManager.notify(Integer.parseInt(String.valueOf(time).substring(4,String.valueOf(time).length())),notify);
            }
        }
    }
}
