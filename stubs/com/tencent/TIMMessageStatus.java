// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): send state of a message.
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail
}
