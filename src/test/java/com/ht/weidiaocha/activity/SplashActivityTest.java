/*
 * Robolectric tests start SplashActivity from the app's launcher intent and follow it to
 * MainActivity or to an exit. launch first checks that the launcher intent targets SplashActivity,
 * then advances the main looper 1.6 seconds before handing the activity back. autoLogin saves
 * privacy consent and credentials in AppPrefs before launching, so the splash logs in by itself
 * and the dates extra of the started MainActivity can be checked. With no consent saved, the
 * privacy dialog shows, and its agree and exit buttons are tested.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.assertExits;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.common.AppPrefs;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Idles 1600 ms so work the splash posts with a delay up to then has run before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return controller.get();
    }

    private String autoLogin(String pwd) {

        // commit writes synchronously, unlike apply, so the values are stored before the splash
        // reads them.
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("agree_privacy", true)
                .putString("loginsave", "save").putString("uid", "demo@survey.test").putString("pwd", pwd).commit();
        SplashActivity splash = launch();
        // Login answers asynchronously, so the started activity is polled.
        waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("dates");
    }

    @Test
    public void savedCredentialsLogInAtSplash() {
        String dates = autoLogin("123456");
        assertTrue(dates, dates.startsWith("uid=demo@survey.test&pwd=123456&"));
        assertTrue(dates, dates.contains("&id=1001&"));
    }

    @Test
    public void wrongSavedPasswordGoesOnAsGuest() {
        String dates = autoLogin("wrong");
        // A refused saved password still opens MainActivity, but with the guest uid and id -1.
        assertTrue(dates, dates.startsWith("uid=notlogged&") && dates.contains("&id=-1&"));
    }

    @Test
    public void firstLaunchAgreeGoesToMainAsGuest() {
        SplashActivity splash = launch();
        // First launch has no consent saved, so the privacy dialog must be in the fragment
        // manager.
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("");
        dialog.getView().findViewById(R.id.btn_agree).performClick();
        waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("dates").startsWith("uid=notlogged&"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchDisagreeQuits() {
        SplashActivity splash = launch();
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("");
        // Exit must end the process, finish the splash, and start no other activity.
        assertExits(() -> dialog.getView().findViewById(R.id.btn_exit).performClick());
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
