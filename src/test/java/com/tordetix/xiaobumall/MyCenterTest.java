/*
 * Tests the personal centre shown on MainActivity2's last tab, plus the photo picker it uses.
 * centre() builds the main activity, discards its splash request, opens the last tab and returns
 * the fragment's placeholder view. item() finds a row by its label and loginAs() gives the server
 * and SimpleStore a new token. Together they let each test pick a user and read back which rows
 * show, where clicks lead and what reaches the server. The tests cover logged-out and logged-in
 * views by user and token expiry. They also cover answers that arrive after the fragment is gone,
 * the avatar upload and its permissions, the page file chooser, and the photo picker.
 */
package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.function.positionReport.Activity_FaceIdent;
import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.util.PickPhotoWindow;
import com.tordetix.xiaobumall.frame.util.SimpleStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MyCenterTest extends AppTest {
    /**
     * Set by centre() or directly by a test; the shadow lookups below read from it.
     */
    private MainActivity2 main;

    private View centre() throws Exception {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Takes the splash's start-for-result off the queue, so later reads return requests made
        // by the centre.
        shadowOf(main).getNextStartedActivityForResult();
        RadioGroup tabs = main.findViewById(R.id.radio_group_button);
        ((RadioButton) tabs.getChildAt(Config.names.length - 1)).performClick();
        // The fragment's view appears only after its transaction runs, so the wait is for ll_pane.
        waitFor(() -> main.findViewById(R.id.ll_pane) != null, 2000);
        return main.findViewById(R.id.fl_placehold);
    }

    /**
     * Returns the pane row whose tv_text equals the label, or null when there is none. A renamed
     * label therefore fails with a NullPointerException at the caller.
     */
    private static View item(View centre, String text) {
        ViewGroup pane = centre.findViewById(R.id.ll_pane);
        for (int i = 0; i < pane.getChildCount(); i++) {
            TextView tv = pane.getChildAt(i).findViewById(R.id.tv_text);
            if (tv != null && tv.getText().toString().equals(text)) {
                return pane.getChildAt(i);
            }
        }
        return null;
    }

    private static String userName(View centre) {
        return ((TextView) centre.findViewById(R.id.tv_userName)).getText().toString();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private String loginAs(String username) {
        // System.nanoTime makes each token distinct, e.g. "token-13800000000" followed by digits,
        // so tokens from earlier logins never match.
        String token = "token-" + username + System.nanoTime();
        server.tokens.put(token, username);
        SimpleStore.putData("token", token);
        return token;
    }

    @Test
    public void loggedOutShowsLoginTipAndOpensLoginPages() throws Exception {
        View centre = centre();
        // Logged out: the login tip replaces the name, the report and exit rows are hidden, and
        // the address row still shows.
        assertEquals(main.getString(R.string.info_login_tip), userName(centre));
        assertEquals(View.GONE, item(centre, "位置上报").getVisibility());
        assertEquals(View.GONE, item(centre, "退出").getVisibility());
        assertEquals(View.VISIBLE, item(centre, "收货地址").getVisibility());

        centre.findViewById(R.id.tv_userName).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/m/login.html?"));
        centre.findViewById(R.id.ll_func_bar).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/m/order.html?"));
        // With token "0", the address row opens the login page instead of the address page.
        SimpleStore.putData("token", "0");
        item(centre, "收货地址").performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/m/login.html?"));
    }

    @Test
    public void loggedInShowsUserInfoByPrivilegeAndLogsOut() throws Exception {
        loginAs("13800000000");
        final View centre = centre();
        // For 13800000000 the server returns the name 张三, and this user gets the report and exit
        // rows.
        assertTrue(waitFor(() -> userName(centre).equals("张三"), 5000));
        assertEquals(View.VISIBLE, item(centre, "位置上报").getVisibility());
        assertEquals(View.VISIBLE, item(centre, "退出").getVisibility());

        item(centre, "收货地址").performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/m/address.html?"));
        // With these permissions granted, the report row goes straight to Activity_FaceIdent with
        // Camera set to 1.
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item(centre, "位置上报").performClick();
        Intent face = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_FaceIdent.class.getName(), face.getComponent().getClassName());
        assertEquals(1, face.getIntExtra("Camera", 0));

        // Logging out resets the token and the view right away, without waiting for the server.
        item(centre, "退出").performClick();
        assertEquals("0", SimpleStore.getData("token"));
        assertEquals(main.getString(R.string.info_login_tip), userName(centre));
        assertEquals(View.GONE, item(centre, "退出").getVisibility());
    }

    @Test
    public void plainUserSeesNoPrivilegedItemsAndAnUnknownTokenLogsOut() throws Exception {
        loginAs("13900000000");
        final View centre = centre();
        // This user has no name on the server, so the phone number is shown, and the report row
        // stays hidden.
        assertTrue(waitFor(() -> userName(centre).equals("13900000000"), 5000));
        assertEquals(View.GONE, item(centre, "位置上报").getVisibility());
        assertEquals(View.VISIBLE, item(centre, "退出").getVisibility());

        // The unknown token is sent when onResume fetches the user again; the server rejects it
        // and the app logs out.
        SimpleStore.putData("token", "unknown-token");
        main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold).onResume();
        assertTrue(waitFor(() -> "0".equals(SimpleStore.getData("token")), 5000));
        assertEquals(main.getString(R.string.info_login_tip), userName(centre));
    }

    @Test
    public void answersThatArriveAfterTheCentreIsGoneAreTakenQuietly() throws Exception {
        loginAs("13800000000");
        final View centre = centre();
        assertTrue(waitFor(() -> userName(centre).equals("张三"), 5000));
        android.support.v4.app.Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold);
        SimpleStore.putData("token", "unknown-token");
        // The first resume uses the unknown token. The second comes after the server starts
        // failing, and the fragment is removed before either answer arrives.
        fragment.onResume();
        java.util.List<String> failed = new java.util.ArrayList<>();
        answering(500, failed);
        fragment.onResume();
        main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Rx hands a crash in a callback to the main thread's handler
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        assertTrue(waitFor(() -> "0".equals(SimpleStore.getData("token")) && !failed.isEmpty(), 5000));
        // An extra 300 ms gives any late callback time to crash before the handler is removed.
        waitFor(() -> false, 300);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(new java.util.ArrayList<Throwable>(), crashes);
    }

    @Test
    public void avatarChangeUploadsAndSetsThePortrait() throws Exception {
        loginAs("13800000000");
        final View centre = centre();
        assertTrue(waitFor(() -> userName(centre).equals("张三"), 5000));
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, tapping the avatar opens PickPhotoWindow with cropping
        // asked for.
        centre.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoWindow.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isCrop", false));

        // The picker is played by hand: a file written under the app's pictures folder is returned
        // as the "capture" extra.
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "head.jpg");
        Files.write(photo.toPath(), "head-photo".getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("capture", photo.getPath()));
        // userimg becomes non-empty once the upload is saved, and its value is the key of the
        // stored file.
        assertTrue(waitFor(() -> !server.users.get("13800000000").get("userimg").isEmpty(), 5000));
        String key = server.users.get("13800000000").get("userimg");
        assertEquals("head-photo", new String(server.files.get(key), StandardCharsets.UTF_8));
    }

    @Test
    public void refusedAvatarPermissionToastsOrOffersSettings() throws Exception {
        loginAs("13800000000");
        final View centre = centre();
        assertTrue(waitFor(() -> userName(centre).equals("张三"), 5000));
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // refused for good: the settings dialog
        centre.findViewById(R.id.iv_head).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Camera is denied and storage granted, using the platform's -1 and 0. Without a rationale
        // to show, the settings dialog opens and no toast appears.
        main.onRequestPermissionsResult(request.requestCode, asked, new int[]{-1, 0});
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // When a rationale should be shown, the same refusal gives a toast instead of the dialog.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        centre.findViewById(R.id.iv_head).performClick();
        request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, asked, new int[]{-1, 0});
        assertEquals("更改头像需要相应权限，请授权哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageFileInputHandsTheChosenFileOrNull() throws Exception {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult();
        WebView wv = (WebView) ((FrameLayout) main.findViewById(R.id.fl_wvPane)).getChildAt(0);
        final Uri[][] got = new Uri[1][];
        // A null answer is mapped to an empty array, so got[0] stays null only while no answer has
        // come.
        ValueCallback<Uri[]> callback = value -> got[0] = value == null ? new Uri[0] : value;
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, callback, null);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The returned capture path reaches the page as a file Uri.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("capture", "/tmp/x.jpg"));
        assertEquals(Uri.fromFile(new File("/tmp/x.jpg")), got[0][0]);

        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, callback, null);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick hands back null, which the callback records as an empty array.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, got[0].length);
    }

    @Test
    public void pickPhotoReturnsThePhotoPathOrNothing() throws Exception {
        // With isCrop set, taking a photo launches ACTION_IMAGE_CAPTURE with an output Uri.
        PickPhotoWindow window = Robolectric.buildActivity(PickPhotoWindow.class,
                new Intent().putExtra("isCrop", true)).setup().get();
        window.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(window).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // no crop app here: the photo returns uncropped
        shadowOf(window).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        assertTrue(shadowOf(window).getResultIntent().getStringExtra("capture").endsWith(".jpg"));

        // Started without extras; cancel finishes the window and sets no result intent.
        PickPhotoWindow cancelled = Robolectric.buildActivity(PickPhotoWindow.class).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
