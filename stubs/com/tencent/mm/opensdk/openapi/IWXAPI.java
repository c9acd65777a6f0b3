// Stand-in for the WeChat OpenSDK's API handle (a billing service that is not here): only the
// members that PayManager calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
