/*
 * Drives the phone-number login screen, the main login screen, and the page bridge's login and
 * logout against the test server. The login helper fills in both fields, clicks the button and
 * returns the latest toast. Input errors show their toast at once, while server answers are
 * awaited with waitFor. A successful login is checked in two places: the stored token and
 * username, and the entity and device records the server receives for that user.
 */
package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tordetix.xiaobumall.custom.customLogin.login.Activity_Login;
import com.tordetix.xiaobumall.custom.customLogin.login.Activity_Login2;
import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.interact.js.JSHook;
import com.tordetix.xiaobumall.frame.util.SimpleStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** Whether the server holds a record (device or location entity) for the user. */
    private static boolean recorded(java.util.Collection<java.util.Map<String, String>> records, String username) {
        // the copy is made under the synchronized collection's own lock
        for (java.util.Map<String, String> record : new java.util.ArrayList<>(records)) {
            if (username.equals(record.get("username"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the toast current right after the click. For input errors this is already the
     * answer; for server answers the caller waits.
     */
    private static String login(Activity_Login2 screen, String phone, String pass) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText(pass);
        screen.findViewById(R.id.btn_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneLoginChecksInputAndLogsInOnTheServer() throws Exception {
        final Activity_Login2 screen = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        // The four input checks in turn: empty phone, a malformed ten-digit number starting with
        // 2, empty password, and "123", which is shorter than the accepted "123456".
        assertEquals("手机号码不能为空", login(screen, "", "123456"));
        assertEquals("请输入正确的手机号码", login(screen, "2380000000", "123456"));
        assertEquals("密码不能为空", login(screen, "13800000000", ""));
        assertEquals("密码过短", login(screen, "13800000000", "123"));

        // The reset clears older toasts, so waitFor reacts only to the answer to this attempt.
        ShadowToast.reset();
        login(screen, "13800000000", "wrong-password");
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A rejected password keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        login(screen, "13800000000", "123456");
        assertTrue(waitFor(() -> screen.isFinishing(), 5000));
        // The stored token must be one the server issued, which ties the client state to a real
        // server session.
        assertTrue(server.tokens.containsKey(SimpleStore.getData("token")));
        assertEquals("13800000000", SimpleStore.getData("username"));
        assertEquals("true", SimpleStore.getData("isUpload"));
        assertTrue(waitFor(() -> recorded(server.entities, "13800000000") && recorded(server.devices.values(), "13800000000"), 5000));
    }

    @Test
    public void failedLoginSaysSoAndKeepsThePasswordOutOfTheAddress() throws Exception {
        final Activity_Login2 screen = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        // The failing answer records each request in queries. The first recorded request must not
        // contain the password.
        java.util.List<String> queries = new java.util.ArrayList<>();
        answering(500, queries);
        ShadowToast.reset();
        login(screen, "13800000000", "123456");
        // The progress bar shows while the request is in flight and is hidden once the failure
        // toast appears.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_login).getVisibility());
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("登录失败,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_login).getVisibility());
        // String.valueOf turns a null entry into "null" instead of throwing.
        assertFalse(String.valueOf(queries.get(0)).contains("123456"));
    }

    @Test
    public void loginScreenOpensPagesOrSaysWhy() throws Exception {
        Activity_Login screen = Robolectric.buildActivity(Activity_Login.class).setup().get();
        // The video view and the first image both show when the screen opens.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_immg).getVisibility());

        screen.findViewById(R.id.img_phone).performClick();
        Intent phone = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), phone.getComponent().getClassName());
        // The phone entry opens the web login page with the app parameters appended after "?".
        assertTrue(phone.getStringExtra("url").startsWith("https://shop.example/static/m/login.html?"));
        screen.findViewById(R.id.tv_register).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("register.html?"));

        screen.findViewById(R.id.img_WX).performClick();
        // Without the WeChat client installed, the WeChat entry only shows a toast.
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each of the three entries shows the no-network toast before
        // doing anything else.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.img_phone, R.id.tv_register, R.id.img_WX}) {
            ShadowToast.reset();
            ((ImageView) screen.findViewById(id)).performClick();
            assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
        }
        // Starts from before the offline loop were already taken off the queue, so a non-null
        // value here would come from an offline click.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pageLoginAndLogoutThroughTheBridge() throws Exception {
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class).setup().get();
        server.tokens.put("page-token", "13900000000");
        JSHook hook = new JSHook(page);
        // appClose with a known token stores the token, username and phone number, closes the
        // page, and leads to server records for the user.
        hook.appClose("2", "page-token", "13900000000");
        assertEquals("page-token", SimpleStore.getData("token"));
        assertEquals("13900000000", SimpleStore.getData("username"));
        assertEquals("13900000000", SimpleStore.getData("tel"));
        assertTrue(page.isFinishing());
        assertTrue(waitFor(() -> recorded(server.entities, "13900000000") && recorded(server.devices.values(), "13900000000"), 5000));

        // logOut puts the token back to "0", the value the rest of the app treats as logged out.
        hook.logOut("ok");
        assertEquals("0", SimpleStore.getData("token"));
    }
}
