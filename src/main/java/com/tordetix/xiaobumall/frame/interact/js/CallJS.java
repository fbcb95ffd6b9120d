/*
 * Pushes native events into a page loaded in a WebView by running script in it. helloWeb routes by
 * name to one of three methods, which send either a fixed argument or the token read from
 * SimpleStore. Each method uses evaluateJavascript only on Android 4.4 and later.
 */
package com.tordetix.xiaobumall.frame.interact.js;

import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tordetix.xiaobumall.frame.util.SimpleStore;

public class CallJS {
    /**
     * 调用js的通用方法
     * @param funcName  方法名
     * @param funcParameter  方法内容
     */
    public static void helloWeb(String funcName, Object funcParameter){
        // funcParameter is cast to WebView, so an argument of any other type throws
        // ClassCastException. Names not listed match no case, and nothing runs.
        switch (funcName){
            case "paySuccess":
                paySuccess((WebView) funcParameter);
                break;

            case "appshow":
                appshow((WebView) funcParameter);
                break;

            case "upLocatstory":
                upLocatstory((WebView) funcParameter);
                break;
        }
    }

    //调用JS，支付成功的Function
    public static void paySuccess(final WebView youWebView) {
        String hello = "javascript:toSuccess(\"wxpay\")";
        // evaluateJavascript does not exist below 4.4, so on those versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            youWebView.evaluateJavascript(hello, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    //读取token并传入js
      public static void appshow(final WebView youWebView) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              Log.e("appshow","url:"+youWebView.getUrl());
              // The token is read from SimpleStore at call time and passed in single quotes as the
              // argument of appShow.
              youWebView.evaluateJavascript("javascript:appShow('" + SimpleStore.getData("token")+ "' )", new ValueCallback<String>() {
                  @Override
                  public void onReceiveValue(String s) {
                  }
              });
          }
      }

    //更新网页上的Token   （同appshow相似，写入数据后再刷新页面）
    public static synchronized void upLocatstory(final WebView mAgentWebview){

        //构建要执行的js语句
        final String call1 = "window.localStorage.setItem('token','" + SimpleStore.getData("token") + "');";
        final String Call1_bakup = "javascript :(function(){ var localStorage = window.localStorage;" +
                " localStorage.setItem('token','"+SimpleStore.getData("token")+"')})()";

        // On 4.4 and later the token is written into localStorage directly. Older versions run the
        // fallback script as a javascript: URL, then reload the page so it picks up the new value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAgentWebview.evaluateJavascript(call1, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                    Log.e("hu...........2", value);
                }
            });
        } else {
            mAgentWebview.loadUrl(Call1_bakup);
            mAgentWebview.reload();
        }
    }
}
