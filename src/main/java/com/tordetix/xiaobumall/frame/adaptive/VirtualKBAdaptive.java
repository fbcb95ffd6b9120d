/*
 * Attaches a global layout listener that keeps a content view's height equal to the distance from
 * its top to the bottom of the window's visible area. The view therefore shrinks when the soft
 * keyboard or the navigation keys cover part of the screen.
 */
package com.tordetix.xiaobumall.frame.adaptive;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 透明状态栏下adjustResize无效：按可见区域调整内容高度，使其位于软键盘与虚拟按键之上
 */
public class VirtualKBAdaptive {

    public static void assistActivity(Activity activity, final View content) {
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int[] location = new int[2];
                content.getLocationInWindow(location);
                // Example: a visible frame bottom of 1200 px with the view's top at 72 px in the
                // window gives a height of 1128.
                int height = r.bottom - location[1];
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                // Layout is requested only when the height actually changes, because requestLayout
                // fires this listener again. The content must already have layout params.
                if (height > 0 && lp.height != height) {
                    lp.height = height;
                    content.requestLayout();
                }
            }
        });
    }
}
