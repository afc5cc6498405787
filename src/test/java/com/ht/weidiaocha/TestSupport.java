package com.ht.weidiaocha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.common.AppPrefs;
import app.common.UserResponseParser;

import com.ht.weidiaocha.download.BreakDownloadService;
import com.ht.weidiaocha.model.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the main looper (its clock moving on) until a condition holds; background work (AsyncTask, threads, the back end) runs for real. */
public final class TestSupport {
    private TestSupport() {
    }

    public static final String USER_DATES = "uid=demo@survey.test&pwd=123456&lang=zh-CN&chn=&id=1001&ver=1.0";

    /**
     * Static state that a new app process starts without: FileProvider's cached roots (each test
     * has its own data folders), the download service's task maps; and mounted storage.
     */
    public static void freshProcess() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BreakDownloadService.downloadTasks.clear();
        BreakDownloadService.downloadQueue.clear();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The host's part of bindService: the download service, created and bound for the app. */
    public static BreakDownloadService bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        BreakDownloadService service = Robolectric.buildService(BreakDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BreakDownloadService.class), service.onBind(new Intent()));
        return service;
    }

    /** Keeps the demo user's settings from the back end as the app does after a login. */
    public static UserModel signIn() {
        try (InputStream in = new URL("http://app.example/c/api/retrievesettings?uid=demo@survey.test&pwd=123456").openStream()) {
            UserModel user = UserResponseParser.getInstance().parseUser(in, "UTF-8");
            AppPrefs.saveUser(RuntimeEnvironment.getApplication(), user);
            return user;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs action and fails unless it asks the JVM to exit (the app quits with System.exit). */
    @SuppressWarnings("removal")
    public static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
