/*
 * Receives WeChat SDK callbacks. On a successful login-type response it reads the authorization
 * code from the SendAuth response, and other outcomes are passed over.
 */
package com.tordetix.xiaobumall.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * These are compared with BaseResp.getType(), where the value 1 marks an authorization
     * response.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    private String openid;//微信访问ID
    private Button btn_get;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String openId = baseReq.openId;
    }

    //微信返回的响应回调到onResp方法
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast to SendAuth.Resp holds only for login-type responses, which is why it
                // sits under this type check. Error codes other than ERR_OK never reach it.
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //微信返回的授权code
                        String code = ((SendAuth.Resp) baseResp).code;

                }
                break;
            default:
                break;
        }
    }
}
