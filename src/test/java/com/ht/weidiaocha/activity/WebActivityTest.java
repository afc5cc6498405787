/*
 * Checks that links leaving the app open the right page in a WebActivity: both privacy links in
 * the splash screen's consent dialog, and the login screen's forgot-password link. Each test
 * captures the start intent, builds the named activity from it and reads the URL its web view last
 * loaded.
 */
package com.ht.weidiaocha.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ht.weidiaocha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** starts the activity that was asked for, and gives the URL its web view loaded */
    private static String loadedUrl(Intent intent) throws Exception {
        // Builds the class named in the intent, not WebActivity itself, so a subclass such as
        // ForgetPwdActivity runs its own setup. asSubclass throws if that class is not a
        // WebActivity.
        WebActivity page = (WebActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(WebActivity.class), intent).setup().get();
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void bothPrivacyLinksOpenTheirPages() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The consent dialog is looked up only after the splash has run 1600 ms of main-looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("");
        TextView info = dialog.getView().findViewById(R.id.tv_info);
        // There must be exactly two clickable spans. The loop pairs them with privacy_link entries
        // by index, so the span order must match the array order.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = splash.getResources().getStringArray(R.array.privacy_link);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(info);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(urls[i], loadedUrl(next));
        }
    }

    @Test
    public void forgotPasswordOpensTheBackEndsPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Forgot-password starts ForgetPwdActivity, which loads the back end's fixed page.
        login.findViewById(R.id.tvForget).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/c/forgetpwd/frommobile", loadedUrl(next));
    }
}
