/*
 * Shows a splash screen with a percent counter that a background loop raises every 10 ms toward a
 * target. Local "progress" broadcasts and a preload flag kept in SimpleStore push that target up.
 * Once the counter reads 100, at least 3 seconds have passed since creation and onCreate has
 * finished its setup, the activity finishes itself on the UI thread. Storage permission checks, a
 * permission dialog and a switch to MainActivity2 sit beside this flow, and the back key is
 * ignored.
 */
package com.tordetix.xiaobumall.frame.mainFrame.splash;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.adaptive.Adaptive;
import com.tordetix.xiaobumall.frame.adaptive.VirtualKBAdaptive;
import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.mainFrame.splash.base.LoadingBaseActivity;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashActivity extends LoadingBaseActivity {
    private String TAG = "[from:SplashActivity]";
    /**
     * Storage permissions that ManifestPermission found not granted. Entries are only ever
     * appended, so they remain across calls, and startActiviy shows its dialog only while the list
     * is empty.
     */
    private List<String> mRequestPermission=new ArrayList<>();
    private RelativeLayout mProgressRel;
    private TextView progressTv;
    /**
     * Target percent the counter climbs toward: preload completion adds 40 and the page broadcasts
     * share the other 60. Added to from the UI thread and the loop thread, so each add is atomic.
     */
    private final AtomicInteger gross = new AtomicInteger();
    /**
     * Percent shown on screen. Only the loop thread writes it, raising it by at most 1 per pass
     * toward gross, and the UI thread reads it to set the text.
     */
    private int progress =0;
    /**
     * Creation time in milliseconds, used to keep the splash up for at least 3000 ms.
     */
    private long firstTime;
    BroadcastReceiver mBRFinished =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds an equal integer share of 60, so with 3 urls each one adds 20.
            int now = gross.addAndGet(60/Config.urls.length);
            Log.e("进度：",now+" mainpage");

        }
    };
    /**
     * Keeps the loop running. It is set false on the UI thread right after finish(), which ends
     * the loop and makes any finish runnables posted later do nothing.
     */
    private boolean isCircle=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mProgressRel = findViewById(R.id.progress_rel);
        progressTv = findViewById(R.id.progress_tv);
        firstTime= System.currentTimeMillis();
        LocalBroadcastManager.getInstance(this).registerReceiver(mBRFinished,new IntentFilter("progress"));
        // Cleared before the loop starts and set again at the end of onCreate, so the loop cannot
        // finish the activity before the setup below has run.
        isPermission=false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCircle) {
                    // Polls a stored flag. Resetting it to "0" right after adding 40 makes each
                    // "1" count only once.
                    if(SimpleStore.getData("preload_finished").equals("1")){
                        gross.addAndGet(40);
                        SimpleStore.putData("preload_finished","0");
                        Log.e("预加载完毕",SimpleStore.getData("preload_finished"));
                    }
                    // Steps one percent per 10 ms pass, so the counter trails the target instead
                    // of jumping to it.
                    if (progress < gross.get()) {
                        progress++;
                    }
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressTv.setText(progress + "%");
                        }
                    });
                    // At 100, the loop sleeps through the rest of the 3 second minimum before it
                    // may finish.
                    if (progress ==100){
                        if(System.currentTimeMillis()-firstTime<3000){
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if (isPermission) {
                            SplashActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Several passes can post this before the flag turns false,
                                    // and this check lets only the first one finish.
                                    if(isCircle){
                                        Log.e("第一闪屏也关闭","关闭啦啦"+(System.currentTimeMillis()-firstTime));
                                        finish();
                                        isCircle=false;
                                    }
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        Adaptive.darkStatusBar(this);
        VirtualKBAdaptive.assistActivity(this, findViewById(android.R.id.content));
        isPermission=true;
    }

    public static int PERMISSION_REQ=2;
    private boolean isPermission=false;
    /**
     * Only logs when the request with code PERMISSION_REQ comes back cancelled. The result is not
     * otherwise used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==PERMISSION_REQ&&resultCode==RESULT_CANCELED)
        {
            Log.i(TAG, "onActivityResult: ");
        }
    }
    private String [] mPermission={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * On Android M and later, it collects each storage permission not granted to this process and
     * requests them together under PERMISSION_REQ. If none are missing, or on older versions, it
     * goes straight to startActiviy.
     */
    private void ManifestPermission(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            for (String one:mPermission) {
                if (checkPermission(one, Process.myPid(), Process.myUid())!= PackageManager.PERMISSION_GRANTED) {
                    mRequestPermission.add(one);
                }
            }
            if (!(mRequestPermission.isEmpty())){
                //用户访问授权
                requestPermissions(mRequestPermission.toArray(new String[mRequestPermission.size()]),PERMISSION_REQ);
            } else {
                startActiviy();
            }
        } else {
            startActiviy();
        }
    }
    /**
     * With no missing permissions, it shows a spinner dialog that cannot be cancelled by the user
     * and then cancels it from a runnable. On the UI thread runOnUiThread runs that runnable at
     * once, so the dialog closes right after it shows. Otherwise it only shows a toast.
     */
    public void startActiviy(){
        if (mRequestPermission.isEmpty()){
            final ProgressDialog mProgressDialog=new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle("权限管理");
            mProgressDialog.setCancelable(false);//不可撤销
            mProgressDialog.show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.cancel();
                    Log.i(TAG, "startActivity: ");
                }
            });
        } else{
            ToastUtil.toast("请打开您的权限");
        }
    }
    /**
     * Opens MainActivity2 and finishes this screen. The transition override right after
     * startActivity and finish sets the slide animations for that switch.
     */
    public void goHomeActivity(){
        Intent intent=new Intent(this,MainActivity2.class);
        this.startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
    }
    /**
     * Unregisters the receiver added in onCreate so the broadcast manager no longer holds this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBRFinished);
    }
    /**
     * Returning true consumes the back key so the user cannot close the splash. Other keys go to
     * the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
