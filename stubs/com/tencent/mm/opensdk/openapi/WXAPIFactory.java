// Stand-in for the WeChat OpenSDK's factory (a billing service that is not here). There is no
// WeChat app to hand a request to, so sendReq keeps the request it was given and refuses it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    /** The last request that any handle was asked to send. */
    public static PayReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(PayReq req) {
                lastRequest = req;
                Log.w("WXAPI", "no WeChat app here: request for " + (req == null ? null : req.prepayId) + " refused");
                return false;
            }
        };
    }
}
