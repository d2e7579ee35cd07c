// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): one element of a message.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
