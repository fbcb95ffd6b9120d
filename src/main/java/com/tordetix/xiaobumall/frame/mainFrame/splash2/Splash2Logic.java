/*
 * Sends the "splash_2_finish" broadcast at once; only receivers registered through
 * LocalBroadcastManager in this process get it.
 */
package com.tordetix.xiaobumall.frame.mainFrame.splash2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 第一闪屏之后的步骤，结束时发出 splash_2_finish
 */
public class Splash2Logic {

    public static void logic(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("splash_2_finish"));
    }
}
