/*
 * Starts a WeChat Pay request from a JSON order string. pay parses it with Gson into a WXBean,
 * reads the merchant id, prepay id, nonce, sign and timestamp, and passes them to wxPay. wxPay
 * builds a PayReq and sends it through the shared MyApplication.api. Nothing is sent when WeChat
 * is not installed, and the send result is only logged.
 */
package com.tordetix.xiaobumall.frame.function.pay.wx;

import android.util.Log;

import com.google.gson.Gson;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.frame.bean.WXBean;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 用于微信支付流程
 **/


public class WXPay {
    private static String TAG = "[from:WXPay]";

    public static void pay(String unified){
        Log.i(TAG,"WXPay: "+unified);
        // Malformed JSON makes Gson throw. A null or empty unified makes fromJson return null, so
        // the getter calls below fail.
        WXBean wxBean=new Gson().fromJson(unified,WXBean.class);
        String mch_id = wxBean.getMch_id();
        String prepay_id = wxBean.getPrepay_id();
        String nonceStr = wxBean.getNonceStr();
        String paySign = wxBean.getPaySign();
        String timeStamp = wxBean.getTimeStamp();
        Log.e(TAG, "WXPay:   mch_id " + mch_id + " prepay_id : " + prepay_id + " nonceStr :" + nonceStr + " paySign : " + paySign + " timeStamp:  " + timeStamp);
        wxPay(mch_id,prepay_id,nonceStr,timeStamp,paySign);
    }

    private static void wxPay(String mch_id, String prepay_id, String nonceStr, String timeStamp, String paySign) {
        Log.e("onResp---", mch_id + "," + prepay_id);
        if (MyApplication.api.isWXAppInstalled()) {
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WX_APP_ID";
            payReq.partnerId = mch_id;
            payReq.packageValue = "Sign=WXPay";
            payReq.prepayId = prepay_id;
            payReq.nonceStr = nonceStr;
            payReq.timeStamp = timeStamp;
            payReq.sign = paySign;
            boolean sent = MyApplication.api.sendReq(payReq);
            Log.e("wxpay result:", sent + "");
        }
    }
}
