/*
 * Makes the Back key exit the whole app only when it is pressed twice within two seconds. The
 * first press only shows a hint, and all other keys get the default handling.
 */
package com.tordetix.xiaobumall.frame.home.main.base;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tordetix.xiaobumall.frame.home.main.manager.ActivityManager;

/**
 * 父activity
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Time in milliseconds of the last Back press that showed the hint. Because it starts at 0,
     * the first press always shows the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: the hint shows at 10000 ms and the next press comes at 11500 ms. The
                // gap is 1500, not above 2000, so the app exits; a gap of exactly 2000 also exits.
                if ((secondTime - firstTime) > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;                                                     //更新firstTime
                } else {                                                                          //两次按键小于2秒时，退出应用
                    ActivityManager.exit();
                    ret = true;
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);

        }
        return ret;
    }
}
