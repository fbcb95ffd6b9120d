/*
 * Checks device registration, the position-report flow and the location listener registry against
 * the shared test server from AppTest. The first test waits for the device record created at
 * startup. It then makes the server fail and checks that the retry runs only once the main looper
 * has advanced ten seconds. The report test goes from the page bridge through the face-photo
 * activity to LocationService, and ends with a tracked point for the user. Another test covers the
 * refusal paths: GPS off, a cancelled photo, and being logged out. The last test reaches
 * LocationManager's static listener map and client through reflection.
 */
package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.tordetix.xiaobumall.custom.customLogin.TempWebViewActivity;
import com.tordetix.xiaobumall.custom.customLogin.login.Activity_Login;
import com.tordetix.xiaobumall.frame.function.positionReport.Activity_FaceIdent;
import com.tordetix.xiaobumall.frame.interact.js.JSHook;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.mainFrame.baseComponents.device.RegistratPush;
import com.tordetix.xiaobumall.frame.systemService.loaction.service.LocationService;
import com.tordetix.xiaobumall.frame.util.GetDeviceNum;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.location.LocationManager;
import com.tordetix.xiaobumall.frame.util.location.inteface.MyLocationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

public class LocationTest extends AppTest {
    /**
     * Every permission grant, system service lookup and started-service check below goes through
     * this Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The platform location manager, whose shadow lets a test switch the GPS provider on or off
     * and inject fixes.
     */
    private android.location.LocationManager androidLocation() {
        return (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS-provider fix stamped with the current time; for example fix(31.5, 121.25) is
     * the fix the report test expects back as latitude "31.5".
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Matches username and latitude as strings, so the latitude must be written the way the server
     * records it, e.g. "31.5" for 31.5.
     */
    private static boolean tracked(String username, String latitude) {
        // The scan holds the list's own lock, because points are added from the server side while
        // the test polls.
        synchronized (server.tracks) {
            for (Map<String, String> point : server.tracks) {
                if (username.equals(point.get("username")) && latitude.equals(point.get("latitude"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startRegistersTheDeviceAndRetriesAFailure() throws Exception {
        // The uuid is derived the same way the app derives it, so it is the key of the record
        // registered at startup.
        final String uuid = new GetDeviceNum(app).getDeviceUuid().toString();
        assertTrue(waitFor(() -> server.devices.containsKey(uuid), 5000));
        Map<String, String> device = server.devices.get(uuid);
        // The aid and pid values match the app parameters that SplitUrlUtil adds to page
        // addresses.
        assertEquals("android", device.get("app"));
        assertEquals("xiaobu", device.get("application"));
        assertEquals(JPushInterface.getRegistrationID(app), device.get("registrationId"));
        assertEquals("0", device.get("aid"));
        assertEquals("DemoShop", device.get("pid"));

        // The record is removed, so the final check can pass only through a new registration.
        server.devices.remove(uuid);
        List<String> attempts = java.util.Collections.synchronizedList(new ArrayList<>());
        // The failing answer is set up with status 500. attempts collects the requests it sees and
        // is synchronized because they arrive off the test thread.
        answering(500, attempts);
        RegistratPush.registratPushDevice();
        // A condition that is never true turns waitFor into a 500 ms sleep, so an immediate retry
        // would have had time to show up here.
        waitFor(() -> false, 500);
        // one attempt, the next only after a pause
        assertEquals(1, attempts.size());
        // Points the app back at the live server, so the delayed retry can succeed.
        System.setProperty(NetWork.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
        assertFalse(server.devices.containsKey(uuid));
        // The retry sits on the main looper with a delay, so only advancing the looper's clock by
        // ten seconds releases it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.devices.containsKey(uuid), 5000));
    }

    @Test
    public void positionReportUploadsTheFaceAndTracksTheUser() throws Exception {
        // The token is known to the server and maps to the stored username, so server-side token
        // checks succeed and the app counts as logged in.
        server.tokens.put("face-token", "13800000000");
        SimpleStore.putData("token", "face-token");
        SimpleStore.putData("username", "13800000000");
        SimpleStore.putData("isUpload", "true");
        // All permissions are granted up front so the flow never stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // With GPS enabled, the location service is allowed to start; the next test covers GPS
        // switched off.
        shadowOf(androidLocation()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        TempWebViewActivity page = Robolectric.buildActivity(TempWebViewActivity.class).setup().get();
        // toUpsitePage is the bridge call a page makes, and for a logged-in user it opens
        // Activity_FaceIdent.
        new JSHook(page).toUpsitePage();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_FaceIdent.class.getName(), open.getComponent().getClassName());

        final Activity_FaceIdent face = Robolectric.buildActivity(Activity_FaceIdent.class, open).setup().get();
        // The face activity asks for a camera capture as soon as it is set up; the intent carries
        // the output Uri and the facing extra.
        Intent camera = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(1, camera.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        // The test acts as the camera: it writes known bytes to the output Uri, so the upload can
        // be recognised by its content.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("face-photo".getBytes(StandardCharsets.UTF_8));
        }
        // A RESULT_OK answer starts the upload; afterwards the activity finishes, shows the toast
        // and starts LocationService.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> face.isFinishing(), 5000));
        assertEquals("开启定位", ShadowToast.getTextOfLatestToast());
        // The upload is found by content, because the key the server stored it under is not known
        // to the test.
        assertTrue(server.files.values().stream().anyMatch(b -> new String(b, StandardCharsets.UTF_8).equals("face-photo")));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records started services, so the service is created and given its start
        // command by hand.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        shadowOf(androidLocation()).simulateLocation(fix(31.5, 121.25));
        assertTrue(waitFor(() -> tracked("13800000000", "31.5"), 5000));
    }

    @Test
    public void noGpsOrNoPhotoStartsNothingAndLoggedOutOpensLogin() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // GPS is switched off, so startLocationService must stop before it starts anything.
        shadowOf(androidLocation()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        TempWebViewActivity page = Robolectric.buildActivity(TempWebViewActivity.class).setup().get();
        final boolean[] called = {false};
        // The callback still runs when GPS is off, so a caller can react to the refusal.
        LocationManager.startLocationService(page, () -> called[0] = true);
        assertTrue(called[0]);
        assertEquals("需要开启GPS开关哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Built without an intent. Cancelling the camera must finish the activity and leave the
        // server's file count unchanged.
        Activity_FaceIdent face = Robolectric.buildActivity(Activity_FaceIdent.class).setup().get();
        int files = server.files.size();
        shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(face.isFinishing());
        assertEquals(files, server.files.size());

        // A token of "0" means logged out, and the same bridge call then opens the login screen
        // instead.
        SimpleStore.putData("token", "0");
        new JSHook(page).toUpsitePage();
        assertEquals(Activity_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationManagerHandsFixesToEveryListenerAndStopsAfterTheLast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(androidLocation()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // receiver is LocationManager's static map of listeners. It is cleared so the emptiness
        // check below sees only this test's listeners.
        Map<String, MyLocationListener> receivers = ReflectionHelpers.getStaticField(LocationManager.class, "receiver");
        receivers.clear();
        final List<String> got = new ArrayList<>();
        MyLocationListener first = new MyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                got.add("first " + location.getLatitude());
            }
        };
        MyLocationListener second = new MyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                got.add("second " + location.getLatitude());
            }
        };
        LocationClient client = ReflectionHelpers.getStaticField(LocationManager.class, "mLocationClient");
        // With the client set to null, startLocation must not register the listener. The saved
        // client is put back so the rest of the test uses it.
        ReflectionHelpers.setStaticField(LocationManager.class, "mLocationClient", null);
        LocationManager.startLocation(LocationManager.getOption1(), first);
        assertTrue(receivers.isEmpty());
        ReflectionHelpers.setStaticField(LocationManager.class, "mLocationClient", client);

        LocationManager.startLocation(LocationManager.getOption1(), first);
        LocationManager.startLocation(LocationManager.getOption2(), second);
        // One injected fix should reach both listeners. Idling the main looper delivers the
        // callbacks queued there.
        shadowOf(androidLocation()).simulateLocation(fix(30.0, 120.0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(got.contains("first 30.0") && got.contains("second 30.0"));

        // The client stays started while any listener remains, and stops only when the last one is
        // removed.
        LocationManager.stopLocation(first);
        assertTrue(client.isStarted());
        LocationManager.stopLocation(second);
        assertFalse(client.isStarted());
    }
}
