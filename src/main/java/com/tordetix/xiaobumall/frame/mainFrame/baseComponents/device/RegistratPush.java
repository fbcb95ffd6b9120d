/*
 * Reports this device to the backend for push delivery and binds it to a user or to a tracking
 * entity, each through a form POST built from Config values and sent with RxJava.
 * registratPushDevice polls on a background thread until JPush has issued a registration ID, then
 * posts it with the device UUID, and starts over after RETRY_DELAY when the request errors.
 * registratPushByUid sends the same device fields plus a username, and registratBDLocationServices
 * posts a username and token; both only log the outcome. Each request is subscribed on a new
 * thread, and its callbacks arrive on the main thread.
 */
package com.tordetix.xiaobumall.frame.mainFrame.baseComponents.device;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.bean.ReturnBean;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.util.GetDeviceNum;
import com.tordetix.xiaobumall.frame.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 极光推送设备绑定 , 增加推送设备
 */

public class RegistratPush {
    private static final String TAG = "[from:RegistratPush]";
    /**
     * 设备注册失败后等待多久再重试（毫秒）
     */
    private static final long RETRY_DELAY = 10 * 1000;
   /*
   *
   * 注册推送设备*/
    public static void registratPushDevice() {
        // Polling runs on its own thread so the 200 ms sleeps never block the caller. The thread
        // ends after it subscribes one request, or when it is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass reads the registration ID again. A null or empty ID means the push SDK
                // has not finished registering, so the loop logs, sleeps 200 ms and retries, with
                // no upper bound on passes.
                while (true) {
                    String JPushID = JPushInterface.getRegistrationID(MyApplication.getContext());
                    if (!TextUtils.isEmpty(JPushID)) {
                        GetDeviceNum getDeviceNum = new GetDeviceNum(MyApplication.getContext());
                        String uuid = getDeviceNum.getDeviceUuid().toString();
                        Log.e("发送设备信息：", "url:http://app.vendor.example/app/core/terminal/addterminalajax " + " uuid:" + uuid + "  jpushid:" + JPushID + TAG);
                        // deviceToken carries the device UUID and registrationId carries the JPush
                        // ID. aid and pid come from Config.
                        Map<String, String> param = new HashMap<>();
                        param.put("app", "android");
                        param.put("deviceToken", uuid);
                        param.put("application", "xiaobu");
                        param.put("registrationId", JPushID);
                        param.put("aid", Config.AID);
                        param.put("pid", Config.PID);

                        // The request is subscribed on a new thread and observed on the main
                        // thread, so the retry Handler in onError is also created on the main
                        // thread.
                        NetWork.helloService(Config.target_base_url + "/")
                                .post("http://app.vendor.example/app/core/terminal/addterminalajax", param)
                         .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ResponseBody>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("设备信息通知：", "设备信息注册失败,详情参见:" + TAG);
                                        // Any failed request starts the whole wait-and-send
                                        // sequence again on a new thread after RETRY_DELAY, with
                                        // no limit on the number of attempts.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                registratPushDevice();
                                            }
                                        }, RETRY_DELAY);
                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        // Only a body that JsonUtil.isGoodJson accepts is parsed
                                        // into ReturnBean. Status 0 is logged as success and any
                                        // other status as failure with errmsg. Neither case
                                        // retries, because only onError schedules a new attempt.
                                        String body = null;
                                        try {
                                            body = responseBody.string();
                                            Gson gson = new Gson();
                                            if (JsonUtil.isGoodJson(body)) {
                                                ReturnBean bean = gson.fromJson(body, ReturnBean.class);
                                                if (bean != null && bean.getStatus() != 0) {
                                                    Log.e("设备信息通知：", "信息通知是失败!status:" + bean.getStatus() + " info:" + bean.getErrmsg() + TAG);
                                                } else if (bean != null) {

                                                    Log.e("设备信息通知：", "信息通知成功!status:" + bean.getStatus() + " info:" + bean.getErrmsg() + TAG);
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // The loop exits right after subscribing and does not wait for the
                        // response. This thread therefore sends at most one request, and any retry
                        // comes from onError starting a fresh thread.
                        break;
                    }
                    Log.e("极光推送", "激光未初始化完毕，继续等待" + TAG);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without sending anything and without
                        // scheduling a retry.
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike registratPushDevice, this reads the registration ID once, without the empty check or
     * the wait. A failure is logged but never retried.
     */
    public static void registratPushByUid(String username) {
        Map<String, String> map = new HashMap<>();
        GetDeviceNum deviceNum = new GetDeviceNum(MyApplication.getContext());
        map.put("app", "android");
        map.put("username", username);
        map.put("aid", Config.AID);
        map.put("pid", Config.PID);
        // Concatenating with "" yields the UUID's string form, the same text that toString gives
        // in registratPushDevice.
        map.put("deviceToken", deviceNum.getDeviceUuid() + "");
        map.put("application", "xiaobu");
        map.put("registrationId", JPushInterface.getRegistrationID(MyApplication.getContext()));
        NetWork.helloService(Config.target_base_url + "/")
                .post("http://app.vendor.example/app/core/terminal/updateterminalajax", map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "绑定用户失败！ " + e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String info = null;
                        try {
                            info = responseBody.string();
                        } catch (IOException e) {
                            Log.e(TAG, "绑定用户失败！ " + e.getMessage());
                            return;
                        }
                        // Every readable response is logged as success. The body is not checked.
                        Log.e(TAG, "绑定用户成功！" + "info： " + info);
                    }
                });
    }

    // 注册百度鹰眼服务
    public static void registratBDLocationServices(String username, String token) {
        // entity_desc carries the username. The token and the Config ids go with it, and the reply
        // is only logged.
        Map<String, String> param = new HashMap<>();
        param.put("entity_desc", username);
        param.put("token", token);
        param.put("aid", Config.AID);
        param.put("pid", Config.PID);

        NetWork.helloService(Config.target_base_url + "/")
                .post(Config.target_base_url + "//leave/core/manage/Trajectory/entityAjax", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "注册百度鹰眼服务失败 onError: " + e.toString());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // body stays null if reading throws, so the log line below then prints
                        // "null".
                        String body = null;
                        try {
                            body = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "鹰眼接口：" + body);
                    }
                });
    }
}
