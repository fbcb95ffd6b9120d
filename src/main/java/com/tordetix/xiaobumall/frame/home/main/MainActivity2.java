/*
 * Runs a bottom tab bar whose tabs show either one of several preloaded WebViews or a native
 * fragment. On creation it starts a splash screen for a result, builds the tabs from the Config
 * arrays, and creates one WebView per Config.urls entry, loading them all together. During
 * preload, onPageFinished marks each URL in mapPageFinished and broadcasts "progress"; once every
 * URL has finished, loadFinished shows tab 0. After preload, a link that does not lead back to the
 * first URL opens in a separate activity. The selected tab index is stored in SimpleStore as
 * "currentIndex" and read back by onResume and reloadPage, and a reload tracks its pages in
 * mapLoadingFinished until they have all finished.
 */
package com.tordetix.xiaobumall.frame.home.main;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.custom.customLogin.CostomLogin;
import com.tordetix.xiaobumall.custom.customLogin.TempWebViewActivity;
import com.tordetix.xiaobumall.frame.adaptive.Adaptive;
import com.tordetix.xiaobumall.frame.adaptive.VirtualKBAdaptive;
import com.tordetix.xiaobumall.frame.home.fragment.MyCenterFragment;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;
import com.tordetix.xiaobumall.frame.home.main.manager.ActivityManager;
import com.tordetix.xiaobumall.frame.interact.js.CallJS;
import com.tordetix.xiaobumall.frame.interact.js.JSHook;
import com.tordetix.xiaobumall.frame.mainFrame.baseComponents.version.VersionControl;
import com.tordetix.xiaobumall.frame.mainFrame.preload.Preload;
import com.tordetix.xiaobumall.frame.mainFrame.splash.SplashActivity;
import com.tordetix.xiaobumall.frame.mainFrame.splash2.Splash2Logic;
import com.tordetix.xiaobumall.frame.util.NetUtil;
import com.tordetix.xiaobumall.frame.util.PermissionUtils;
import com.tordetix.xiaobumall.frame.util.PickPhotoWindow;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity2 extends BaseActivity {
	private static final String TAG = "[from：MainActivity2]";

	/**
	 * Request codes that onActivityResult uses to tell the splash result from the photo picker
	 * result.
	 */
	private static final int SPLASH_BACK_CODE = 1;
	private static final int CAMERA_BACK_CODE = 2;
	private View v_statusBar;
	private RadioGroup radio_group_button;
	/**
	 * Holds the page's file chooser callback until the picker returns; it is answered in
	 * onActivityResult, or with null when permissions are refused.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	private RelativeLayout tb_pane;
	private TextView tv_switch;
	private FrameLayout fl_reload, fl_placehold, fl_loading, fl_wvPane;
	private ImageView iv_loading;
	private MyCenterFragment myCenter;

	/**
	 * Position i holds the WebView for Config.urls[i], so a tab index can be used directly as a
	 * list index.
	 */
	private ArrayList<WebView> aryWebView = new ArrayList<>();

	/*************Flag****************/

	private Map<String, Boolean> mapPageFinished = new HashMap<>();
	/**
	 * mapPageFinished above gets a false entry per URL in iniWebView and is filled in during
	 * preload; this map gets entries only in reloadPage, so loadingLogic ignores finishes until a
	 * reload has registered its URLs.
	 */
	private Map<String, Boolean> mapLoadingFinished = new HashMap<>();

	// 是否预加载，如果仍处于预加载状态，则点击TabBar专题图片不进行跳转，显示为Loading状态
	private boolean isPreLoad = true;
	// 是否为页面点击重新加载状态，展示loading动画
	private boolean isPageReLoad = false;
	// 错误界面html

	private String errorHtml = "<html></html>";
	// 是否加载失败
	private boolean isLoadFaild = false;
	// 点击返回键首次时间
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		myCenter = new MyCenterFragment();
		// The splash starts before the views are built; its result later registers
		// brSplash2Finished and runs the second splash step.
		startActivityForResult(new Intent(this, SplashActivity.class), SPLASH_BACK_CODE);
		initView();
		// The length of Config.names sets the tab count, and tabs whose index is past Config.urls
		// show the fragment instead of a WebView.
		iniTabbar(Config.icon_on, Config.icon_no, Config.names, Config.names.length);
		iniWebView();
		MyApplication.getInstance().addActivity(this);
		ActivityManager.add(this);

		VirtualKBAdaptive.assistActivity(this, findViewById(R.id.ll_root_pane));

		// Lets other components switch the tab icons and text colours between two styles.
		LocalBroadcastManager.getInstance(this).registerReceiver(btSetStyle, new IntentFilter("setStyle"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Radio button ids equal tab indexes (setRadioButton sets the id to i), so the stored
		// index can be passed to check; for example, "2" checks the third tab.
		int currentID = Integer.parseInt(SimpleStore.getData("currentIndex"));
		radio_group_button.check(currentID);
		// The flag is reset before reloading so that a single request causes only one reload.
		if(SimpleStore.getData("reloadPage").equals("1")){
			SimpleStore.putData("reloadPage", "0");
			reloadPage();
		}

		// The bounds check skips tabs that have no WebView, such as the fragment tab.
		if (!isPreLoad && currentID < Config.urls.length) {
			CallJS.helloWeb("appshow", aryWebView.get(currentID));
		}

	}

	/**
	 * Registered only after the splash returns; when CostomLogin.login returns false, every page
	 * is reloaded.
	 */
	BroadcastReceiver brSplash2Finished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!CostomLogin.login(MainActivity2.this)){
				MainActivity2.this.reloadPage();
			}
		}
	};

	/**
	 * "b" applies icon_on/icon_no with the first text selector, which is the look the tabs start
	 * with, and "a" applies icon_on2/icon_no2 with the second selector; any other value changes
	 * nothing. Indexes run over the tab count, so each Config array needs that many entries.
	 */
	BroadcastReceiver btSetStyle = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String style = intent.getStringExtra("style");
			if (style.equals("b")) {
				for (int i = 0; i < radio_group_button.getChildCount(); i++) {
					setRadioButton((RadioButton) radio_group_button.getChildAt(i), i,
							Config.names[i], 11,
							getResources().getColorStateList(
									R.color.radiobutton_text_seletor), getResources()
									.getDrawable(Config.icon_on[i]), getResources()
									.getDrawable(Config.icon_no[i]));
				}
				radio_group_button.requestLayout();
			} else if (style.equals("a")) {
				for (int i = 0; i < radio_group_button.getChildCount(); i++) {
					setRadioButton((RadioButton) radio_group_button.getChildAt(i), i,
							Config.names[i], 11,
							getResources().getColorStateList(
									R.color.radiobutton_text_seletor2), getResources()
									.getDrawable(Config.icon_on2[i]), getResources()
									.getDrawable(Config.icon_no2[i]));
				}
				radio_group_button.requestLayout();
			}
		}
	};


	private void initView() {
		tb_pane = findViewById(R.id.tb_pane);
		// tb_pane must be assigned before this call, and v_statusBar must be found before
		// setStatusBar(0) below.
		showToolBar(0);

		tv_switch = findViewById(R.id.tv_switch);
		tv_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity2.this, TempWebViewActivity.class);
				intent.putExtra("url", "http://center.example/mango/static/m/home.html?app=android");
				startActivity(intent);
			}
		});

		fl_reload = findViewById(R.id.iv_reload);
		fl_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload is only tried when a network is available; otherwise only a toast is
				// shown.
				if (NetUtil.hasNetwork(MainActivity2.this)) {
					reloadPage();
					ToastUtil.toastByLong("重新加载中，请稍等");
				} else {
					ToastUtil.toastByLong("暂无网络，请稍后重试");
				}
			}
		});

		fl_reload.setVisibility(View.GONE);

		fl_placehold = findViewById(R.id.fl_placehold);
		fl_placehold.setVisibility(View.INVISIBLE);

		fl_loading = findViewById(R.id.fl_loading);

		iv_loading = findViewById(R.id.iv_loading);
		fl_loading.setVisibility(View.GONE);
		// The loading animation is loaded once with the disk cache turned off; the overlay stays
		// hidden until a reload shows it.
		Glide.with(this)
				.load(R.drawable.loading)
				.placeholder(R.drawable.loading)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(iv_loading);

		v_statusBar = findViewById(R.id.v_statusBar);
		ViewGroup.LayoutParams layoutParams = v_statusBar.getLayoutParams();
		// Gives the placeholder view the real status bar height so the page content starts below
		// the system bar.
		layoutParams.height = Adaptive.getStatusBarHeight(this);
		v_statusBar.setLayoutParams(layoutParams);
		setStatusBar(0);

	}

	private void iniWebView() {

		fl_wvPane = findViewById(R.id.fl_wvPane);

		for (int i = 0; i < Config.urls.length; i++) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			WebView tempWV = new WebView(this);
			tempWV.setLayoutParams(lp);

			// Each WebView gets its own JSHook, which page script can reach through the name
			// "android".
			fl_wvPane.addView(tempWV);
			// The map key is the raw Config URL, while loadUrl gets the split form; onPageFinished
			// uses SplitUrlUtil.recover to map a loaded URL back to its key.
			mapPageFinished.put(Config.urls[i], false);
			aryWebView.add(tempWV);
			tempWV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			tempWV.addJavascriptInterface(new JSHook(this), "android");
			// The client and the settings are applied before loadUrl so that the first load
			// already reaches these handlers.
			iniWebViewClient(tempWV);
			webSet(tempWV);
			tempWV.loadUrl(SplitUrlUtil.split(Config.urls[i]));
		}

	}

	/**
	 * Clears the failure flag, shows the loading overlay and reloads every page, marking each URL
	 * unfinished so that loadingLogic can tell when all of them are back.
	 */
	private void reloadPage() {
		isPageReLoad = true;
		isLoadFaild = false;
		fl_loading.setVisibility(View.VISIBLE);
		for (int i = 0; i < aryWebView.size(); i++) {
			if (aryWebView.get(i) != null) {
				aryWebView.get(i).loadUrl(SplitUrlUtil.split(Config.urls[i]));
				mapLoadingFinished.put(Config.urls[i], false);
			}
		}
		// The saved tab's WebView is shown again; on a fragment tab the index matches no WebView,
		// so all of them are hidden.
		showWVByIndex(Integer.parseInt(SimpleStore.getData("currentIndex")));
	}

	private void webSet(WebView w) {
		// 支持JavaScript
		WebSettings webSettings = w.getSettings();
		// Where a setting is written twice below, the last call wins: the layout algorithm ends as
		// SINGLE_COLUMN and the app cache path ends as the cache directory.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setTextZoom(100);
		webSettings.setDatabaseEnabled(true);
		// One private "database" directory is shared by database storage and geolocation storage.
		final String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		webSettings.setAppCachePath(dir);
		webSettings.setUseWideViewPort(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}else{
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB).
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}


	/**
	 * On an error during preload, the preload ends at once so the splash does not wait for the
	 * other pages. isLoadFaild keeps the reload button visible after a reload finishes.
	 */
	private void notNetProcess(WebView view, String url,String error) {
		if (isPreLoad) {
			overPreload();
		}
		if (mapLoadingFinished.get(SplitUrlUtil.recover(url)) != null) {
		}
		isLoadFaild = true;
		fl_reload.setVisibility(View.VISIBLE);
	}

	private void iniWebViewClient(WebView wv) {

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				MainActivity2.this.mFilePathCallback = filePathCallback;
				PermissionUtils.getPermission(MainActivity2.this,
						new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
						new PermissionUtils.PermissionCallBack() {
							@Override
							public void complete(Map<String, Boolean> resultMap, List<String> neverAgreeList) {
								// When all permissions are granted, the picker opens without
								// cropping and its result comes back under CAMERA_BACK_CODE.
								if (PermissionUtils.isAllPass(resultMap)) {
									Intent intent = new Intent(MainActivity2.this, PickPhotoWindow.class);
									intent.putExtra("crop", false);
									startActivityForResult(intent, CAMERA_BACK_CODE);
									overridePendingTransition(R.anim.pick_photo_in_animi, R.anim.pick_photo_out_animi);
								} else {
									if (neverAgreeList.size() > 0) {
										// Builds one permission name per line for the dialog body.
										String tip = "\n";
										for (int i = 0; i < neverAgreeList.size(); i++) {
											tip += PermissionUtils.getPermissionlName(neverAgreeList.get(i)) + "\n";
										}
										PermissionUtils.showPermissionDialog(MainActivity2.this,
												"重要提示", "有未获取权限，APP将无法正常使用：", tip, "是否进入权限管理页面进行设置?");
									} else {
										ToastUtil.toast("未获取相关权限，请授权");
									}
									// Passing null tells the WebView the choice was cancelled,
									// which frees the page's file input.
									mFilePathCallback.onReceiveValue(null);
								}
							}
						});

				return true;
			}
		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Both error callbacks lead to notNetProcess, so the error handling is the same on
				// every API level.
				notNetProcess(view, failingUrl,"onReceivedError:url:" + failingUrl + "   description:" + description + "  errorCode:" + description);
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				notNetProcess(view, request.getUrl().toString(),"onReceivedError: url:" + request.getUrl().toString() + " " + " errorCode:" + error.getErrorCode());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView load the link in place. During preload every
				// link loads in place; afterwards a link that recovers to Config.urls[0] stays,
				// and any other link opens CommonWebViewActivity.
				boolean result = false;
				// 预加载结束后，非首页的链接在新页面中打开
				if (!isPreLoad) {
					String srcStr = SplitUrlUtil.recover(url);
					if (!srcStr.equals(Config.urls[0])) {
						startNewActivity(SplitUrlUtil.split(url));
						result = true;
					}
				}

				return result;
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Same rule as the String overload, for API levels that pass a WebResourceRequest.
				boolean result = false;
				// 预加载结束后，非首页的链接在新页面中打开
				if (!isPreLoad) {
					String srcStr = SplitUrlUtil.recover(request.getUrl().toString());
					if (!srcStr.equals(Config.urls[0])) {
						startNewActivity(SplitUrlUtil.split(request.getUrl().toString()));
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String srcStr = SplitUrlUtil.recover(url);

				if (isPreLoad) {
					// With no network, preload ends on the first finished page rather than waiting
					// for all of them.
					if (!NetUtil.hasNetwork(MainActivity2.this)) {
						overPreload();
					} else {
						// The false check sends "progress" only once per URL, even if a page
						// finishes more than once; URLs outside the map, such as navigations, are
						// ignored.
						if (mapPageFinished != null && mapPageFinished.get(srcStr) != null
								&& !mapPageFinished.get(srcStr)) {
							mapPageFinished.put(srcStr, true);
							LocalBroadcastManager.getInstance(MainActivity2.this).sendBroadcast(new Intent("progress"));
						}
						// For example, with three URLs the third distinct finish makes this true.
						// isPreLoad is cleared before loadFinished, so later finishes go to
						// loadingLogic.
						if (isAllFinished(mapPageFinished)) {
							isPreLoad = false;
							loadFinished();
						}
					}
				} else {
					// After preload, page finishes matter only for tracking a reload.
					loadingLogic(srcStr);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}

	/**
	 * Ends preload without waiting for the remaining pages; it is called at most once, because
	 * callers first check isPreLoad.
	 */
	private void overPreload() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("splash_finish"));
		loadFinished();
		isPreLoad = false;
	}

	private void loadingLogic(String url) {
		if (isPageReLoad) {
			// The null check skips URLs that reloadPage did not register, such as links followed
			// inside a page.
			if (mapLoadingFinished.get(url) != null) {
				mapLoadingFinished.put(url, true);
			}
			for (String s : mapLoadingFinished.keySet()) {
			}
			// The overlay and button are hidden once every page is back, and the button is shown
			// again if any error came in during the reload.
			if (isAllFinished(mapLoadingFinished)) {
				fl_loading.setVisibility(View.GONE);
				fl_reload.setVisibility(View.GONE);
				isPageReLoad = false;
				if (isLoadFaild) {
					fl_reload.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * Starts the preload work and the version check, tells the splash to close, and shows the
	 * first tab.
	 */
	private void loadFinished() {
		Preload.startup();
		VersionControl.getInstance().checkVersion(MainActivity2.this);
		LocalBroadcastManager.getInstance(MainActivity2.this).sendBroadcast(new Intent("splash_finish"));
		showWVByIndex(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SPLASH_BACK_CODE:
				// The receiver is registered before Splash2Logic runs, so its "splash_2_finish"
				// broadcast is not missed.
				LocalBroadcastManager.getInstance(this)
						.registerReceiver(brSplash2Finished, new IntentFilter("splash_2_finish"));
				Splash2Logic.logic(MainActivity2.this);
				break;
			case CAMERA_BACK_CODE:
				// Every path answers mFilePathCallback exactly once; a file path in "capture"
				// becomes a one-element file Uri array.
				if (data != null) {
					String fileName = data.getStringExtra("capture");
					if (fileName != null) {
						Uri[] uris = {Uri.fromFile(new File(fileName)) };
						mFilePathCallback.onReceiveValue(uris);
					} else {
						mFilePathCallback.onReceiveValue(null);
					}
				} else {
					mFilePathCallback.onReceiveValue(null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Opens a followed link on its own screen, marked as not the main page.
	 */
	private void startNewActivity(String url) {
		Intent intent = new Intent(MainActivity2.this, CommonWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("ISMAIN", false);
		startActivity(intent);
	}

	private void iniTabbar(int[] img_on, int[] img_no, String[] text,
						   int num) {
		// Resets the stored tab to the first one, so onResume checks tab 0 until the user
		// switches.
		SimpleStore.putData("currentIndex", "0");
		radio_group_button = findViewById(R.id.radio_group_button);

		for (int i = 0; i < num; i++) {
			RadioButton rb = new RadioButton(this);
			// Width 0 with weight 1 gives every tab an equal share of the bar.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f);
			setRadioButton(rb, i, text[i], 11,
					getResources().getColorStateList(R.color.radiobutton_text_seletor), getResources()
							.getDrawable(img_on[i]), getResources().getDrawable(img_no[i]));
			// The first tab is checked before the listener is attached at the end, so no change
			// callback fires for it.
			if (i == 0) {
				radio_group_button.check(rb.getId());
				rb.setChecked(true);
			}
			radio_group_button.addView(rb, i, params);
		}

		radio_group_button.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int index) {
				// Stored as a string; onResume and reloadPage parse it back into an int.
				SimpleStore.putData("currentIndex", "" + index);
				showToolBar(index);
				// A tab shows a WebView only if it has a non-empty URL. For example, with four
				// names and three URLs, tab 3 hides all WebViews and shows MyCenterFragment.
				if (index < Config.urls.length && !Config.urls[index].equals("")) {
					// 显示StatusBar
					fl_placehold.setVisibility(View.GONE);
					v_statusBar.setVisibility(View.VISIBLE);
					showWVByIndex(index);
					// 切换完成调用Native的js方法
					CallJS.helloWeb("appshow", aryWebView.get(index));

				} else {
					v_statusBar.setVisibility(View.GONE);
					// 显示Fragment
					// 隐藏StatusBar
					fl_placehold.setVisibility(View.VISIBLE);
					hideAllWebView();
					getSupportFragmentManager().beginTransaction().replace(R.id.fl_placehold,
							myCenter).commit();

				}

				Resources rs = getResources();
				// Config.STATUS_BG_COLOR needs an entry for every tab, fragment tabs included.
				SimpleStore.putData("currentStatusbarColor", rs.getColor(Config.STATUS_BG_COLOR[index]));
				setStatusBar(index);

			}
		});
	}

	/**
	 * Setting the id to the tab index ties RadioGroup's checked id to the tab. The state list
	 * shows the selected icon while checked, and explicit 65x65 bounds are needed because
	 * setCompoundDrawables draws with the drawable's own bounds.
	 */
	private RadioButton setRadioButton(RadioButton rb, int id, String text,
									   int textSize, ColorStateList textColor, Drawable selected,
									   Drawable unselected) {
		rb.setGravity(Gravity.CENTER);
		rb.setPadding(0, 20, 0, 0);
		rb.setText(text);
		rb.setTextSize(textSize);
		rb.setTextColor(textColor);
		rb.setButtonDrawable(null);
		rb.setId(id);
		rb.setBackground(null);
		rb.setCompoundDrawablePadding(10);
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_checked}, selected);
		sld.addState(new int[]{-android.R.attr.state_checked}, unselected);
		sld.setBounds(0, 0, 65, 65);
		rb.setCompoundDrawables(null, sld, null, null);
		return rb;
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		// Each WebView's cache is cleared and the WebView destroyed before the list is dropped;
		// the process then ends with System.exit.
		for (int i = 0; i < aryWebView.size(); i++) {
			if (aryWebView.get(i) != null) {
				aryWebView.get(i).clearCache(true);
				aryWebView.get(i).removeAllViews();
				aryWebView.get(i).destroy();
			}
		}
		aryWebView = null;
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(brSplash2Finished);
		System.exit(0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Two back presses within 2000 ms exit. For example, a press at 10,000 ms shows the
			// toast, a press at 11,500 ms exits, and a press at 12,500 ms would show the toast
			// again. Because firstTime starts at 0, the first press always shows the toast.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
			} else {
				ActivityManager.exit();
				isReturn = true;
			}
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}


	/**
	 * Sets every existing entry to false without adding any keys.
	 */
	private void resetFlagMap(Map<String, Boolean> flagMap) {
		for (String key : flagMap.keySet()) {
			flagMap.put(key, false);
		}
	}

	/**
	 * Checks only the Config.urls keys, so the map must hold every URL; a missing key unboxes null
	 * and throws.
	 */
	private boolean isAllFinished(Map<String, Boolean> flagMap) {
		boolean isAllFinished = true;
		for (int i = 0; i < Config.urls.length; i++) {
			if (!flagMap.get(Config.urls[i])) {
				isAllFinished = false;
			}
		}
		return isAllFinished;
	}

	/**
	 * An empty title hides the whole toolbar; Config.titles needs an entry per tab.
	 */
	private void showToolBar(int index) {
		if (!TextUtils.isEmpty(Config.titles[index])) {
			((TextView) tb_pane.findViewById(R.id.tv_title))
					.setText(Config.titles[index]);
			tb_pane.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
			tb_pane.setVisibility(View.VISIBLE);
		} else {
			tb_pane.setVisibility(View.GONE);
		}
	}


	private void hideAllWebView() {
		for (int i = 0; i < aryWebView.size(); i++) {
			hideWV(aryWebView.get(i));
		}
	}

	/**
	 * An index that matches no WebView hides all of them.
	 */
	private void showWVByIndex(int index) {
		for (int i = 0; i < aryWebView.size(); i++) {
			if (i == index) {
				showWV(aryWebView.get(i));
			} else {
				hideWV(aryWebView.get(i));
			}
		}
	}

	private void showWV(WebView wv) {
		wv.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps hidden pages laid out at full size, so switching tabs does not trigger a new
	 * layout.
	 */
	private void hideWV(WebView wv) {
		wv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the placeholder colour and chooses dark or light status bar icons for each tab.
	 */
	private void setStatusBar(int index) {
		Resources rs = getResources();
		v_statusBar.setBackgroundColor(rs.getColor(Config.STATUS_BG_COLOR[index]));
		if (Config.IS_STATUS_BAR_DARK[index]) {
			Adaptive.darkStatusBar(this);
		} else {
			Adaptive.cancelDarkStatusBar(this);
		}
	}
}
