/*
 * Receives WeChat payment results: onCreate and onNewIntent hand the incoming intent to an IWXAPI,
 * which calls back onReq or onResp. On a payment success the flag wxPayIsSuccess = "1" is written
 * to SimpleStore for other code to read. A cancel shows a toast and a general error is only
 * logged. The activity finishes right after handing over its intent.
 */
package com.tordetix.xiaobumall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;
	private String TAG = WXPayEntryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
        Log.e("WXPayEntryActivity", "what");

        finish();
	}

	@Override
	public void onReq(BaseReq req) {
        Log.e("onReq", req.getType() + "  " + req.toString());
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the SDK handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
	public void onResp(BaseResp resp) {
        Log.e(TAG,"onResp:" + resp.getType() + "  " + resp.errCode);
		//5为微信支付结果
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            String msg = "";
            // Error codes not listed here, such as ERR_AUTH_DENIED, fall through with no flag and
            // no toast.
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    msg = "支付成功";
                    Log.i(TAG, msg);
                    SimpleStore.putData("wxPayIsSuccess","1");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    msg = "支付异常";
                    Log.e("支付异常",resp.errStr + ",");
                    Log.i(TAG, "onResp: " + msg);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "您已取消支付";
                    Log.i(TAG, "onResp: " + msg);
                    Toast.makeText(WXPayEntryActivity.this, "取消支付！", Toast.LENGTH_SHORT).show();
                    break;

            }
		}

		finish();
	}
}
