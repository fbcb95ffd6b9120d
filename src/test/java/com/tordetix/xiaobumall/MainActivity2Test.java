/*
 * Covers MainActivity2 from launch onward. It starts SplashActivity for a result, and builds one
 * WebView per Config.urls and one tab per Config.names. The splash closes only once every page has
 * finished loading and at least three seconds have passed. When its result comes back, the pages
 * are loaded again. Further tests cover tab switching, link handling, load-error reload, the back
 * key, the style broadcast and the switch button. The last test checks that SplitUrlUtil adds the
 * app parameters once and can take them off exactly.
 */
package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.custom.customLogin.TempWebViewActivity;
import com.tordetix.xiaobumall.frame.home.fragment.MyCenterFragment;
import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.mainFrame.splash.SplashActivity;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivity2Test extends AppTest {

    @Test
    public void launcherRunsSplashPreloadTabsAndLinks() throws Exception {
        // The package manager's launch intent starts the activity the way the launcher would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tordetix.xiaobumall");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        // MainActivity2 opens the splash for a result, and the splash is built from that same
        // intent.
        Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // The start time is taken before the splash is built, to check that it stays at least 3000
        // ms.
        long start = System.currentTimeMillis();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();

        FrameLayout pane = main.findViewById(R.id.fl_wvPane);
        RadioGroup tabs = main.findViewById(R.id.radio_group_button);
        // The pane must hold exactly one WebView per configured url, and the tab group one button
        // per name.
        assertEquals(Config.urls.length, pane.getChildCount());
        assertEquals(Config.names.length, tabs.getChildCount());
        for (int i = 0; i < pane.getChildCount(); i++) {
            WebView wv = (WebView) pane.getChildAt(i);
            String url = shadowOf(wv).getLastLoadedUrl();
            assertEquals(SplitUrlUtil.split(Config.urls[i]), url);
            // Robolectric's WebView loads nothing, so each page's onPageFinished is called by
            // hand; the splash progress counts these calls up to "100%".
            shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        }
        assertTrue(waitFor(() -> splash.isFinishing(), 10000));
        // All pages finished almost at once, yet the splash must still last at least three
        // seconds.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals("100%", ((TextView) splash.findViewById(R.id.progress_tv)).getText().toString());
        WebView home = (WebView) pane.getChildAt(0);
        assertEquals(View.VISIBLE, home.getVisibility());

        // back from the splash: splash_2_finish reloads every page
        home.loadUrl("about:blank");
        shadowOf(main).receiveResult(splashIntent, Activity.RESULT_OK, null);
        // The waitFor result is ignored; the assertion after it decides.
        waitFor(() -> !"about:blank".equals(shadowOf(home).getLastLoadedUrl()), 2000);
        assertEquals(SplitUrlUtil.split(Config.urls[0]), shadowOf(home).getLastLoadedUrl());

        // a tab shows its page, its title and calls appShow
        ((RadioButton) tabs.getChildAt(1)).performClick();
        assertEquals(View.VISIBLE, pane.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, home.getVisibility());
        assertEquals(Config.titles[1], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) pane.getChildAt(1)).getLastEvaluatedJavascript().contains("appShow("));

        // the last tab is the personal centre
        ((RadioButton) tabs.getChildAt(Config.names.length - 1)).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold) != null, 2000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold) instanceof MyCenterFragment);

        // after preload a link other than the home page opens in CommonWebViewActivity
        String link = "https://shop.example/static/m/order.html";
        // Returning true means the app took the link and started CommonWebViewActivity with the
        // address after SplitUrlUtil has processed it.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SplitUrlUtil.split(link), opened.getStringExtra("url"));
    }

    @Test
    public void failedLoadReloadBackStyleAndSwitch() throws Exception {
        // Built without a launch intent; only the home WebView at index 0 is used.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        WebView home = (WebView) ((FrameLayout) main.findViewById(R.id.fl_wvPane)).getChildAt(0);
        // A load error on the home page shows the reload button.
        shadowOf(home).getWebViewClient().onReceivedError(home, -2, "offline", shadowOf(home).getLastLoadedUrl());
        View reload = main.findViewById(R.id.iv_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // The marker url shows that the reload button loads the home page's address again.
        home.loadUrl("about:blank");
        reload.performClick();
        assertEquals("重新加载中，请稍等", ShadowToast.getTextOfLatestToast());
        assertEquals(SplitUrlUtil.split(Config.urls[0]), shadowOf(home).getLastLoadedUrl());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same button only shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        reload.performClick();
        assertEquals("暂无网络，请稍后重试", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The first back press shows a toast instead of leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        RadioButton tab = (RadioButton) ((RadioGroup) main.findViewById(R.id.radio_group_button)).getChildAt(0);
        // The colour before any broadcast is kept, because style "b" must bring it back.
        int styleB = tab.getCurrentTextColor();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("setStyle").putExtra("style", "a"));
        // LocalBroadcastManager delivers through the main looper, so it is idled before the colour
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getResources().getColor(R.color.tab_text_on2), tab.getCurrentTextColor());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("setStyle").putExtra("style", "b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(styleB, tab.getCurrentTextColor());

        // Drains any pending start, so the next read returns the activity opened by the switch.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.tv_switch).performClick();
        assertEquals(TempWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appParametersAreAddedOnceAndTakenOffAgain() {
        // For each configured url, split adds "aid=0&pid=DemoShop&app=android". A second split
        // changes nothing, and recover gives back the original.
        for (String url : Config.urls) {
            String split = SplitUrlUtil.split(url);
            assertTrue(split.contains("aid=0&pid=DemoShop&app=android"));
            assertEquals(split, SplitUrlUtil.split(split));
            assertEquals(url, SplitUrlUtil.recover(split));
        }
        // A page's own pid is kept, the app parameters go after it and before the "#top" fragment,
        // and recover removes only what split added.
        String own = "https://shop.example/a.html?pid=Own#top";
        assertEquals("https://shop.example/a.html?pid=Own&aid=0&pid=DemoShop&app=android#top", SplitUrlUtil.split(own));
        assertEquals(own, SplitUrlUtil.recover(SplitUrlUtil.split(own)));
    }
}
