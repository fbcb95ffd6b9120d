/*
 * Reads the page-settings JSON from res/raw, keyed by URL fragment, into both page maps on
 * MyApplication. It then records completion by storing "preload_finished" as "1" in SimpleStore.
 */
package com.tordetix.xiaobumall.frame.mainFrame.preload;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.frame.bean.PageInfoBean;
import com.tordetix.xiaobumall.frame.util.SimpleStore;

import java.io.InputStreamReader;
import java.util.Map;

/**
 * 预加载：读取页面设置（res/raw/page_info.json，按url片段索引），完成后通知闪屏
 */
public class Preload {

    public static void startup() {
        InputStreamReader reader = new InputStreamReader(
                MyApplication.getContext().getResources().openRawResource(R.raw.page_info));
        Map<String, PageInfoBean> pages = new Gson().fromJson(reader,
                new TypeToken<Map<String, PageInfoBean>>() {}.getType());
        // Both maps receive the same keys and the same PageInfoBean objects, and the flag is
        // written only after both are filled.
        MyApplication.getMap_title().putAll(pages);
        MyApplication.getMap_bottom().putAll(pages);
        SimpleStore.putData("preload_finished", "1");
    }
}
