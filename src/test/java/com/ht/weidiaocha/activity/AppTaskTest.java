/*
 * Tests the download button on a detail page once its script has handed over an app task. The
 * button label moves through download, cancel, retry, install and launch, while the file on
 * external storage, the service's task and progress maps and the download database are checked.
 * Each test starts from a fresh process state with a signed-in user and storage write permission.
 * The APK comes from the back end, so waits poll the main looper while the background transfer
 * runs for real.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.freshProcess;
import static com.ht.weidiaocha.TestSupport.signIn;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static com.ht.weidiaocha.activity.DetailActivityTest.TASK_URL;
import static com.ht.weidiaocha.activity.DetailActivityTest.bridge;
import static com.ht.weidiaocha.activity.DetailActivityTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.common.AppPrefs;
import app.constants.StorageUtils;

import com.ht.weidiaocha.PostRecordingWebView;
import com.ht.weidiaocha.R;
import com.ht.weidiaocha.download.AppOpenedService;
import com.ht.weidiaocha.download.BreakDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The app task on a detail page: download with resume, cancel, retry, install and launch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class AppTaskTest {
    /**
     * The package name ties the task to the install broadcast, the database row and the app that
     * gets launched.
     */
    static final String PKG = "com.example.demoapp";
    static final String APK_URL = "http://app.example/c/apk/2001/demoapp.apk";
    /**
     * 256 KiB is large enough for a cancel or pause to land partway through the transfer.
     */
    static final int APK_SIZE = 262144;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Cached static state is cleared before signing in so that nothing leaks between tests.
        freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn();
    }

    /** a detail page whose script hands over an app task (type 1) */
    private DetailActivity taskPage() {
        return taskPage(APK_URL);
    }

    /**
     * The script bridge receives the package, the link and type "1", in that order. The test then
     * waits until the page shows its download bar.
     */
    private DetailActivity taskPage(String link) {
        DetailActivity detail = open(TASK_URL);
        DetailActivity.JsBridge page = bridge(detail);
        page.loadWenjuanAppPkgname(PKG);
        page.loadWenjuanAppLink(link);
        page.loadWenjuanAppType("1");
        waitFor("download bar", () -> detail.findViewById(R.id.detail_download_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static Button button(DetailActivity detail) {
        return detail.findViewById(R.id.detail_download_button);
    }

    /**
     * The expected file name matches the URL's last segment, even when the test link carries a
     * query.
     */
    private File apk() {
        return new File(StorageUtils.getExternalStoragePath(app) + "/apks/demoapp.apk");
    }

    /** the bytes the back end keeps for the task app */
    private static byte[] expectedApk() {
        // Each byte is the low 8 bits of i*31 plus the package hash, with int overflow wrapping.
        // Index 1, for example, holds the low byte of 31 plus the hash.
        byte[] bytes = new byte[APK_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + PKG.hashCode());
        }
        return bytes;
    }

    /**
     * A task missing from the map counts as not stopped, so waits on this pass only after the task
     * exists and has finished running.
     */
    private static boolean taskStopped() {
        download.DownloadTask task = (download.DownloadTask) BreakDownloadService.downloadTasks.get(APK_URL);
        return task != null && !task.running;
    }

    /** starts the download and waits for its first bytes on disk */
    private void startDownload(DetailActivity detail) {
        button(detail).performClick();
        // Right after the click the label begins with "取消" (cancel), and the rest of the label may
        // change as progress comes in.
        assertTrue(button(detail).getText().toString().startsWith("取消"));
        // Waiting for the first bytes makes the later cancel or pause land mid-transfer.
        waitFor("first bytes", () -> apk().length() > 0);
    }

    @Test
    public void downloadFetchesTheApkWithProgressAndEndsAtInstall() throws Exception {
        DetailActivity detail = taskPage();
        assertEquals("下载", button(detail).getText().toString());
        button(detail).performClick();
        waitFor("install", () -> "安装".equals(button(detail).getText().toString()));
        assertArrayEquals(expectedApk(), Files.readAllBytes(apk().toPath()));
        // The progress kept under task id 2001 must have reached 100.
        assertEquals(100, BreakDownloadService.downloadQueue.get(2001));
        button(detail).performClick();
        Intent install = shadowOf(detail).getNextStartedActivity();
        // Tapping install starts an activity carrying the APK's package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void leftoverFileOrAQueryWithASlashStillGivesTheWholeApk() throws Exception {
        // A 1000-byte leftover of zeros sits where the APK goes, and the finished file must still
        // equal the full expected bytes.
        apk().getParentFile().mkdirs();
        Files.write(apk().toPath(), new byte[1000]);
        // The query contains a slash, yet the file must still land at apks/demoapp.apk.
        DetailActivity detail = taskPage(APK_URL + "?from=/c/tsk/42");
        button(detail).performClick();
        waitFor("install", () -> "安装".equals(button(detail).getText().toString()));
        assertArrayEquals(expectedApk(), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void failedDownloadOffersRetry() {
        // The back end does not serve this link, so the download ends on "重试" (retry).
        DetailActivity detail = taskPage("http://app.example/c/apk/2001/gone.apk");
        button(detail).performClick();
        waitFor("retry", () -> "重试".equals(button(detail).getText().toString()));
    }

    @Test
    public void loadingRowWithoutItsProgressOffersDownload() {
        // The row says loading, but progress is held under 2002 rather than the row's 2001, so the
        // page offers a plain download.
        new db.DownloadDaoImpl(app).insertAppInfo(PKG, "2001", "demoapp.apk", "", "", "", APK_URL, "loading", apk().getPath());
        BreakDownloadService.downloadQueue.put(2002, 40);
        assertEquals("下载", button(taskPage()).getText().toString());
    }

    @Test
    public void cancelMidWayDropsTheDownloadAndALaterOneCompletes() throws Exception {
        DetailActivity detail = taskPage();
        startDownload(detail);
        button(detail).performClick();
        assertEquals("下载", button(detail).getText().toString());
        waitFor("stop", AppTaskTest::taskStopped);
        assertTrue(new db.DownloadDaoImpl(app).queryAppByName("demoapp.apk").isEmpty());
        // File.length is 0 for a missing file as well as an empty one, so either outcome passes.
        assertEquals(0, apk().length());

        button(detail).performClick();
        waitFor("install", () -> "安装".equals(button(detail).getText().toString()));
        assertArrayEquals(expectedApk(), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void droppedDownloadIsMarkedRetryOnNetworkLossAndResumesFromTheBytesOnDisk() throws Exception {
        DetailActivity detail = taskPage();
        startDownload(detail);
        // the connection drops mid-way (the host's part): the task stops with part of the file on disk
        DetailActivityTest.downloadService.pauseDownload(APK_URL);
        waitFor("stop", AppTaskTest::taskStopped);
        // A partial file must be non-empty and shorter than the whole APK, which proves the
        // transfer stopped partway.
        long partial = apk().length();
        assertTrue(partial > 0 && partial < APK_SIZE);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast must turn the button to retry once
        // the main looper delivers it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重试", button(detail).getText().toString());

        // The network is restored before retrying, and the finished file must match the whole APK.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        button(detail).performClick();
        waitFor("install", () -> "安装".equals(button(detail).getText().toString()));
        assertArrayEquals(expectedApk(), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void installingTheAppStartsTrackingAndTheButtonLaunchesIt() throws Exception {
        DetailActivity detail = taskPage();
        button(detail).performClick();
        waitFor("install", () -> "安装".equals(button(detail).getText().toString()));

        // The installed package needs a launcher activity so that the launch button has something
        // to start.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName(PKG, PKG + ".Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName(PKG, PKG + ".Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // The "package:" URI form is the one PackageAddedReceiver strips to get the package name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        Intent[] started = {null};
        waitFor("tracking", () -> {
            Intent next;
            // Drains every started service, keeping the last intent aimed at AppOpenedService and
            // ignoring the rest.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (AppOpenedService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent track = started[0];
        // The tracking intent carries the database id of the download row.
        assertEquals("2001", track.getStringExtra("apk_id"));
        waitFor("launch", () -> "启动".equals(button(detail).getText().toString()));
        // The receiver deletes the row once tracking has started.
        assertTrue(new db.DownloadDaoImpl(app).queryAppByPackage(PKG).isEmpty());

        // A running process named after the package lets one tracking pass record the app start
        // under key "2001".
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = PKG;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(AppOpenedService.class, track).create().startCommand(0, 1);
        waitFor("app_start_id", () -> PKG.equals(AppPrefs.getJsonValue(app, "app_start_id", "2001")));

        button(detail).performClick();
        assertEquals(PKG, shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void anotherPackageOrAWorkingNetworkLeavesTheDownloadAlone() {
        db.DownloadDao dao = new db.DownloadDaoImpl(app);
        dao.insertAppInfo(PKG, "2001", "demoapp.apk", "", "", "", APK_URL, "loading", apk().getPath());
        // This broadcast names an unrelated package, so no row matches and no tracking starts. The
        // network receiver runs while connected and changes nothing.
        new receiver.PackageAddedReceiver(app).onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        new receiver.NetworkChangeReceiver(dao).onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // At least one broadcast, PackageAddedReceiver's refresh, shows that its background lookup
        // has finished before the row is checked.
        waitFor("receivers", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > 0);
        assertEquals("loading", dao.queryAppByPackage(PKG).get("state"));
        Intent started;
        // None of the services started during the test may be AppOpenedService.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertTrue(!AppOpenedService.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
