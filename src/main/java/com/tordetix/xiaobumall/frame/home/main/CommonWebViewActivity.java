/*
 * Shows one web page per activity in a WebView, under a toolbar whose back and add buttons follow
 * per-URL page info held by MyApplication. onCreate reads the "url" extra, or falls back to a
 * fixed index page, then builds the views and sets up the WebView clients and settings. It
 * attaches the JSHook bridge only to https pages on the host of Config.urls[0], loads the page and
 * registers with ActivityManager. Every link the page follows is intercepted: one containing
 * Config.urls[0] closes this screen, and any other opens a new instance of this activity. Page
 * file uploads go through a permission check and PickPhotoWindow, and onActivityResult hands the
 * result to the stored callback.
 */
package com.tordetix.xiaobumall.frame.home.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.adaptive.Adaptive;
import com.tordetix.xiaobumall.frame.adaptive.VirtualKBAdaptive;
import com.tordetix.xiaobumall.frame.bean.PageInfoBean;
import com.tordetix.xiaobumall.frame.home.main.manager.ActivityManager;
import com.tordetix.xiaobumall.frame.interact.js.CallJS;
import com.tordetix.xiaobumall.frame.interact.js.JSHook;
import com.tordetix.xiaobumall.frame.util.NetUtil;
import com.tordetix.xiaobumall.frame.util.PermissionUtils;
import com.tordetix.xiaobumall.frame.util.PickPhotoWindow;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;
import com.tordetix.xiaobumall.frame.util.ToastUtil;
import com.tordetix.xiaobumall.frame.util.swipeBack.SwipeBackBaseActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonWebViewActivity extends SwipeBackBaseActivity implements View.OnClickListener{
    private String TAG = "CommonWebViewActivity";

    /**
     * errorHtml is what onReceivedError loads into the WebView in place of the failed page.
     */
    private String mainUrl, errorHtml = "<html><body><h1></h1></body></html>";    // 错误界面部分
    /**
     * isFirst makes onResume reload mainUrl on the first resume only.
     */
    private boolean isFirst = true,isShowLoading=true;

    private WebView wv;
    private FrameLayout fl_loading;
    private LinearLayout lin_back, lin_add;
    private ImageView iv_back, iv_add, img_nodata, iv_loading;
    private TextView tv_title, tv_add;
    private View v_statusBar;
    private RelativeLayout tb;

    private PageInfoBean pageInfoBean;
    /**
     * Holds the title map last read by getPageInfo.
     */
    private Map<String, PageInfoBean> map;

    /**
     * The order of the steps below matters: init must run first, because iniWebView, setWebView
     * and the bridge check all use the wv field that init looks up.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        /**
         * 接收传递的url
         */

        mainUrl = getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : "https://shop.example/static/m/index.html";

        Log.e("通用webview","新来的连接："+mainUrl);

        init();
        iniWebView();
        setWebView();
        // 原生接口只交给商城自己的 https 页面
        Uri page = Uri.parse(mainUrl);
        // The bridge needs both an https scheme and a host equal to that of Config.urls[0]. For
        // example, an http address on the same host gets no "android" object. The check runs once
        // against mainUrl, but link clicks never navigate this WebView, so every new page gets its
        // own check in its own activity.
        if ("https".equals(page.getScheme()) && Uri.parse(Config.urls[0]).getHost().equals(page.getHost())) {
            wv.addJavascriptInterface(new JSHook(this), "android");
        }
        wv.loadUrl(mainUrl);

        // The lookup must come before setTitleOrButtonBar, which reads pageInfoBean to decide the
        // toolbar buttons.
        pageInfoBean = getPageInfo(mainUrl);
        setTitleOrButtonBar();
        // The registration is undone in onDestroy through removeCommonActivity.
        ActivityManager.addCommonActivity(CommonWebViewActivity.this);
        /**
         * 虚拟按键的适配
         */
        VirtualKBAdaptive.assistActivity(this,findViewById(android.R.id.content));

    }

    /**
     * Runs on every return to this screen. It handles a pending payment result, reloads the page
     * on the first resume, and always tells the page it is visible again.
     */
    protected void onResume() {
        super.onResume();
        wv.setVisibility(View.VISIBLE);
        String wxPay_success = SimpleStore.getData("wxPayIsSuccess");
        Log.e(TAG, "onResume: "+wxPay_success);
        // When the stored flag is "1", it is reset to "0" before the page is notified. Each time
        // the flag is set, paySuccess is sent once, and then ActivityManager.closeCommonActivity
        // is called.
        if (wxPay_success.equals("1")) {
            if (wv != null) {
                SimpleStore.putData("wxPayIsSuccess","0");
                CallJS.helloWeb("paySuccess", wv);
                ActivityManager.closeCommonActivity();
            }
        }

        /**
         * 首次显示时重新加载地址
         */
        if (isFirst) {
            // onCreate has already loaded mainUrl, so this first resume loads the same address a
            // second time.
            isFirst = false;
            wv.loadUrl(mainUrl);
        }

        // "appshow" is sent on every resume, including the first, after any reload above.
        CallJS.helloWeb("appshow", wv);
    }

    //UI初始化
    @SuppressLint("WrongViewCast")
    private void init() {
        // Looks up the toolbar, loading overlay and retry image, and colours the toolbar. All four
        // back and add views share this activity's onClick.
        fl_loading = findViewById(R.id.fl_loading);
        tb = findViewById(R.id.tb);
        tv_title = findViewById(R.id.tv_title);

        tv_title.setTextColor(getResources().getColor(R.color.white));
        fl_loading.setVisibility(View.GONE);
        tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        iv_back = findViewById(R.id.iv_back);
        img_nodata = findViewById(R.id.img_nodata);
        lin_back = findViewById(R.id.lin_back);
        iv_add = findViewById(R.id.iv_add);
        lin_add = findViewById(R.id.lin_add);
        tv_add = findViewById(R.id.tv_add);
        iv_back.setOnClickListener(this);
        lin_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        lin_add.setOnClickListener(this);
        wv = findViewById(R.id.wv);


        wv.setVisibility(View.VISIBLE);
        img_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type of 0 counts as offline: the retry image stays up and the WebView
                // is hidden. Any other value reloads mainUrl and reapplies the toolbar setup.
                @SuppressWarnings("deprecation") int networkType = NetUtil.getNetworkType(CommonWebViewActivity.this);
                if (networkType == 0) {
                    ToastUtil.toast("暂无网络");
                    wv.setVisibility(View.INVISIBLE);
                    img_nodata.setVisibility(View.VISIBLE);
                } else {
                    img_nodata.setVisibility(View.INVISIBLE);
                    wv.setVisibility(View.VISIBLE);
                    wv.loadUrl(mainUrl);
                    setTitleOrButtonBar();
                }
            }
        });

        iv_loading = findViewById(R.id.iv_loading);
        // The loading animation is bound once here; onPageStarted and onPageFinished only toggle
        // its visibility.
        Glide.with(CommonWebViewActivity.this).load(R.drawable.loading)
                .placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_loading);
        v_statusBar = findViewById(R.id.v_statusBar);

        // The spacer view is sized to the status bar height, so the coloured toolbar starts below
        // the system status bar.
        ViewGroup.LayoutParams layoutParams = v_statusBar.getLayoutParams();
        layoutParams.height = Adaptive.getStatusBarHeight(this);
        v_statusBar.setLayoutParams(layoutParams);
        v_statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

    }

    //WebView初始化
    private void iniWebView() {



        wv.setWebChromeClient(new WebChromeClient() {
            //获取标题
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    // A title found inside the current URL is skipped, so an address-like title
                    // never replaces the toolbar text.
                    if (wv.getUrl().contains(title)) {
                    } else {
                        // This specific title hides the title view instead of showing it.
                        if ("网页无法打开".equals(title)) {
                            tv_title.setVisibility(View.GONE);
                        } else {
                            tv_title.setVisibility(View.VISIBLE);
                            tv_title.setText(title);
                        }
                    }
                }
            }

            //获取地理位置的权限
            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin, GeolocationPermissions.Callback callback) {
                // origin 就是请求地理位置权限的网页，由用户决定是否允许，不记住
                PermissionUtils.askGeolocation(CommonWebViewActivity.this, origin, callback);
                // PermissionUtils.askGeolocation receives the WebView callback and the page
                // origin, and the default handling is still invoked afterwards.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            //监听进度变化
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept in a field because the answer arrives later, in
                // onActivityResult or in the denial branch below. Returning true tells the WebView
                // this activity will deliver the result.
                mFilePathCallback = filePathCallback;

                PermissionUtils.getPermission(CommonWebViewActivity.this,
                        new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                        new PermissionUtils.PermissionCallBack() {
                            @Override
                            public void complete(Map<String, Boolean> resultMap, List<String> neverAgreeList) {
                                //如果所有权限都允许了，跳转回调，里面写要获取权限后的操作
                                if (PermissionUtils.isAllPass(resultMap)) {
                                    Intent intent = new Intent(CommonWebViewActivity.this, PickPhotoWindow.class);
                                    intent.putExtra("crop", false);
                                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                                    overridePendingTransition(R.anim.pick_photo_in_animi,R.anim.pick_photo_out_animi);
                                }
                                //如果有不允许的权限，提供跳转方法到系统设置里面开启权限
                                else {
                                    if (neverAgreeList.size() > 0) {
                                        String permissonName = "\n";
                                        // Permanently denied permissions are joined one per line.
                                        // For example, two denials produce "\nA\nB\n" for the
                                        // settings dialog.
                                        for (int i = 0; i < neverAgreeList.size(); i++) {
                                            permissonName += PermissionUtils.getPermissionlName(neverAgreeList.get(i)) + "\n";
                                        }
                                        PermissionUtils.showPermissionDialog(CommonWebViewActivity.this, "重要提示", "有未获取权限，APP将无法正常使用：", permissonName, "是否进入权限管理页面进行设置?");
                                    } else {
                                        ToastUtil.toast("未获取相关权限，请授权");
                                    }
                                    // On denial the page still gets an answer, null, so the
                                    // WebView is free to open a chooser again later.
                                    mFilePathCallback.onReceiveValue(null);
                                }
                            }
                        });
                return true;
            }
        });


        /*WebViewClient 就是辅助 WebView 处理各种通知、请求事件的。*/
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any SSL error cancels the load.
                handler.cancel();
            }

            //开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted:" + url);
                // The overlay covers the page from the start of each load until onPageFinished
                // hides it.
                fl_loading.setVisibility(View.VISIBLE);
                iv_loading.setVisibility(View.VISIBLE);
            }

            //当页面加载完毕会回调该方法，方便我们关闭一些加载动效，优化体验。
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                fl_loading.setVisibility(View.GONE);
                iv_loading.setVisibility(View.GONE);
                Log.e(TAG, "onPageFinished:" + url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failed page is replaced with errorHtml and the retry image is shown. Tapping
                // that image runs the network check set up in init.
                view.loadData(errorHtml, "text/html", "UTF-8");
                img_nodata.setVisibility(View.VISIBLE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                Log.e("shouldUrl", SplitUrlUtil.split(url));
                    // Any address containing Config.urls[0] sets currentIndex to "0" and closes
                    // this screen. Every other address opens a new activity with the
                    // SplitUrlUtil.split form of the URL. Returning true means this WebView never
                    // navigates by itself, so its history holds a single page.
                    if (url.contains(Config.urls[0])) {
                        SimpleStore.putData("currentIndex", "0");
                        finish();
                    }else {
                        startNewActivity(SplitUrlUtil.split(url));
                    }

                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    //WebView的各种设置
    private void setWebView() {
        WebSettings webSettings = wv.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");    // 设置默认解码
        webSettings.setSupportZoom(true);    // 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);    // 设置出现缩放工具
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        // The private "database" directory path is also used below as the geolocation database
        // path.
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setUseWideViewPort(true);   // 扩大比例缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLoadWithOverviewMode(true);    // 自适应屏幕
        webSettings.setGeolocationEnabled(true);   //允许 WebWiew 使用 Geolocation API
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setDomStorageEnabled(true); //设置支持H5页面的缓存功能,目前很多H5页面用到了HTML5的LocalStorage技术。
        webSettings.setDisplayZoomControls(false);
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // This call comes after the version branch above, so SINGLE_COLUMN replaces whichever
        // algorithm that branch chose.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置缓存大小
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        //getCacheDir():data/data/包名/cache
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        // The app cache uses the application cache directory, with the 8 * 1024 * 1024 byte (8
        // MiB) cap set just above.
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // webview从5.0开始默认不允许混合模式,https中不能加载http资源,需要设置开启。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http resources that the default mode
            // on this API level would block.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }




    //调用新的Activity加载新的地址
    private void startNewActivity(String url){
        // Each new address gets its own activity, so the back key returns to this page instead of
        // relying on WebView history.
        Log.e(TAG, "startNewActivity"+url);
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * Opens MainActivity2 without the splash. It scans all of Config.urls, and the last matching
     * index is the one stored. For example, a URL containing both urls[0] and urls[2] leaves
     * currentIndex at "2".
     */
    private void returnToMain(String url){
        Intent intent = new Intent(this,MainActivity2.class);
        intent.putExtra("splashShow",false);

        for (int i = 0; i < Config.urls.length; i++) {
            if (url.contains(Config.urls[i])) {
                SimpleStore.putData("currentIndex", i + "");
            }
        }
        startActivity(intent);
    }

    /**
     * Teardown order: load a blank page, clear history and cache, detach the WebView from its
     * parent, then destroy it. Setting wv to null stops the null checks elsewhere from touching
     * the destroyed view.
     */
    protected void onDestroy() {
        if (wv != null) {
            //释放WebView占用的资源
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();
            wv.clearCache(true);
            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
            wv = null;
        }
        ActivityManager.removeCommonActivity(this);
        super.onDestroy();
    }


    //设置标题栏或按钮
    private void setTitleOrButtonBar() {
        // A left flag of 1 shows the back button. A right flag of 1 shows the add area: a text
        // label for one fixed address, compared in its SplitUrlUtil.split form with mainUrl, and
        // an icon for every other page. With no page info, the add views are hidden and the back
        // views keep their layout state.
        if (pageInfoBean != null) {
            if (pageInfoBean.getLeft() == 1) {
                iv_back.setVisibility(View.VISIBLE);
                lin_back.setVisibility(View.VISIBLE);
            } else {
                iv_back.setVisibility(View.GONE);
                lin_back.setVisibility(View.GONE);
            }
            if (pageInfoBean.getRight() == 1) {
                lin_add.setVisibility(View.VISIBLE);
                if (mainUrl.equals(SplitUrlUtil.split("https://shop.example/source/leave/source/app/baidurail.html?pid=DemoShop"))) {
                    tv_add.setVisibility(View.VISIBLE);
                    iv_add.setVisibility(View.GONE);
                } else {
                    iv_add.setVisibility(View.VISIBLE);
                    tv_add.setVisibility(View.GONE);
                }
            } else {
                iv_add.setVisibility(View.GONE);
                lin_add.setVisibility(View.GONE);
            }
        } else {
            iv_add.setVisibility(View.GONE);
            lin_add.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the first entry whose key occurs in the URL and whose title flag is 1. The map's
     * iteration order decides which entry wins when several keys match. Returns null when the map
     * is null or nothing matches.
     */
    private PageInfoBean getPageInfo(String url) {
        map = MyApplication.getMap_title();
        Log.e("title start--------", url);
        if (map != null) {
            for (String key : map.keySet()) {
                Log.e("server url:", key);
                PageInfoBean obj = map.get(key);

                boolean contains = url.contains(key);
                boolean isShowTitle = obj.getTitle() == 1;
                if (contains && isShowTitle) {
                    Log.e("title end--------", url);
                    return obj;
                }
            }
        }
        return null;
    }

    //判断底部栏
    private PageInfoBean setBottomBar(String url) {
        // Works like getPageInfo, but uses the bottom map and requires a bottom flag of 1. A key
        // that matches with any other flag is skipped, and the search goes on.
        Map<String, PageInfoBean> map = MyApplication.getMap_bottom();
        if (map != null) {
            for (String key : map.keySet()) {
                PageInfoBean bottomInfoBean = map.get(key);
                if (url.contains(key)) {
                    if (bottomInfoBean.getBottom() == 1)
                        return bottomInfoBean;
                    else continue;
                }
            }
        }

        return null;
    }


    //按下回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown: "+keyCode );
        // Back is sent through the iv_back branch of onClick, which finishes this activity without
        // calling WebView goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(iv_back);
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
            case R.id.lin_add:
                if (pageInfoBean != null) {
                    // The add address is trimmed first, so an address of only spaces becomes empty
                    // and opens nothing.
                    String url = pageInfoBean.getAddurl().trim();
                    getPageInfo(url);
                    if (!url.equals("")) {
                        startNewActivity(SplitUrlUtil.split(url));
                    }

                }
                break;
            case R.id.iv_back:
            case R.id.lin_back:
                finish();
                break;
        }
    }


    private Uri imageUri;

    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * This request code connects startActivityForResult in onShowFileChooser with the case in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;


    //接收选择的图片并回传给网页
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", requestCode + "  " + resultCode);
        Log.e("onActivityResult", requestCode + "  " + resultCode);
        Log.e("onActivityResult", requestCode + "  " + resultCode);
        Log.e("onActivityResult", requestCode + "  " + resultCode);
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                // A "capture" path in the result is wrapped as a single-file Uri array for the
                // page. A missing intent, such as when the picker is closed, is answered with
                // null.
                if (data!=null){
                    String capture = data.getStringExtra("capture");
                    if (capture!=null){
                        Log.e("照片所在路径", capture);
                        Uri[] uris = new Uri[]{Uri.fromFile(new File(capture))};
                        mFilePathCallback.onReceiveValue(uris);
                    }
                }else {
                    mFilePathCallback.onReceiveValue(null);
                }
        }

    }
}
