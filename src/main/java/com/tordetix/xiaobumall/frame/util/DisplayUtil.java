/*
 * Reads the screen size in pixels from the application context, so MyApplication.onCreate must
 * have run before either method is called.
 */
package com.tordetix.xiaobumall.frame.util;

import com.tordetix.xiaobumall.app.MyApplication;

public class DisplayUtil {
    public static int getScreenHeight() {
        return MyApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
