/*
 * Shows a short or long toast through the application context, so no activity is needed; as with
 * any toast, the calling thread must have a Looper.
 */
package com.tordetix.xiaobumall.frame.util;

import android.widget.Toast;

import com.tordetix.xiaobumall.app.MyApplication;

public class ToastUtil {
    public static void toast(String s) {
        Toast.makeText(MyApplication.getContext(), s, Toast.LENGTH_SHORT).show();
    }

    public static void toastByLong(String s) {
        Toast.makeText(MyApplication.getContext(), s, Toast.LENGTH_LONG).show();
    }
}
