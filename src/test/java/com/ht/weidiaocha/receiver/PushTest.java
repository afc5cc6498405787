/*
 * Drives push handling end to end: a custom message is fed straight to JPushMsgReceiver, it posts
 * a notification, and tapping that notification sends a broadcast that routes by what is running.
 * With nothing open, the tap starts the splash and leaves the task id and type in MyApplication's
 * static fields. Over MainActivity it opens a survey or selects a list tab, over an open survey
 * page it reloads that page, and over login or register it ends at login. The last test covers
 * alias and tag registration after login, and how their results are stored and retried.
 */
package com.ht.weidiaocha.receiver;

import static com.ht.weidiaocha.TestSupport.USER_DATES;
import static com.ht.weidiaocha.TestSupport.bindDownloadService;
import static com.ht.weidiaocha.TestSupport.signIn;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import app.common.AppPrefs;

import com.ht.weidiaocha.PostRecordingWebView;
import com.ht.weidiaocha.R;
import com.ht.weidiaocha.activity.DetailActivity;
import com.ht.weidiaocha.activity.LoginActivity;
import com.ht.weidiaocha.activity.MainActivity;
import com.ht.weidiaocha.activity.OpenClickActivity;
import com.ht.weidiaocha.activity.RegisterActivity;
import com.ht.weidiaocha.activity.SplashActivity;
import com.ht.weidiaocha.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPendingPush() {
        // MyApplication keeps a pending push in static fields, which outlive one test. Each test
        // therefore starts with none: an empty task id and type -1.
        MyApplication.pushTaskId = "";
        MyApplication.pushType = -1;
    }

    /** the push SDK hands a custom message to the app's receiver */
    private void push(String extra) {
        // The stub receiver ignores broadcasts, so the message goes to onMessage directly. extra
        // is the JSON carrying tid, typ and msg.
        CustomMessage message = new CustomMessage();
        message.extra = extra;
        new JPushMsgReceiver().onMessage(app, message);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** taps the shown notification: its pending broadcast reaches JumpActivityReceiver */
    private void tapNotification() throws Exception {
        // Sending the first notification's content intent and idling the main looper delivers its
        // broadcast, along with any activity start it makes.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the next activity start recorded on the application, or null if there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void customMessageShowsOneNotificationOnTheSurveyChannel() {
        // A second message replaces the first instead of adding a notification. One notification
        // remains, on the survey channel, showing the newer text.
        push("{\"tid\":\"42\",\"typ\":1,\"msg\":\"有新的问卷\"}");
        push("{\"tid\":\"43\",\"typ\":1,\"msg\":\"又有新的问卷\"}");
        assertEquals(1, notifications().size());
        assertEquals("com.ht.weidiaocha.wenjuan", notifications().get(0).getChannelId());
        assertEquals("又有新的问卷", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithoutTextOrTargetShowsNothing() {
        // A message without msg posts no notification, and neither does one without tid and typ.
        push("{\"tid\":\"42\",\"typ\":1}");
        push("{\"msg\":\"有新的问卷\"}");
        assertEquals(0, notifications().size());
    }

    @Test
    public void tapWithNothingRunningStartsTheSplash() throws Exception {
        push("{\"tid\":\"42\",\"typ\":1,\"msg\":\"有新的问卷\"}");
        // With no activity running, the tap starts the splash, and the push's task id and type
        // stay in MyApplication for later.
        tapNotification();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("42", MyApplication.pushTaskId);
        assertEquals(1, MyApplication.pushType);
    }

    private ActivityController<MainActivity> main(String dates) {
        // Signs in and opens MainActivity with the given dates. It then drops whatever start its
        // setup recorded, if any, so later nextStarted calls see only the push's starts.
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("dates", dates)).setup();
        nextStarted();
        return controller;
    }

    /** the started MainActivity intent reaches the running (single-task) MainActivity */
    private void deliverToMain(ActivityController<MainActivity> main) {
        // Robolectric does not hand a started intent to a running activity, so newIntent delivers
        // it by hand.
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        main.newIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOverMainOpensTheSurveyForPageTypes() throws Exception {
        ActivityController<MainActivity> main = main(USER_DATES);
        // For type 2 over MainActivity, the tap restarts MainActivity, which then starts
        // DetailActivity for task 42. That page posts to the task's enterfromclient URL, and
        // pushType returns to -1 once used.
        push("{\"tid\":\"42\",\"typ\":2,\"msg\":\"有新的问卷\"}");
        tapNotification();
        deliverToMain(main);
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        bindDownloadService();
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        PostRecordingWebView web = Shadow.extract(page.findViewById(R.id.webview));
        assertTrue(web.postedUrl, web.postedUrl.startsWith("https://survey.example/c/tsk/42/enterfromclient/1001"));
        assertEquals(-1, MyApplication.pushType);
    }

    @Test
    public void tapOverAnOpenSurveyPageReloadsThatPage() throws Exception {
        main(USER_DATES);
        bindDownloadService();
        // Opens a survey page for task 7 above MainActivity. A type 7 tap for task 42 then starts
        // DetailActivity again.
        ActivityController<DetailActivity> page = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("dates", USER_DATES)
                        .putExtra("url", "http://survey.example/c/tsk/7").putExtra("title", "问卷")).setup();
        push("{\"tid\":\"42\",\"typ\":7,\"msg\":\"有新的问卷\"}");
        tapNotification();
        Intent started = nextStarted();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // single-top: the started intent reaches the open page instead of a second one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                app.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode);
        // Delivered as a new intent, the open page posts to task 42's URL with a chn query and the
        // same user data it was opened with.
        page.newIntent(started);
        PostRecordingWebView web = Shadow.extract(page.get().findViewById(R.id.webview));
        assertTrue(web.postedUrl, web.postedUrl.startsWith("https://survey.example/c/tsk/42/enterfromclient/1001?chn="));
        assertEquals(USER_DATES, web.postedData);
    }

    @Test
    public void tapOverMainSelectsTabThreeForListTypes() throws Exception {
        ActivityController<MainActivity> main = main(USER_DATES);
        // Type 4 with an empty tid selects index 3 of the main fragment's ViewPager2. waitFor
        // polls until the selection shows.
        push("{\"tid\":\"\",\"typ\":4,\"msg\":\"你的提现已到账\"}");
        tapNotification();
        deliverToMain(main);
        waitFor("tab 3", () -> ((ViewPager2) main.get().mainFragment.getView().findViewById(R.id.viewPager2)).getCurrentItem() == 3);
    }

    @Test
    public void tapOverLoginKeepsThePushForMainAfterLogin() throws Exception {
        // With LoginActivity on top, the tap starts nothing and keeps pushType at 1.
        Robolectric.buildActivity(LoginActivity.class).setup();
        push("{\"tid\":\"42\",\"typ\":1,\"msg\":\"有新的问卷\"}");
        tapNotification();
        assertNull(nextStarted());
        assertEquals(1, MyApplication.pushType);

        // A not-logged-in MainActivity sends the user to LoginActivity within 300 ms, and the push
        // type is still held for after a real login.
        main("uid=notlogged&pwd=notlogged&lang=zh-CN&chn=&id=-1&ver=1.0");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, MyApplication.pushType);
    }

    @Test
    public void tapOverRegisterGoesToLogin() throws Exception {
        // Over RegisterActivity, the tap goes to LoginActivity.
        Robolectric.buildActivity(RegisterActivity.class).setup();
        push("{\"tid\":\"42\",\"typ\":1,\"msg\":\"有新的问卷\"}");
        tapNotification();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void vendorChannelClickRoutesTheSameWayAndReportsTheOpen() {
        // A vendor-channel click arrives as JMessageExtra JSON whose n_extras carry tid and typ.
        // With nothing else running, OpenClickActivity routes it like a tapped notification, to
        // the splash, and finishes.
        String extra = "{\"msg_id\":\"m1\",\"rom_type\":2,\"n_title\":\"微调查\",\"n_content\":\"有新的问卷\","
                + "\"n_extras\":{\"tid\":\"42\",\"typ\":1}}";
        Activity open = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent(app, OpenClickActivity.class).putExtra("JMessageExtra", extra)).setup().get();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("42", MyApplication.pushTaskId);
        assertTrue(open.isFinishing());
    }

    /**
     * Builds an operation result with the given sequence, error code and alias, plus the fixed
     * tags beijing and student.
     */
    private static JPushMessage result(int sequence, int errorCode, String alias) {
        JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setErrorCode(errorCode);
        message.setAlias(alias);
        message.setTags(new HashSet<>(Arrays.asList("beijing", "student")));
        return message;
    }

    @Test
    public void aliasAndTagsAreSentOnceAfterLoginAndTheirResultsStored() {
        // MainActivity opened from login sets alias 1001 using its current aliasSequence, and
        // stores the tags in prefs as a JSON array.
        signIn();
        int before = MainActivity.aliasSequence;
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("dates", USER_DATES).putExtra("from_clz", "LoginActivity")).setup();
        assertEquals(before, JPushInterface.aliasSequence);
        assertEquals("1001", JPushInterface.alias);
        assertEquals("[\"beijing\",\"student\"]", AppPrefs.getPrefs(app).getString("jpush_tag", ""));

        // Resetting the stub's record to -1 shows whether a result triggers a new setAlias. Error
        // 6002 sends it again with the same sequence and marks the alias as failed.
        JPushInterface.aliasSequence = -1;
        new JPushMsgReceiver().onAliasOperatorResult(app, result(before, 6002, "1001"));
        assertEquals(before, JPushInterface.aliasSequence);
        assertFalse(AppPrefs.getPrefs(app).getBoolean("jpush_alias_succeed", true));

        JPushInterface.aliasSequence = -1;
        // Error 6001 sends nothing, and a 6002 tag result marks the tags as failed.
        new JPushMsgReceiver().onAliasOperatorResult(app, result(before, 6001, "1001"));
        assertEquals(-1, JPushInterface.aliasSequence);
        new JPushMsgReceiver().onTagOperatorResult(app, result(before, 6002, "1001"));
        assertFalse(AppPrefs.getPrefs(app).getBoolean("jpush_tags_succeed", true));

        // Error 0 marks both alias and tags as succeeded.
        new JPushMsgReceiver().onAliasOperatorResult(app, result(before, 0, "1001"));
        new JPushMsgReceiver().onTagOperatorResult(app, result(before, 0, "1001"));
        assertTrue(AppPrefs.getPrefs(app).getBoolean("jpush_alias_succeed", false));
        assertTrue(AppPrefs.getPrefs(app).getBoolean("jpush_tags_succeed", false));

        // Opened from login again after both succeeded, MainActivity sets no alias. Its counter
        // ends one above the sequence first used.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("dates", USER_DATES).putExtra("from_clz", "LoginActivity")).setup();
        assertEquals(-1, JPushInterface.aliasSequence);
        assertEquals(before + 1, MainActivity.aliasSequence);
    }
}
