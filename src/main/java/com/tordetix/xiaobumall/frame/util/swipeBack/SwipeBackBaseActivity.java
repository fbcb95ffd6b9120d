/*
 * Closes the screen when a touch starts within 20 dp of the left edge and lifts more than a third
 * of the screen width to the right of where it started.
 */
package com.tordetix.xiaobumall.frame.util.swipeBack;

import android.view.MotionEvent;

import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;
import com.tordetix.xiaobumall.frame.util.DimensionUtil;

/**
 * 从屏幕左边缘向右滑动超过屏幕宽度三分之一时关闭页面
 */
public class SwipeBackBaseActivity extends BaseActivity {
    private float downX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // -1 marks a touch that did not start at the edge.
                downX = ev.getX() <= DimensionUtil.dp2px(this, 20) ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only the net distance counts. For example, a width of 1080 gives 360, so a touch
                // down at x 10 and up at x 380 closes the screen.
                if (downX >= 0 && ev.getX() - downX > getResources().getDisplayMetrics().widthPixels / 3) {
                    downX = -1;
                    finish();
                    // The up event that closes the screen is consumed, so child views never
                    // receive it.
                    return true;
                }
                downX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
