// Stand-in for the QQ (Tencent open) SDK (not available here): the answer to a log-in or share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
