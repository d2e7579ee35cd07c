// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): an offline-push notice.
package com.tencent;

public class TIMOfflinePushNotification {
    private final String conversationId;
    private final String senderNickName;
    private final String content;

    TIMOfflinePushNotification(String conversationId, String senderNickName, String content) {
        this.conversationId = conversationId;
        this.senderNickName = senderNickName;
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getContent() {
        return content;
    }
}
