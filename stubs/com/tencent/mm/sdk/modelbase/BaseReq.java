// Stand-in for the WeChat SDK (not available here): what every request to WeChat carries.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
