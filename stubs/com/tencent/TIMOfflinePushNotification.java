// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): an offline-push notice; the replacement, in one process, pushes none.
package com.tencent;

/**
 * Never filled here, so each getter gives null.
 */
public class TIMOfflinePushNotification {
    private String conversationId;
    private String senderNickName;
    private String content;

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
