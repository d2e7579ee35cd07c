// Stand-in for the WeChat SDK (not available here): a payment request, for the app's WXPay (Order's WeChat fields).
// The stand-in WeChat accepts it and never answers, so nothing is paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
