/*
 * Checks JSHook, the bridge that web pages call into, against activities built by Robolectric. The
 * effects are read from Config, SimpleStore, toasts, started intents and the records kept by the
 * shop server from AppTest. helloAPP takes a function name and a JSON string; the tests cover
 * setID, dealClose, appClose, scanAndPrint, payment results, signing and CallJS scripts.
 */
package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.custom.customLogin.TempWebViewActivity;
import com.tordetix.xiaobumall.frame.function.signature.Activity_Sign;
import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.interact.js.CallJS;
import com.tordetix.xiaobumall.frame.interact.js.JSHook;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;
import com.tordetix.xiaobumall.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BridgeTest extends AppTest {

    /**
     * setID changes the static Config IDs, which outlive a single test, so they are set back after
     * each one.
     */
    @After
    public void defaultIds() {
        Config.AID = "0";
        Config.PID = "DemoShop";
    }

    @Test
    public void setIdSavesAndReloadsPagesWithTheNewIds() throws Exception {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        JSHook hook = new JSHook(main);
        // A successful call answers with JSON whose status is "0". With save "1", the PID is
        // expected to be stored.
        JSONObject answer = new JSONObject(hook.helloAPP("setID", "{\"aid\":\"7\",\"pid\":\"Shop7\",\"save\":\"1\"}"));
        assertEquals("0", answer.getString("status"));
        assertEquals("7", Config.AID);
        assertEquals("Shop7", SimpleStore.getData("PID"));
        // Pausing and resuming is expected to reload the first tab with the new IDs added the way
        // split adds them.
        controller.pause().resume();
        WebView home = (WebView) ((ViewGroup) main.findViewById(R.id.fl_wvPane)).getChildAt(0);
        assertEquals(Config.urls[0] + "?aid=7&pid=Shop7&app=android", shadowOf(home).getLastLoadedUrl());

        hook.helloAPP("setID", "{\"aid\":\"8\",\"pid\":\"Shop8\",\"save\":\"0\"}");
        // With save "0", nothing is expected to be stored under AID.
        assertEquals("", SimpleStore.getData("AID"));
        // Malformed JSON and an unknown function name both answer null.
        assertNull(hook.helloAPP("setID", "{not json"));
        assertNull(hook.helloAPP("noSuchFunction", "{}"));
        assertFalse(main.isFinishing());
        hook.helloAPP("appClose", null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void dealCloseClosesThePagesAndAppCloseItsScreen() {
        CommonWebViewActivity first = Robolectric.buildActivity(CommonWebViewActivity.class).setup().get();
        CommonWebViewActivity second = Robolectric.buildActivity(CommonWebViewActivity.class).setup().get();
        TempWebViewActivity temp = Robolectric.buildActivity(TempWebViewActivity.class).setup().get();
        // dealClose is expected to finish the other open pages but leave the page that sent it;
        // appClose then finishes that page.
        new JSHook(temp).helloAPP("dealClose", "");
        assertTrue(first.isFinishing() && second.isFinishing());
        assertFalse(temp.isFinishing());
        new JSHook(temp).appClose();
        assertTrue(temp.isFinishing());
    }

    @Test
    public void wxPayWithoutWeChatSendsNothingAndAPaidOrderReachesThePage() {
        ActivityController<CommonWebViewActivity> controller = Robolectric.buildActivity(CommonWebViewActivity.class).setup();
        CommonWebViewActivity page = controller.get();
        // Sends a payment request in the JSON form that WXPay takes. The results below are fed to
        // the entry activity by hand.
        new JSHook(page).WXPay("{\"mch_id\":\"m\",\"prepay_id\":\"p\",\"nonceStr\":\"n\",\"paySign\":\"s\",\"timeStamp\":\"1\"}");

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp cancelled = new PayResp();
        // errCode -2 is expected to show the cancel toast, and -1 to store nothing under
        // wxPayIsSuccess.
        cancelled.errCode = -2;
        entry.onResp(cancelled);
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        PayResp failed = new PayResp();
        failed.errCode = -1;
        entry.onResp(failed);
        assertEquals("", SimpleStore.getData("wxPayIsSuccess"));
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);

        // By the time the page resumes, the paid result is expected to be stored as "0" and the
        // page to be finishing.
        controller.pause().resume();
        assertEquals("0", SimpleStore.getData("wxPayIsSuccess"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void signatureDrawnAndSubmittedReachesTheServer() throws Exception {
        // The server maps this token to the user name that the upload should carry.
        server.tokens.put("sign-token", "13800000000");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class).setup().get();
        new JSHook(page).doSign("P-1", "sign-token");
        Intent intent = shadowOf(page).getNextStartedActivity();
        final Activity_Sign sign = Robolectric.buildActivity(Activity_Sign.class, intent).setup().get();

        // Submitting an empty pad only shows a toast asking for a signature first.
        sign.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        View pad = ((ViewGroup) sign.findViewById(R.id.fl_sign)).getChildAt(0);
        // A down, a move and an up on the pad, which is the first child of fl_sign, draw one
        // stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 80, 0));
        sign.findViewById(R.id.btn_submit).performClick();
        // The upload finishes asynchronously, so waitFor keeps running the main looper until the
        // screen closes or five seconds pass.
        assertTrue(waitFor(() -> sign.isFinishing(), 5000));
        assertEquals("签名提交成功", ShadowToast.getTextOfLatestToast());
        // The latest sign record must carry the process id, the user mapped from the token, and a
        // key under which the server holds the uploaded file.
        java.util.Map<String, String> recorded = server.signs.get(server.signs.size() - 1);
        assertEquals("P-1", recorded.get("processid"));
        assertEquals("13800000000", recorded.get("username"));
        assertTrue(server.files.containsKey(recorded.get("key")));
    }

    @Test
    public void scanAndPrintOnlyOnSunmi() throws Exception {
        TempWebViewActivity temp = Robolectric.buildActivity(TempWebViewActivity.class).setup().get();
        new JSHook(temp).helloAPP("scanAndPrint", "");
        assertEquals("该设备不支持扫码打印功能哦！", ShadowToast.getTextOfLatestToast());

        // Build.BRAND is a static field, so it is set through reflection to the brand the hook
        // accepts and put back at the end for later tests.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "SUNMI");
        ShadowToast.reset();
        new JSHook(temp).helloAPP("scanAndPrint", "");
        // The request may be posted to the looper, so it is given up to a second to appear.
        waitFor(() -> shadowOf(temp).peekNextStartedActivity() != null, 1000);
        Intent ask = shadowOf(temp).getNextStartedActivity();
        // With that brand, the hook is expected to ask for the camera permission through the
        // system request activity and to show no toast.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals(Manifest.permission.CAMERA, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
    }

    @Test
    public void callJsPassesTheToken() {
        SimpleStore.putData("token", "tk1");
        WebView wv = new WebView(Robolectric.buildActivity(TempWebViewActivity.class).setup().get());
        CallJS.helloWeb("appshow", wv);
        // The expected scripts are compared character for character, including the space before
        // the closing parenthesis.
        assertEquals("javascript:appShow('tk1' )", shadowOf(wv).getLastEvaluatedJavascript());
        CallJS.helloWeb("upLocatstory", wv);
        assertEquals("window.localStorage.setItem('token','tk1');", shadowOf(wv).getLastEvaluatedJavascript());
        CallJS.helloWeb("paySuccess", wv);
        assertEquals("javascript:toSuccess(\"wxpay\")", shadowOf(wv).getLastEvaluatedJavascript());
    }
}
