/*
 * Robolectric tests drive LoginActivity through its uid and password fields, the login button, the
 * remember and auto-login check boxes and the WeChat icon, and check which toast shows or which
 * MainActivity intent is started. login builds a fresh activity and fills both fields, and
 * mainStartedBy waits until a start has been queued and checks that it targets MainActivity. Some
 * tests build a second LoginActivity after a first login, so what the first saved decides what the
 * second shows. signOutOfWechat clears the stored WeChat user id after each test.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.view.CustomCheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void signOutOfWechat() {
        // Clearing userID after every test keeps the WeChat sign-in stored by one test from
        // reaching later ones, whose order JUnit does not fix.
        ShareSDK.getPlatform(Wechat.NAME).getDb().put("userID", null);
    }

    private LoginActivity login(String uid, String pwd) {
        // setup() takes the activity through create, start and resume, so both fields exist and
        // anything the screen restores on start is already in them before setText overwrites it.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUid)).setText(uid);
        ((EditText) activity.findViewById(R.id.etPwd)).setText(pwd);
        return activity;
    }

    private static Intent mainStartedBy(LoginActivity activity) {
        // The login reply is asynchronous, so this polls until a start is queued; peek leaves it
        // in place for the get on the next line, which removes it.
        waitFor("main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loginWithPasswordOpensMainWithTheUsersDates() {
        LoginActivity activity = login("demo@survey.test", "123456");
        activity.findViewById(R.id.btnLogin).performClick();
        String dates = mainStartedBy(activity).getStringExtra("dates");
        // The message argument prints the whole dates string on failure; it must begin with uid
        // then pwd and carry &id=1001& between ampersands.
        assertTrue(dates, dates.startsWith("uid=demo@survey.test&pwd=123456&") && dates.contains("&id=1001&"));
        // A successful login must also finish the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = login("demo@survey.test", "nope");
        activity.findViewById(R.id.btnLogin).performClick();
        // The refusal arrives only after the asynchronous check, so the toast is polled rather
        // than read at once.
        waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the button must be enabled again and no MainActivity start may be
        // queued.
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity activity = login("demo@survey.test", "");
        activity.findViewById(R.id.btnLogin).performClick();
        // An empty field is refused on the click itself, so the toast is read without waiting.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedPasswordAndAutoLoginComeBackOnTheNextStart() {
        LoginActivity first = login("demo@survey.test", "123456");
        // Ticking auto-login must tick remember as well, which the next line asserts.
        first.findViewById(R.id.ccbAutoLogin).performClick();
        assertTrue(((CustomCheckBox) first.findViewById(R.id.ccbRemember)).isChecked());
        first.findViewById(R.id.btnLogin).performClick();
        mainStartedBy(first);

        // A second activity built in the same test sees what the first login saved.
        ActivityController<LoginActivity> next = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity second = next.get();
        assertEquals("demo@survey.test", ((EditText) second.findViewById(R.id.etUid)).getText().toString());
        assertEquals("123456", ((EditText) second.findViewById(R.id.etPwd)).getText().toString());
        assertTrue(((CustomCheckBox) second.findViewById(R.id.ccbAutoLogin)).isChecked());
        // With auto-login on, the button is disabled and MainActivity is started with no click at
        // all.
        assertFalse(second.findViewById(R.id.btnLogin).isEnabled());
        mainStartedBy(second);
    }

    @Test
    public void rememberedPasswordAloneStaysOverLogins() {
        LoginActivity activity = login("demo@survey.test", "123456");
        // Two rounds show the remembered password survives repeated logins, that remember is
        // already checked on each fresh screen, and that auto-login stays off when it was never
        // ticked.
        for (int i = 0; i < 2; i++) {
            assertTrue(((CustomCheckBox) activity.findViewById(R.id.ccbRemember)).isChecked());
            activity.findViewById(R.id.btnLogin).performClick();
            mainStartedBy(activity);
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals("123456", ((EditText) activity.findViewById(R.id.etPwd)).getText().toString());
            assertFalse(((CustomCheckBox) activity.findViewById(R.id.ccbAutoLogin)).isChecked());
        }
    }

    @Test
    public void wechatLoginWithTheSignedInAccountOpensMain() {
        PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
        // These entries make an account look signed in to WeChat; the test expects the unionid,
        // not userID, as the uid in dates, with a fixed password and a numeric id.
        db.put("unionid", "wx-union-7");
        db.put("userID", "wx-open-7");
        db.put("nickname", "小明");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.ivLoginWechat).performClick();
        String dates = mainStartedBy(activity).getStringExtra("dates");
        assertTrue(dates, dates.startsWith("uid=wx-union-7&pwd=123456&") && dates.matches(".*&id=\\d+&.*"));
    }

    @Test
    public void wechatLoginWithoutWechatSaysSo() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.ivLoginWechat).performClick();
        // The WeChat path answers asynchronously, so a toast is awaited before its text is
        // compared.
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
