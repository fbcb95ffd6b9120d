/*
 * Static login hook for places that need a login; its single method ignores the context it
 * receives.
 */
package com.tordetix.xiaobumall.custom.customLogin;

import android.content.Context;

/**
 * 登录类，在需要登录的地方进行调用
 */

public class CostomLogin {
    private static String TAG = "CostomLogin";

    /**
     * @param v 调用登录的上下文
     * @return 始终返回false，不进行登录
     */

    public static boolean login(Context v){
        return false;
    }

}
