// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): told of new messages for the logged-in user; returning true stops later listeners.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
