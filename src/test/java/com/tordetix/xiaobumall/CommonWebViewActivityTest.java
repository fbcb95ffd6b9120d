/*
 * Drives CommonWebViewActivity and TempWebViewActivity under Robolectric. It checks which header
 * buttons a page gets, closing by the back key or an edge swipe, and which URLs receive the
 * "android" JavaScript interface. It also checks geolocation prompts answered through a dialog and
 * the no-data view after load errors.
 */
package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordetix.xiaobumall.custom.customLogin.TempWebViewActivity;

import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.mainFrame.preload.Preload;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonWebViewActivityTest extends AppTest {

    /**
     * Builds a page whose "url" extra is the given URL with the app parameters added by split.
     */
    private static CommonWebViewActivity open(String url) {
        return Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", SplitUrlUtil.split(url))).setup().get();
    }

    @Test
    public void pageSettingsShowTheButtonsAndTheAddPage() {
        // Preload.startup is expected to finish synchronously and to mark itself done with "1"
        // before any page opens.
        Preload.startup();
        assertEquals("1", SimpleStore.getData("preload_finished"));

        // The address page is expected to show the back bar and the add icon but not the add text.
        // Its add button opens the address-add page, again with the parameters added.
        CommonWebViewActivity address = open("https://shop.example/static/m/address.html");
        assertEquals(View.VISIBLE, address.findViewById(R.id.lin_back).getVisibility());
        assertEquals(View.VISIBLE, address.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.GONE, address.findViewById(R.id.tv_add).getVisibility());
        address.findViewById(R.id.lin_add).performClick();
        assertEquals(SplitUrlUtil.split("https://shop.example/static/m/address_add.html"),
                shadowOf(address).getNextStartedActivity().getStringExtra("url"));

        // This page shows the add text instead.
        CommonWebViewActivity rail = open("https://shop.example/source/leave/source/app/baidurail.html?pid=DemoShop");
        assertEquals(View.VISIBLE, rail.findViewById(R.id.tv_add).getVisibility());

        // The order page shows only the back icon, and a page not listed here gets no add button
        // at all.
        CommonWebViewActivity order = open("https://shop.example/static/m/order.html");
        assertEquals(View.VISIBLE, order.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.lin_add).getVisibility());
        CommonWebViewActivity other = open("https://shop.example/static/m/goods.html");
        assertEquals(View.GONE, other.findViewById(R.id.lin_add).getVisibility());
    }

    @Test
    public void closesOnBackOrASwipeFromTheLeftEdge() {
        CommonWebViewActivity page = open("https://shop.example/static/m/order.html");
        // The back key alone is expected to finish the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        CommonWebViewActivity swiped = open("https://shop.example/static/m/order.html");
        int width = swiped.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        // A swipe that starts in the middle of the screen is expected to do nothing, however far
        // it goes.
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 2f, 100, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, width - 1, 100, 0));
        assertFalse(swiped.isFinishing());
        // This swipe starts 2 px from the edge and lifts at half the width, a net move of width/2
        // - 2. That is more than a third of the width, so the page is expected to finish.
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 100, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width / 3f, 100, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, width / 2f, 100, 0));
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void onlyTheShopsOwnPagesGetTheBridge() {
        // Only the shop's host over https gets the bridge; the same host over plain http and any
        // other host get none.
        assertNotNull(shadowOf((WebView) open("https://shop.example/static/m/order.html").findViewById(R.id.wv)).getJavascriptInterface("android"));
        assertNull(shadowOf((WebView) open("http://shop.example/static/m/order.html").findViewById(R.id.wv)).getJavascriptInterface("android"));
        assertNull(shadowOf((WebView) open("https://other.example/page.html").findViewById(R.id.wv)).getJavascriptInterface("android"));
    }

    @Test
    public void pagesGetTheLocationOnlyWhenTheUserAllowsIt() {
        Activity temp = Robolectric.buildActivity(TempWebViewActivity.class).setup().get();
        // The same checks run for a page's WebView and for the temp screen's pane.
        for (WebView wv : new WebView[]{open("https://shop.example/static/m/address.html").findViewById(R.id.wv), temp.findViewById(R.id.wv_pane)}) {
            List<String> answers = new ArrayList<>();
            // Each answer is recorded as "origin allow retain".
            GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
            shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example/", callback);
            // The prompt waits for the user instead of answering right away.
            assertTrue(answers.isEmpty());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Dialog button callbacks are delivered through the main looper, so the looper is
            // drained before the next step.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example/", callback);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The expected answers are deny, then allow, each with retain false, in that order.
            assertEquals(Arrays.asList("https://shop.example/ false false", "https://shop.example/ true false"), answers);
        }
    }

    /**
     * Builds a dynamic proxy whose every method returns mainFrame, so code under test may call
     * only boolean methods such as isForMainFrame on it.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void aFailedPartOfAPageLeavesThePageAFailedPageShowsNoData() {
        TempWebViewActivity temp = Robolectric.buildActivity(TempWebViewActivity.class).setup().get();
        WebView wv = temp.findViewById(R.id.wv_pane);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // An error for a subresource leaves the no-data view hidden, while one for the main frame
        // shows it. The error object is null, so the client must not depend on it.
        client.onReceivedError(wv, request(false), null);
        assertEquals(View.INVISIBLE, temp.findViewById(R.id.fl_nodata).getVisibility());
        client.onReceivedError(wv, request(true), null);
        assertEquals(View.VISIBLE, temp.findViewById(R.id.fl_nodata).getVisibility());
    }
}
