// Stand-in for the WeChat OpenSDK's payment request (a billing service that is not here):
// only the fields that PayManager fills.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
