// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): result of a call that returns nothing.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
