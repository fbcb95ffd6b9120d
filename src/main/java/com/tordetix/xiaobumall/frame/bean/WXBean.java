/*
 * Holds the WeChat unified-order fields as strings with getters only. With Gson, field names match
 * JSON keys exactly as written, so mixed styles such as mch_id and nonceStr must stay as they are.
 */
package com.tordetix.xiaobumall.frame.bean;

/**
 * 微信统一下单结果
 */
public class WXBean {
    String mch_id;
    String prepay_id;
    String nonceStr;
    String paySign;
    String timeStamp;

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
