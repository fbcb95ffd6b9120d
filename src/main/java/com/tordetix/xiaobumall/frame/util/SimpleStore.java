/*
 * Keeps string values in one private preferences file named SimpleStore. Keys that were never
 * saved read as "". The int overload stores decimal text, so 42 reads back as "42".
 */
package com.tordetix.xiaobumall.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordetix.xiaobumall.app.MyApplication;

/**
 * 简单的键值存储
 */
public class SimpleStore {
    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("SimpleStore", Context.MODE_PRIVATE);
    }

    /**
     * @return 未保存时为""
     */
    public static String getData(String key) {
        return preferences().getString(key, "");
    }

    public static void putData(String key, String value) {
        // commit writes synchronously, so the value has been saved when the call returns.
        preferences().edit().putString(key, value).commit();
    }

    public static void putData(String key, int value) {
        putData(key, String.valueOf(value));
    }
}
