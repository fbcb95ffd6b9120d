/*
 * Launches the app as the system would, under Robolectric and against the shop server from
 * AppTest. The main screen starts the splash, the tab pages report as loaded, and the looper runs
 * until the splash closes. It then prints the splash's last progress text, the latest toast, the
 * tab labels and the devices the server has recorded.
 */
package com.tordetix.xiaobumall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.mainFrame.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric from its launcher, as Android would, with the stand-in shop
 * server on this machine, and prints what it shows (README: "Start the app").
 * Not a test: surefire only runs it when named with -Dtest=AppLauncher.
 */
public class AppLauncher extends AppTest {

    @Test
    public void run() throws Exception {
        // Uses the launcher intent from the package manager, so the run starts from the activity
        // the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tordetix.xiaobumall");
        System.out.println("launch: " + launch);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        // The main screen starts the splash for a result when it is created, and that intent is
        // used to build the splash.
        Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        FrameLayout pane = main.findViewById(R.id.fl_wvPane);
        for (int i = 0; i < pane.getChildCount(); i++) {
            WebView wv = (WebView) pane.getChildAt(i);
            System.out.println("tab " + i + " loads " + shadowOf(wv).getLastLoadedUrl());
            // Robolectric WebViews load nothing, so onPageFinished is called by hand for each tab,
            // with the URL that tab was asked to load.
            shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        }
        waitFor(() -> splash.isFinishing(), 10000);
        System.out.println("splash closed at " + ((android.widget.TextView) splash.findViewById(R.id.progress_tv)).getText());
        // Runs the main looper for two more seconds so that pending work, such as toasts and
        // requests, can finish.
        waitFor(() -> false, 2000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        RadioGroup tabs = main.findViewById(R.id.radio_group_button);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab button: " + ((RadioButton) tabs.getChildAt(i)).getText());
        }
        System.out.println("devices registered on the server: " + server.devices.keySet());
    }
}
