/*
 * Static helpers for pages with a transparent status bar: they switch dark status bar icons on or
 * off and read the status bar height, so a page can draw its own background there.
 */
package com.tordetix.xiaobumall.frame.adaptive;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 状态栏适配（主题中状态栏透明，页面自行绘制状态栏背景）
 */
public class Adaptive {

    /**
     * 状态栏深色文字
     */
    public static void darkStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the system UI flags already set; this flag takes effect only on API 23 and
        // above.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 状态栏浅色文字
     */
    public static void cancelDarkStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's own dimension resource; if it is absent, the height returned is
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
