/*
 * Robolectric tests open MainActivity with a given dates extra and check the sliding menu, the tab
 * pages and what they post, survey links, the back-key exit, the notification hint and the update
 * flow. open waits until tab 0's first sub-page and tab 4's page are attached, so tests can read
 * pages straight away. tabPage finds pages by the "f" plus position tags that ViewPager2's
 * FragmentStateAdapter gives its fragments, and posted reads the PostRecordingWebView shadow that
 * records the url and data each page posts. The update tests follow MainActivity's dialog into
 * UpdateApkService and then to the installer intent.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.USER_DATES;
import static com.ht.weidiaocha.TestSupport.assertExits;
import static com.ht.weidiaocha.TestSupport.bindDownloadService;
import static com.ht.weidiaocha.TestSupport.freshProcess;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.ht.weidiaocha.PostRecordingWebView;
import com.ht.weidiaocha.R;
import com.ht.weidiaocha.fragment.MainFragment;
import com.ht.weidiaocha.fragment.SimpleWebFragment;
import com.ht.weidiaocha.fragment.TabItemFragment;
import com.ht.weidiaocha.fragment.TabListFragment;
import com.ht.weidiaocha.model.VersionInfoModel;
import com.ht.weidiaocha.task.UpdateApkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class MainActivityTest {
    /**
     * Guest session string, with notlogged as uid and password and id -1; it is the shape the
     * tests expect for a guest or after logging off.
     */
    static final String GUEST_DATES = "uid=notlogged&pwd=notlogged&lang=zh-CN&chn=&id=-1&ver=1.0";

    static MainActivity open(String dates) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dates", dates)).setup().get();
        // Tab 4 has no sub-tabs, hence -1; both pages are read right after opening by the tests
        // below.
        waitFor("the tabs", () -> tabPage(main, 0, 0) != null && tabPage(main, 4, -1) != null);
        return main;
    }

    /** the page fragment of a tab (sub is the sub-tab, or -1 for a tab without sub-tabs) */
    static Fragment tabPage(MainActivity main, int tab, int sub) {
        // For example tab 1, sub 1 looks up f1 in the main fragment and then f1 in that page's own
        // child manager; null comes back if either is not attached yet.
        Fragment page = main.mainFragment.getChildFragmentManager().findFragmentByTag("f" + tab);
        if (page != null && sub >= 0) {
            page = page.getChildFragmentManager().findFragmentByTag("f" + sub);
        }
        return page;
    }

    static PostRecordingWebView posted(WebView webView) {
        // This cast works only because the class config installs PostRecordingWebView as the
        // WebView shadow.
        return Shadow.extract(webView);
    }

    private static TextView menuName(MainActivity main) {
        return main.menuFragment.getView().findViewById(R.id.name_textview);
    }

    private static void swipe(View view, float fromX, float toX) {
        // A down, two moves and an up at y 200 over 120 ms form a horizontal drag from fromX to
        // toX; 20 to 250 opens the menu and 250 to 20 closes it below.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipeOpensTheMenuAndAnItemPicksItsTab() {
        MainActivity main = open(USER_DATES);
        swipe(main.slidingMenu, 20, 250);
        assertTrue(main.isMenuOpen());
        ListView items = main.menuFragment.getView().findViewById(R.id.menu_item_listview);
        // performItemClick needs the row view, so the adapter builds row 3 here; choosing it must
        // close the menu and move the pager to index 3.
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        assertFalse(main.isMenuOpen());
        assertEquals(3, ((ViewPager2) main.mainFragment.getView().findViewById(R.id.viewPager2)).getCurrentItem());
        // Opening and then swiping back must shut the menu again.
        swipe(main.slidingMenu, 20, 250);
        swipe(main.slidingMenu, 250, 20);
        assertFalse(main.isMenuOpen());
    }

    @Test
    public void userLogsOffFromTheMenu() {
        MainActivity main = open(USER_DATES);
        assertEquals("demo@survey.test", menuName(main).getText().toString());
        Button logoff = main.menuFragment.getView().findViewById(R.id.btnLogoff);
        assertEquals(View.VISIBLE, logoff.getVisibility());
        logoff.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued on the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After logoff the session becomes the guest one, the menu name changes, and MainActivity
        // stays open with LoginActivity started on top.
        assertTrue(main.getDates().startsWith("uid=notlogged&"));
        assertEquals("未登录", menuName(main).getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void guestSeesNotLoggedAndNoLogOff() {
        MainActivity main = open(GUEST_DATES);
        assertEquals("未登录", menuName(main).getText().toString());
        // A guest's logoff button must be INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, main.menuFragment.getView().findViewById(R.id.btnLogoff).getVisibility());
    }

    @Test
    public void everyTabPostsItsPageWithTheSessionDates() {
        MainActivity main = open(USER_DATES);
        // Each row is tab, sub-tab (-1 for none) and the url that page must post; rows with
        // sub-tab 1 need the right sub-tab clicked first.
        String[][] pages = {
                {"0", "0", "https://survey.example/c/tlst/latest"}, {"0", "1", "https://survey.example/c/tlst/closedr"},
                {"1", "0", "https://survey.example/c/tlst/participating"}, {"1", "1", "https://survey.example/c/tlst/submitted"},
                {"2", "-1", "https://mobile.example/c/tlst/my"}, {"3", "-1", "https://mobile.example/c/usr/1001"},
                {"4", "-1", "https://mobile.example/c/fuli"}};
        for (String[] page : pages) {
            main.mainFragment.selectTab(Integer.parseInt(page[0]));
            if ("1".equals(page[1])) {
                ((TabListFragment) tabPage(main, Integer.parseInt(page[0]), -1)).rightTab.performClick();
            }
            waitFor("tab " + page[0] + "/" + page[1], () -> tabPage(main, Integer.parseInt(page[0]), Integer.parseInt(page[1])) != null);
            Fragment f = tabPage(main, Integer.parseInt(page[0]), Integer.parseInt(page[1]));
            // Sub-tab pages are TabItemFragments and single pages SimpleWebFragments, and each
            // holds its WebView in a field.
            WebView webView = f instanceof TabItemFragment ? ((TabItemFragment) f).webView : ((SimpleWebFragment) f).webView;
            // A page posts only after it loads, so the recorded url is polled; then both it and
            // the posted data, which must equal the session string, are compared.
            waitFor(page[2], () -> posted(webView).postedUrl != null);
            assertEquals(page[2], posted(webView).postedUrl);
            assertEquals(USER_DATES, posted(webView).postedData);
        }
    }

    @Test
    public void chosenSubTabLooksDifferent() {
        MainActivity main = open(USER_DATES);
        TabListFragment latest = (TabListFragment) tabPage(main, 0, -1);
        latest.rightTab.performClick();
        waitFor("right sub-tab", () -> latest.rightTab.isSelected());
        int blue = main.getColor(R.color.blue);
        // getCurrent returns the drawable for the present state, so the chosen sub-tab must be
        // blue, the other not, and their text colours must differ.
        assertEquals(blue, ((ColorDrawable) latest.rightTab.getBackground().getCurrent()).getColor());
        assertNotEquals(blue, ((ColorDrawable) latest.leftTab.getBackground().getCurrent()).getColor());
        assertNotEquals(latest.leftTab.getCurrentTextColor(), latest.rightTab.getCurrentTextColor());
    }

    @Test
    public void surveyLinkSendsGuestsToLoginAndUsersToTheDetailPage() {
        MainActivity guest = open(GUEST_DATES);
        TabItemFragment guestPage = (TabItemFragment) tabPage(guest, 0, 0);
        // The WebViewClient is called directly as if the page had followed a survey link; for a
        // guest it must take over the load (true) and open LoginActivity.
        assertTrue(shadowOf(guestPage.webView).getWebViewClient().shouldOverrideUrlLoading(guestPage.webView, "http://survey.example/c/tsk/42"));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // Location permissions are granted so the user's page handles the link with location
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity user = open(USER_DATES);
        TabItemFragment page = (TabItemFragment) tabPage(user, 0, 0);
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://survey.example/c/tsk/42");
        // Idles the main looper so any work queued for the link runs before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(user).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(USER_DATES, detail.getStringExtra("dates"));
        assertEquals("http://survey.example/c/tsk/42", detail.getStringExtra("url"));
        // The detail intent must carry the session string and the link, and no title.
        assertNull(detail.getStringExtra("title"));
    }

    @Test
    public void publishPageReloadsWhenTheCreatedSurveyAsksForIt() {
        MainActivity main = open(USER_DATES);
        main.mainFragment.selectTab(2);
        WebView publish = ((SimpleWebFragment) tabPage(main, 2, -1)).webView;
        // This link must open DetailActivity for a result; that intent is then used to build
        // DetailActivity by hand.
        shadowOf(publish).getWebViewClient().shouldOverrideUrlLoading(publish, "http://mobile.example/c/adminpublishercreate1");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        bindDownloadService();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        WebView page = detail.findViewById(R.id.webview);
        // This link must finish DetailActivity with a result for MainActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://mobile.example/c/back2myfromcreate3");
        assertTrue(detail.isFinishing());
        // Clearing the recorded url proves the post checked below comes from the delivered result,
        // not from the page's first load.
        posted(publish).postedUrl = null;
        // Delivers DetailActivity's result code and intent back to MainActivity, as the framework
        // would on return.
        shadowOf(main).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("https://mobile.example/c/tlst/my", posted(publish).postedUrl);
        assertEquals(USER_DATES, posted(publish).postedData);
    }

    @Test
    public void backOnceHintsAndTwiceWithinTwoSecondsQuits() {
        MainActivity main = open(USER_DATES);
        // The first back press only shows the hint toast and leaves the app running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出微调查", ShadowToast.getTextOfLatestToast());
        // The second press follows at once, well inside the two seconds, and must exit, as
        // assertExits checks.
        assertExits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void notificationHintShowsOnceWhenNotificationsAreOff() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        open(USER_DATES);
        // Idles the looper 3100 ms so work posted with a delay up to then has run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_open_notification_msg),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        hint.dismiss();

        // Reset so a dialog from the first open can't count; the second open must show no hint at
        // all.
        ShadowDialog.reset();
        open(USER_DATES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        freshProcess();
        MainActivity main = open(USER_DATES);
        // Advances 4 seconds of looper time, then still polls, as the dialog can arrive after the
        // delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("最新版本：1.1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button queued, which must start UpdateApkService with the 1.1 apk
        // url.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://api.example/apk/weidiaocha-1.1.apk", start.getStringExtra("url"));

        // Robolectric only records started services, so the service is created and given start
        // command flags 0, start id 1 by hand.
        UpdateApkService service = Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1).get();
        waitFor("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download must have left a non-empty file at apkPath and progress at 100.
        assertTrue(new java.io.File(service.apkPath).length() > 0);
        assertEquals(100, service.progress);
    }

    @Test
    public void failedUpdateDownloadStopsAndSaysSo() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateApkService.class)
                .putExtra("url", "http://api.example/apk/weidiaocha-0.9.apk");
        // The download of this apk is expected to fail; the service must then stop itself and show
        // the failure toast.
        UpdateApkService service = Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1).get();
        waitFor("stop", () -> shadowOf(service).isStoppedBySelf());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rewrites this app's own versionName so MainActivity compares the offered version against it.
     */
    private static void installedVersion(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void twoDigitVersionPartCountsAsANumber() throws Exception {
        installedVersion("1.9");
        MainActivity main = open(USER_DATES);
        // With 1.9 installed, 1.10 must count as newer, so each dot-separated part compares as a
        // number: 10 beats 9, though as text 1.10 sorts before 1.9.
        VersionInfoModel newer = new Gson().fromJson("{\"version\":\"1.10\"}", VersionInfoModel.class);
        // Hands the parsed model to handleMessage in a message with what 1001, without waiting for
        // the real check.
        main.handleMessage(Message.obtain(null, 1001, newer), main);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("最新版本：1.10"));
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        installedVersion("1.1");
        open(USER_DATES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // A real sleep gives work off the main thread time to finish, then idle runs anything it
        // posted; an equal version must offer no dialog.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
