// Stand-in for the QQ (Tencent open) SDK (not available here): an error given to a listener; QQ here answers with none.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
