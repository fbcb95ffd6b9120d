package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.home.fragment.MyCenterFragment;
import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.mainFrame.splash.SplashActivity;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivity2Test extends AppTest {

    @Test
    public void launcherRunsSplashPreloadTabsAndLinks() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tordetix.xiaobumall");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        long start = System.currentTimeMillis();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();

        FrameLayout pane = main.findViewById(R.id.fl_wvPane);
        RadioGroup tabs = main.findViewById(R.id.radio_group_button);
        assertEquals(Config.urls.length, pane.getChildCount());
        assertEquals(Config.names.length, tabs.getChildCount());
        for (int i = 0; i < pane.getChildCount(); i++) {
            WebView wv = (WebView) pane.getChildAt(i);
            String url = shadowOf(wv).getLastLoadedUrl();
            assertEquals(SplitUrlUtil.split(Config.urls[i]), url);
            shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        }
        assertTrue(waitFor(() -> splash.isFinishing(), 10000));
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals("100%", ((TextView) splash.findViewById(R.id.progress_tv)).getText().toString());
        WebView home = (WebView) pane.getChildAt(0);
        assertEquals(View.VISIBLE, home.getVisibility());

        // back from the splash: splash_2_finish reloads every page
        home.loadUrl("about:blank");
        shadowOf(main).receiveResult(splashIntent, Activity.RESULT_OK, null);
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
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SplitUrlUtil.split(link), opened.getStringExtra("url"));
    }
}
