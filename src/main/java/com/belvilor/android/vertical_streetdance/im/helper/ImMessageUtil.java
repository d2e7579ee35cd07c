/*
 * Helpers for IM messages. getMsgContent builds a short preview text for a message, and PushUtil
 * uses it as notification text. setOfflinePushSettings attaches offline-push data built from the
 * current session user.
 */
package com.belvilor.android.vertical_streetdance.im.helper;

import android.net.Uri;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

import java.util.HashMap;
import java.util.Map;

public class ImMessageUtil {

    public static String getMsgContent(TIMMessage msg) {
        TIMElem elem = null;
        TIMCustomElem customElem = null;
        // 遍历消息元素，每条消息可以有多个元素
        for (int i = 0; i < msg.getElementCount(); ++i) {
            TIMElem tempElem = msg.getElement(i);
            // Only the last custom element and the last non-custom element are kept, because later
            // elements overwrite earlier ones.
            if (tempElem.getType().equals(TIMElemType.Custom)) {
                customElem = (TIMCustomElem) tempElem;
            } else {
                elem = tempElem;
            }
        }
        String msgContent = "";
        // A non-custom element takes priority; the custom data is read only when the message has
        // no other element.
        if (elem != null) {
            // A text element gives its own text, the other listed types map to fixed bracketed
            // labels, and any other type leaves the empty string.
            if (elem.getType() == TIMElemType.Text) {
                TIMTextElem e = (TIMTextElem) elem;
                msgContent = e.getText();
            } else if (elem.getType() == TIMElemType.Image) {
                msgContent = "[图片]";
            } else if (elem.getType() == TIMElemType.File) {
                msgContent = "[文件]";
            } else if (elem.getType() == TIMElemType.Sound) {
                msgContent = "[语音]";
            } else if (elem.getType() == TIMElemType.GroupTips) {
                msgContent = "[群事件通知]";
            } else if (elem.getType() == TIMElemType.Video) {
                msgContent = "[视频]";
            }
        } else if (customElem != null) {
            ImExtUserInfo imExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(customElem);
            if ("share".equals(imExtUserInfo.type)) {

            } else if ("message_chat_web".equals(imExtUserInfo.type)) {

            }
            // Among custom messages, only the add_attend_friend type gives preview text, taken
            // from its data field; every other type gives an empty string.
            if ("add_attend_friend".equals(imExtUserInfo.type)) {
                msgContent = imExtUserInfo.data;
            } else {
                msgContent = "";
            }
        }
        return msgContent;
    }

    public static void setOfflinePushSettings(TIMMessage msg, String msgContent) {
        UserInfo mFromUserInfo = Session.getInstance().getCurUserInfo();
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        // The push description is "nickName:content" only when the sender has a nickname;
        // otherwise no description is set.
        if (mFromUserInfo != null && StringUtil.isNotNull(mFromUserInfo.nickName)) {
            settings.setDescr(mFromUserInfo.nickName + ":" + msgContent);
        }
        Map<String, String> map = new HashMap<>();
        if (mFromUserInfo != null && StringUtil.isNotNull(mFromUserInfo.uid)) {
            map.put("uid", mFromUserInfo.uid);
        }
        // The ext payload always carries type "15", and uid and nickName are added only when they
        // are present.
        map.put("type", "15");
        if (mFromUserInfo != null && StringUtil.isNotNull(mFromUserInfo.nickName)) {
            map.put("nickName", mFromUserInfo.nickName);
        }

        // The map is turned into JSON, URL-encoded and stored as bytes; for example, {"type":"15"}
        // becomes %7B%22type%22%3A%2215%22%7D.
        settings.setExt(Uri.encode(JsonUtil.toJson(map)).getBytes());
        settings.setEnabled(true);
        msg.setOfflinePushSettings(settings);
    }
}
