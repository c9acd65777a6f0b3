/*
 * payData arrives as tag, payment type and payload. The tag is kept in a static field so the
 * Alipay handler, which runs later, can attach it to its reply. WeChat payloads are parsed from
 * JSON into a PayReq and sent through the WeChat API. Alipay orders are paid on a worker thread,
 * and the result map comes back through mHandler. Every reported outcome reaches SDLActivity as
 * pay_status, pay_code and pay_tag extras on an Intent.
 */
package org.libsdl.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts WeChat or Alipay payments, and reports the Alipay outcome, or a malformed WeChat
 * request, back to SDLActivity.
 */
public class PayManager {
    /**
     * Overwritten by each receivePayData call, so a reply always carries the tag of the most
     * recent request, not necessarily the one that produced it.
     */
    public static String payTag = "0";

    private IWXAPI api;
    private SDLActivity activity;

    public PayManager(SDLActivity activity) {
        this.activity = activity;
        this.api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
        this.api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    public void receivePayData(String[] payData) {
        payTag = payData[0];
        String payType = payData[1];
        Log.i("J-PAY", "receivePayData payTag = " + payTag + ", payType = " + payType);
        // Any type other than WeiXin or ZhiFuBao only updates payTag and logs.
        if(payType.equals("WeiXin")) {
            try {
                // getString throws JSONException when a key is missing, which sends the flow to
                // the failure reply below with pay_status 1 and pay_code -1.
                JSONObject json = new JSONObject(payData[2]);

                final PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerId");
                req.prepayId = json.getString("prepayId");
                req.packageValue = json.getString("packageVal");
                req.nonceStr = json.getString("nonceStr");
                req.timeStamp = json.getString("timestamp");
                req.sign = json.getString("sign");

                // The API object is rebuilt with the appid taken from the payload, replacing the
                // one registered in the constructor, before the request is sent.
                this.api = WXAPIFactory.createWXAPI(activity, req.appId, true);

                this.api.sendReq(req);
            } catch (JSONException e) {
                // A malformed request is logged and reported back as a failure, as a bad Alipay
                // status is.
                Log.i("J-PAY", e.getMessage());
                Intent intent = new Intent(activity, SDLActivity.class);
                intent.putExtra("pay_status", 1).putExtra("pay_code", -1).putExtra("pay_tag", payTag);
                // CLEAR_TOP with SINGLE_TOP hands the extras to the running SDLActivity instead of
                // stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        } else if(payType.equals("ZhiFuBao")) {
            final String orderInfo = payData[2];   // 订单信息
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the payment flow ends, which is why it runs on its own
                    // thread and reports through mHandler.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
    
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
    
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built with the no-argument constructor while PayManager is being constructed, so results are
     * handled on the Looper of the thread that created PayManager.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int payStatus = -1; // 状态
            int payCode = 0;    // 错误码
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultStatus = payResult.get("resultStatus");
        
                    try {
                        // A missing or non-numeric resultStatus makes parseInt throw
                        // NumberFormatException, giving payCode -1 and then status 1 in the
                        // default branch.
                        payCode = Integer.parseInt(resultStatus);
                    } catch (NumberFormatException e) {
                        payCode = -1;
                    }
        
                    // 9000 gives status 0, 6001 gives 2, 8000 leaves status at -1, and any other
                    // code gives 1. For example, resultStatus "6001" sends pay_status 2 with
                    // pay_code 6001.
                    switch (payCode) {
                        case 6001: {
                            Log.i("J-PAY", "支付宝，支付取消");
                            payStatus = 2;
                            break;
                        }
                        case 8000: {
                            Log.i("J-PAY", "支付宝，结果确认");
                            break;
                        }
                        case 9000: {
                            Log.i("J-PAY", "支付宝，支付成功");
                            payStatus = 0;
                            break;
                        }
                        default: {
                            Log.i("J-PAY", "支付宝，支付失败");
                            payStatus = 1;
                            break;
                        }
        
                    }
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }

            Intent intent = new Intent(activity, SDLActivity.class);
            intent.putExtra("pay_status", payStatus);
            intent.putExtra("pay_code", payCode);
            intent.putExtra("pay_tag", PayManager.payTag);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    };
}
