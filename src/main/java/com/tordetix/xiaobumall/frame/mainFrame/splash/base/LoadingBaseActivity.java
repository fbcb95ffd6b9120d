/*
 * Base activity for loading screens that swallows the back key by returning true and passes every
 * other key to BaseActivity.
 */
package com.tordetix.xiaobumall.frame.mainFrame.splash.base;

import android.view.KeyEvent;

import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;

public class LoadingBaseActivity extends BaseActivity {
    String TAG = "LoadingBaseActivity";
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
