/*
 * Declares an exit-animation entry point and a callback for finished or failed exits, but quit has
 * an empty body and never invokes the callback.
 */
package com.tordetix.xiaobumall.custom.customQuit;

import android.app.Activity;

/**
 * 自定义App退出动画效果
 */
public class CostomQuit {

    private static String TAG = "[from:CostomQuit]";
    public interface QuitCallBack{
        void quitFinished();
        void quitFail();
    }

    /**
     * 退出动效入口，当前为空实现
     * @param activity 退出动效出现界面
     */
    public static void quit(Activity activity, QuitCallBack cb) {
    }
}
