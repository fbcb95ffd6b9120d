/*
 * Shows one web page in a WebView, taking the address from the "url" extra or a fixed store page
 * when the extra is absent. onCreate sets up the JSHook bridge, both WebView clients and the
 * settings before the first load, so the first page already has them. A main-frame load error
 * swaps in a blank page and shows the no-data overlay. Tapping that overlay checks the network and
 * reloads the same address. The activity stays registered with ActivityManager while it is alive,
 * and two back presses within two seconds end the whole app.
 */
package com.tordetix.xiaobumall.custom.customLogin;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.frame.adaptive.Adaptive;
import com.tordetix.xiaobumall.frame.adaptive.VirtualKBAdaptive;
import com.tordetix.xiaobumall.frame.home.main.manager.ActivityManager;
import com.tordetix.xiaobumall.frame.interact.js.JSHook;
import com.tordetix.xiaobumall.frame.util.NetUtil;
import com.tordetix.xiaobumall.frame.util.PermissionUtils;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

/**
 * 加载传入url（默认商城首页）的网页
 */
public class TempWebViewActivity extends AppCompatActivity {
    private WebView wv_pane;
    private FrameLayout fl_loading;
    private RelativeLayout fl_nodata;
    /**
     * Bare page loaded after a main-frame error, so the failed site's own error page does not show
     * under the overlay.
     */
    private String errorHtml = "<html><body><h1></h1></body></html>";
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_web_view);
        // Final so the retry listener below can reload exactly the same address after a failed
        // load.
        final String url;
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        } else {
            url = "https://shop.example/static/m/index.html";
        }
        wv_pane = findViewById(R.id.wv_pane);
        fl_loading = findViewById(R.id.fl_loading);
        tv_title = findViewById(R.id.tv_title);
        // Exposes JSHook to page scripts as the object android. It is added before loadUrl, so the
        // first page can already call it.
        wv_pane.addJavascriptInterface(new JSHook(TempWebViewActivity.this), "android");
        iniWebView(wv_pane);
        setWebView(wv_pane);
        wv_pane.loadUrl(url);

        //记录未退出程序前打开的所有activity，用户完全退出程序
        ActivityManager.add(this);


        ImageView giv_loading = findViewById(R.id.giv_loading);
        // The animated loading image stays until onPageFinished hides fl_loading, and nothing
        // shows it again for later loads or retries.
        Glide.with(this).load(R.drawable.loading).into(giv_loading);

        //无数据缺省页
        fl_nodata = findViewById(R.id.fl_nodata);
        fl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A network type of 0 counts as offline: the page stays hidden and the overlay
                // stays up. Otherwise the overlay is hidden and the original url is loaded again.
                if (NetUtil.getNetworkType(TempWebViewActivity.this) == 0) {
                    ToastUtil.toast("暂无网络");
                    wv_pane.setVisibility(View.INVISIBLE);
                    fl_nodata.setVisibility(View.VISIBLE);
                } else {
                    fl_nodata.setVisibility(View.INVISIBLE);
                    wv_pane.setVisibility(View.VISIBLE);
                    wv_pane.loadUrl(url);
                }

            }
        });
        Adaptive.darkStatusBar(this);
        VirtualKBAdaptive.assistActivity(this, findViewById(android.R.id.content));
    }

    /**
     * The chrome client drives the title bar and geolocation prompts. The view client handles load
     * errors, link handling and the loading overlay.
     */
    private void iniWebView(final WebView wv) {
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title that is contained in the current URL, such as the address itself, leaves
                // the bar unchanged. The unreachable-page title hides the bar instead of
                // displaying it.
                if (title != null && !wv.getUrl().contains(title)) {
                    if ("网页无法打开".equals(title)){
                        tv_title.setVisibility(View.GONE);
                    }else{
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(title);
                    }
                }
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The origin and callback go to PermissionUtils, which decides whether to grant
                // location.
                PermissionUtils.askGeolocation(TempWebViewActivity.this, origin, callback);

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }


        });


        wv.setWebViewClient(new WebViewClient() {


            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and above, only a failure of the main document replaces the page; a
                // failed image or script leaves the loaded page as it is.
                if (!request.isForMainFrame()) {
                    return;
                }
                Log.e("页面错误1", "错误");
                view.loadData(errorHtml, "text/html", "UTF-8");
                fl_nodata.setVisibility(View.VISIBLE);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("页面错误2", "错误");
                view.loadData(errorHtml, "text/html", "UTF-8");
                fl_nodata.setVisibility(View.VISIBLE);
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {

                // Returning false makes this WebView load each link itself instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted：", url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Runs for any finished page, including errorHtml, so the loading overlay is gone
                // even after a failure.
                fl_loading.setVisibility(View.GONE);

            }


            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
            }
        });
    }

    /**
     * Turns on JavaScript, DOM storage, databases and geolocation, with the geolocation database
     * kept in the app-private database directory. Fits pages to the screen width and keeps the app
     * cache in the cache directory.
     */
    private void setWebView(WebView wv) {

        WebSettings webSettings = wv.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置布局
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cache limit.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓存大小
        String appCachePath = this.getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, compatibility mode lets some HTTP content load inside HTTPS
            // pages instead of blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);  //设置加载进来的页面自适应手机屏幕（可缩放）
        webSettings.setLoadWithOverviewMode(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ActivityManager.add in onCreate so a destroyed screen is no longer in the
        // exit list.
        ActivityManager.remove(this);
    }

    //退出程序
    long firstTime = 0;
    /**
     * Back never steps through WebView history here. A press more than 2000 ms after the recorded
     * time only shows the toast and records its own time. For example, presses at 10000 and 11500
     * ms differ by 1500, so the second press ends every registered activity and then the process.
     * firstTime starts at 0, so the very first press always shows the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000){
                Toast.makeText(TempWebViewActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            }else{
                ActivityManager.exit();
                System.exit(0);
                result = true;
            }
        } else{
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
