package com.tordetix.xiaobumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordetix.xiaobumall.frame.home.main.MainActivity2;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class VersionTest extends AppTest {
    private MainActivity2 main;

    @Before
    public void mounted() {
        // The update is saved in the app's external files folder (see apk()), so external storage
        // is marked as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.settings.setProperty("version", "1.0.1");
        server.settings.setProperty("versiontype", "0");
        // The notes use a literal "/n" as a separator; newVersionAsksWithItsInformation expects
        // each piece on its own line, each followed by "\n".
        server.settings.setProperty("information", "修复已知问题/n优化体验");
        server.settings.setProperty("apk", "target/app.ap_");
    }

    /** Starts MainActivity2 and finishes its pages: loadFinished starts the version check. */
    private Dialog check() throws Exception {
        // main is first set here, so tests that touch main's package manager must call check()
        // first; the intent started at launch is popped so later getNextStartedActivity calls see
        // only intents started after the check.
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        FrameLayout pane = main.findViewById(R.id.fl_wvPane);
        for (int i = 0; i < pane.getChildCount(); i++) {
            WebView wv = (WebView) pane.getChildAt(i);
            // Robolectric's WebView does not load pages, so each child WebView is told it finished
            // its last URL by hand.
            shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        }
        // Either a dialog or a toast ends the wait; the latest dialog is returned, which is null
        // when the check only toasted or nothing came in time.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null, 3000);
        return ShadowDialog.getLatestDialog();
    }

    private File apk() {
        return new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "xiaobu.apk");
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        server.settings.setProperty("version", "1.0");
        assertNull(check());
        // The condition is never true, so this only lets 500 ms pass, so that a dialog shown late
        // also fails the test.
        waitFor(() -> false, 500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newVersionAsksWithItsInformation() throws Exception {
        Dialog dialog = check();
        // Expected text: the prompt line, then "修复已知问题" and "优化体验", each ending in "\n".
        assertEquals("检测到新版本，是否下载更新\n修复已知问题\n优化体验\n",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no).getVisibility());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());

        // Clears the dialog record so that check() returns only the dialog from the next run.
        ShadowDialog.reset();
        server.settings.setProperty("versiontype", "1");
        // versiontype "1" hides the "no" button, so the user cannot decline the update.
        assertEquals(View.GONE, check().findViewById(R.id.no).getVisibility());

        // without a type or notes: the default text, and no way out but to update
        ShadowDialog.reset();
        server.settings.remove("versiontype");
        server.settings.remove("information");
        dialog = check();
        assertEquals("\n检测到新版本，是否下载更新\n", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.no).getVisibility());
    }

    @Test
    public void downloadOfAForeignPackageIsDeletedAndNotInstalled() throws Exception {
        Dialog dialog = check();
        dialog.findViewById(R.id.yes).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing(), 5000));
        assertEquals("已下载：100%", ((TextView) progress.findViewById(R.id.text_percent)).getText().toString());
        // No archive info is registered for this path, so the download is not taken as the app's
        // own package: the file is deleted and no installer is started.
        assertTrue(waitFor(() -> !apk().exists(), 3000));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void downloadSignedLikeTheAppOpensTheInstaller() throws Exception {
        Signature signature = new Signature("0a0b0c");
        Dialog dialog = check();
        // The installed app and the archive get the same package name and signature; this needs
        // main, which check() sets.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI under the app's package name as authority, and the read
        // grant flag lets it open that URI.
        assertEquals("com.tordetix.xiaobumall", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(apk().exists());
    }

    @Test
    public void failedCheckToastsAndFailedDownloadClosesTheProgress() throws Exception {
        server.settings.setProperty("apk", "target/no-such.apk");
        Dialog dialog = check();
        dialog.findViewById(R.id.yes).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !progress.isShowing(), 5000));

        ShadowDialog.reset();
        // Nothing listens on port 1, so the version request fails: no dialog, and the failure
        // toast is expected.
        System.setProperty(NetWork.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertNull(check());
        assertEquals("isShowByAll数据加载失败，请查看网络是否连接", ShadowToast.getTextOfLatestToast());
    }
}
