/*
 * Lets page script trigger native actions once an instance is added to a WebView as a JavaScript
 * interface. Script either calls helloAPP with a name and a JSON string, which dispatches to a
 * matching method, or calls the annotated methods directly; appClose is overloaded by argument
 * count. Results are kept in SimpleStore and Config, and screens are closed through
 * ActivityManager or the held activity.
 */
package com.tordetix.xiaobumall.frame.interact.js;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.function.pay.wx.WXPay;
import com.tordetix.xiaobumall.frame.function.positionReport.FaceIdentLogic;
import com.tordetix.xiaobumall.frame.function.signature.Activity_Sign;
import com.tordetix.xiaobumall.frame.home.main.manager.ActivityManager;
import com.tordetix.xiaobumall.frame.mainFrame.baseComponents.device.RegistratPush;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * java获取h5Js请求并响应
 */
public class JSHook {
    private Activity activity;
    public JSHook(Activity activity) {
        this.activity = activity;
    }

    private String TAG = "[from:JSHOOKhu]";

    /**
     * H5调用原生方法的接口钩子
     * @param funcName  接口名称
     * @param jsonDatas 接口参数
     */
    @JavascriptInterface
    public String helloAPP(String funcName, String jsonDatas) {

        Log.e( "helloApp", TAG + " 方法名："+funcName );
        Log.e( "helloApp", " 参数："+jsonDatas);
        // funcName must not be null, because equals is called on it. Only setID produces a return
        // value; every other name returns null.
        if(funcName.equals("appClose")){
            appClose();
        }else if (funcName.equals("doSign")) {

        }else if (funcName.equals("wxPay")){

        }
        else if(funcName.equals("setID")){
             return setID(jsonDatas);
        }
        else if (funcName.equals("dealClose")) {//关闭所有分页面
            ActivityManager.closeCommonActivity();
        }

        else if (funcName.equals("scanAndPrint")) {
            scanAndPrint();
        }
        else {
            Log.e(TAG, "js调用原生，未匹配到合适方法!请查看 JSHook");
        }
        return null;
    }




    @JavascriptInterface
    public void appClose() {
        Log.e(TAG, "close");
        activity.finish();
    }

    @JavascriptInterface
    public void appClose(String str) {
        Log.e(TAG, "close");
        activity.finish();
    }

    /**
     * This overload stores data as the token only when str is "login". It does not finish the
     * activity.
     */
    @JavascriptInterface
    public void appClose(String str,String data) {
        Log.e(TAG, "finish3");
        if (str.equals("login")){
            SimpleStore.putData("token",data);
        }
    }

    @JavascriptInterface
    public void doSign(String str,String token){
        Log.e(TAG,"doSign");
        // The process id and the token reach Activity_Sign as the "processid" and "token" extras.
        Intent i = new Intent(activity, Activity_Sign.class);
        i.putExtra("processid",str);
        i.putExtra("token",token);
        activity.startActivity(i);
    }

    /**
     * Here token is saved under "token" and tel under "username" and "tel". Push and location
     * registration use tel first, then token. All CommonWebViewActivity pages are closed
     * afterwards.
     */
    @JavascriptInterface
    public void appClose(String str,String token,String tel) {
        Log.e(TAG, "appCloseLoginSuccess type:"+str
                +"     username:"+tel);
        switch (2) {

            case 0:
                SimpleStore.putData("token", tel);
                SimpleStore.putData("username", token);
                SimpleStore.putData("tel", token);
                RegistratPush.registratPushByUid(token);
                RegistratPush.registratBDLocationServices(token, tel);
                ActivityManager.closeLoginActivity();
                break;

            case 2:
            case 3:
                SimpleStore.putData("token", token);
                SimpleStore.putData("username", tel);
                SimpleStore.putData("tel", tel);
                RegistratPush.registratPushByUid(tel);
                RegistratPush.registratBDLocationServices(tel, token);
                break;
            default:
                break;
        }
        //登录成功后关闭页面
        ActivityManager.closeCommonActivity();
    }

    @JavascriptInterface
    public void nativeLogin( String str) {
        Log.e(TAG, "finish5");

    }

    @JavascriptInterface
    public void logOut(String str) {
        Log.e(TAG, "finish4"+str);
        if (str.equals("ok")){
            // Logging out writes the string "0" as the token; any other str leaves the token
            // unchanged.
            SimpleStore.putData("token","0");
        }
    }

    @JavascriptInterface
    public void WXPay(String json){
        WXPay.pay(json);
    }

    @JavascriptInterface
    public void toUpsitePage() {
        Log.e(TAG, "toUpsitePage");
        FaceIdentLogic.openFaceIdent(activity);
    }

    /**
     * Example: {"aid":"a1","pid":"p1","save":"1"} sets Config.AID and Config.PID, stores both, and
     * returns the same fields plus "status":"0". Any save value other than "1" stores null for
     * both instead. "reloadPage" is set to "1" before parsing, even if parsing fails.
     */
    private String setID(String str){
        SimpleStore.putData("reloadPage","1");
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(str);
            Config.AID = jObj.getString("aid");
            Config.PID = jObj.getString("pid");
            if (jObj.getString("save").equals("1")){
                SimpleStore.putData("AID", Config.AID);
                SimpleStore.putData("PID", Config.PID);
                Log.e("local setID",Config.AID+"   "+Config.PID);
            } else{
                SimpleStore.putData("AID", null);
                SimpleStore.putData("PID", null);
            }

            // Parsing again gives a fresh object from the original text, so the reply echoes the
            // input fields with status added.
            jObj = new JSONObject(str);
            jObj.put("status", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not valid JSON yields null. JSON that lacks aid, pid or save returns the
        // first parsed object without status.
        return jObj == null ? null : jObj.toString();
    }

    private void scanAndPrint() {
        // Only one device brand, matched exactly against Build.BRAND, gets the camera permission
        // request; other devices get a toast.
        if (Build.BRAND.equals("SUNMI")) {
            // JavaScript interface methods run on a WebView background thread, so the permission
            // request is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new RxPermissions(activity).request( Manifest.permission.CAMERA ).subscribe( new Consumer<Boolean>() {
                        @Override
                        public void accept( Boolean aBoolean ) throws Exception {
                        }
                    } );
                }
            });
        } else {
            ToastUtil.toast("该设备不支持扫码打印功能哦！");
        }
    }

}
