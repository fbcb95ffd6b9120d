/*
 * Login screen that loops a bundled video behind three buttons. Phone login and registration open
 * CommonWebViewActivity with an address passed through SplitUrlUtil.split, and WeChat login sends
 * an authorization request through the shared IWXAPI. Each button first checks that the network
 * type is not 0. A still frame from the same video is shown before playback, and the static
 * activity_login field points at the live instance.
 */
package com.tordetix.xiaobumall.custom.customLogin.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;
import com.tordetix.xiaobumall.frame.home.main.manager.ActivityManager;
import com.tordetix.xiaobumall.frame.util.NetUtil;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;
import com.tordetix.xiaobumall.frame.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Activity_Login extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the current login screen. onDestroy clears it only if it still points at
     * the instance being destroyed, so a newer instance keeps its reference.
     */
    public static Activity_Login activity_login=null;

    private ImageView img_phone, tv_register;
    private ImageView img_WX;


    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        activity_login=this;
        mVideoView = findViewById(R.id.videoView);
        // Address of the raw login_movie resource; both the still frame and playback use it.
        mPlayerPath = "android.resource://"
                + getPackageName() + "/" + R.raw.login_movie;

        img_WX = findViewById(R.id.img_WX);
        img_phone = findViewById(R.id.img_phone);
        tv_register = findViewById(R.id.tv_register);
        img_WX.setOnClickListener(this);
        img_phone.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        firstImmg=findViewById(R.id.first_immg);


        initImg();
        playVideoView();


        //记录未退出程序前打开的所有activity，用户完全退出程序
        ActivityManager.addLoginActivity(this);
    }
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    private void initImg(){
        // Shows a frame taken by MediaMetadataRetriever as a placeholder. Any failure is rethrown
        // through sneakyThrow and so ends onCreate.
        try {
            firstImmg.setVisibility(View.VISIBLE);
        /*      获取第一帧图像的一种方法  ，
            但做为网络视频此方法不适用
            */
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(this, Uri.parse(mPlayerPath));
            Bitmap bitmap = mmr.getFrameAtTime();
            firstImmg.setImageBitmap(bitmap);
            mmr.release();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    //播放视屏

    private SystemVideoView mVideoView;
    private String mPlayerPath;
    private ImageView firstImmg;

    /**
     * The URI is set on every call because onStop calls stopPlayback, which releases the player.
     * The completion listener starts playback again, so the video loops.
     */
    private void playVideoView() {
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(Uri.parse(mPlayerPath));
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                mVideoView.start();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onRestart() {
        playVideoView();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // onResume runs on every return to the foreground, so the video is set up and started
        // again after each pause or stop.
        playVideoView();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mVideoView.stopPlayback();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (activity_login == this) {
            activity_login = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // With no network only a toast is shown. Otherwise phone login and register each open the
        // web screen with their own address, and the WeChat button calls loginWX.
        switch (v.getId()) {

            case R.id.img_phone:

                if (NetUtil.getNetworkType(this) == 0) {
                    ToastUtil.toast("网络无连接");
                } else {
                    Intent itPhone = new Intent(this, CommonWebViewActivity.class);
                    itPhone.putExtra("url", SplitUrlUtil.split("https://shop.example/static/m/login.html"));
                    startActivity(itPhone);
                    return;
                }
                break;
            case R.id.tv_register:
                if (NetUtil.getNetworkType(this) == 0) {
                    ToastUtil.toast("网络无连接");
                } else {
                    Intent intent = new Intent(this, CommonWebViewActivity.class);
                    intent.putExtra("url", SplitUrlUtil.split("https://shop.example/source/leave/static/app/register.html"));
                    startActivity(intent);
                    return;
            }
            break;
            case R.id.img_WX:
                if (NetUtil.getNetworkType(this) == 0) {
                    ToastUtil.toast("网络无连接");
                } else {
                    loginWX();
                }
                break;

        }
    }

    public IWXAPI api;

    /**
     * 微信登陆
     *
     */
    private void loginWX(){
        // Uses the IWXAPI held by MyApplication. If WeChat is not installed, only a toast appears;
        // otherwise a SendAuth request with scope snsapi_userinfo and a fixed state string is
        // sent.
        api = MyApplication.api;
        if (!api.isWXAppInstalled()) {
            Toast.makeText(Activity_Login.this, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("拉起微信登录","拉起微信登录");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "jingmao_wx_login";
            api.sendReq(req);

        }
    }

    /**
     * 原样抛出异常，不需声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception passes
        // without a throws clause. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
