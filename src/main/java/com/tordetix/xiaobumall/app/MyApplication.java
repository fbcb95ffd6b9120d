/*
 * Application subclass that runs once per process to set up shared state before any screen opens.
 * onCreate records the singleton and restores the saved AID and PID into Config. It then registers
 * the WeChat API and starts location, push registration and custom startup, in that order. Static
 * getters expose the instance, its application context and the two page-setting maps that Preload
 * fills.
 */
package com.tordetix.xiaobumall.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.custom.customStartup.CostomStartup;
import com.tordetix.xiaobumall.frame.bean.PageInfoBean;
import com.tordetix.xiaobumall.frame.mainFrame.baseComponents.device.RegistratPush;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static IWXAPI api;
    private static MyApplication instance;
    // 页面设置，按url片段索引，由Preload加载
    private static Map<String, PageInfoBean> map_title = new HashMap<>();
    private static Map<String, PageInfoBean> map_bottom = new HashMap<>();
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance and getContext already work inside the startup calls
        // below. Until this runs, getContext throws NullPointerException because instance is still
        // null.
        instance = this;
        // JSHook.setID保存的aid、pid
        if (!TextUtils.isEmpty(SimpleStore.getData("AID"))) {
            Config.AID = SimpleStore.getData("AID");
        }
        if (!TextUtils.isEmpty(SimpleStore.getData("PID"))) {
            Config.PID = SimpleStore.getData("PID");
        }
        // The api is created and registered with the same app id, then kept in the public static
        // field for other classes.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        LocationManager.startup();
        RegistratPush.registratPushDevice();
        CostomStartup.startup(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the live map itself, not a copy, so every caller sees the entries Preload puts in.
     */
    public static Map<String, PageInfoBean> getMap_title() {
        return map_title;
    }

    public static Map<String, PageInfoBean> getMap_bottom() {
        return map_bottom;
    }
}
