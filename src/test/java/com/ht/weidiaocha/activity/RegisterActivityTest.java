/*
 * Robolectric tests fill RegisterActivity's uid, password and repeat fields and check its toasts,
 * the status icon beside the uid and whether the screen finishes. open builds a fresh activity
 * before each test. enterUid moves focus away after typing, because the uid is checked when its
 * field loses focus, and submit fills both password fields and clicks the title bar's right text.
 * The last test registers a unique uid and then opens a new screen to show that uid now counts as
 * taken.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.view.CustomTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** types the uid and leaves the field, which checks it */
    private void enterUid(String uid) {
        EditText etUid = activity.findViewById(R.id.etRegUid);
        etUid.requestFocus();
        etUid.setText(uid);
        activity.findViewById(R.id.etRegPwd).requestFocus();
    }

    private void submit(String pwd, String again) {
        ((EditText) activity.findViewById(R.id.etRegPwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.etRegAgain)).setText(again);
        ((CustomTitleBar) activity.findViewById(R.id.tb_titleBar)).rightText.performClick();
    }

    private int statusIcon() {
        // getCreatedFromResId gives the resource the icon was loaded from, so tests compare it
        // with ic_status_wrong or ic_status_right.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void badEmailIsMarkedWrong() {
        enterUid("not-an-email");
        // A malformed address is refused as soon as focus leaves, with no wait.
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_status_wrong, statusIcon());
    }

    @Test
    public void takenUidIsMarkedWrongAndBlocksSubmit() {
        enterUid("demo@survey.test");
        // Taken uids are reported by an asynchronous check, so the toast is polled.
        waitFor("uid check", () -> "邮箱重复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_status_wrong, statusIcon());
        submit("abc123", "abc123");
        // With the uid marked wrong, submit is refused even when both passwords match.
        assertEquals("请确认您的注册信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mismatchedAndMissingPasswordsAreRefused() {
        ((EditText) activity.findViewById(R.id.etRegUid)).setText("someone@survey.test");
        // The uid is set without moving focus, so no uid check runs; the passwords alone decide
        // the toast, first a mismatch, then two empty fields.
        submit("abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        submit("", "");
        assertEquals("请将您的注册信息输入完整", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeUidRegistersAndIsTakenAfterwards() {
        // nanoTime gives an unused uid on each run, since a registered uid stays taken.
        String uid = "new" + System.nanoTime() + "@survey.test";
        enterUid(uid);
        // The loading icon hides when the check ends, and only then is the status icon read.
        waitFor("uid check", () -> activity.findViewById(R.id.img_loading).getVisibility() != android.view.View.VISIBLE);
        assertEquals(R.drawable.ic_status_right, statusIcon());
        submit("abc123", "abc123");
        // Checked right after the click, before the registration reply arrives.
        assertTrue(activity.progressDialog.isShowing());
        waitFor("registration", () -> activity.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        enterUidAgain(uid);
    }

    private void enterUidAgain(String uid) {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        enterUid(uid);
        waitFor("uid check", () -> "邮箱重复".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Both the success toast and the taken toast have been shown since the test began.
        assertTrue(ShadowToast.shownToastCount() >= 2);
    }
}
