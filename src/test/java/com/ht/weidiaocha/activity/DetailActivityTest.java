/*
 * Tests how DetailActivity loads its web page and handles links, script calls, load errors and
 * sharing. The recording WebView shadow captures each POST and exposes the client and script
 * bridge. The static helpers open, bridge and downloadService are also used by AppTaskTest, where
 * open binds a fresh download service before each page starts.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.USER_DATES;
import static com.ht.weidiaocha.TestSupport.bindDownloadService;
import static com.ht.weidiaocha.TestSupport.freshProcess;
import static com.ht.weidiaocha.TestSupport.signIn;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import app.common.AppPrefs;

import com.ht.weidiaocha.PostRecordingWebView;
import com.ht.weidiaocha.R;
import com.ht.weidiaocha.download.BreakDownloadService;
import com.ht.weidiaocha.model.ShareInfo;
import com.ht.weidiaocha.view.CustomTitleBar;
import com.ht.weidiaocha.view.ProgressWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class DetailActivityTest {
    /**
     * This survey address is both the starting page and the page the error screen retries.
     */
    static final String TASK_URL = "http://survey.example/c/tsk/42/enterfromclient/1001";

    @Before
    public void signedIn() {
        freshProcess();
        signIn();
    }

    /**
     * Set on each open call. AppTaskTest uses it to pause a transfer as if the connection had
     * dropped.
     */
    static BreakDownloadService downloadService;

    /** DetailActivity started as MainActivity starts it; the host binds its download service */
    static DetailActivity open(String url) {
        // The service is registered for binding before the activity starts, so the activity's bind
        // finds it.
        downloadService = bindDownloadService();
        // Carries the sign-in dates, the page URL and the title, which are the extras the activity
        // reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("dates", USER_DATES).putExtra("url", url).putExtra("title", "问卷");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static ProgressWebView webView(DetailActivity detail) {
        return detail.findViewById(R.id.webview);
    }

    static PostRecordingWebView web(DetailActivity detail) {
        // Shadow.extract returns the recording shadow because the class-level Config registers it
        // for WebView.
        return Shadow.extract(webView(detail));
    }

    /** the page's script bridge, as the page's scripts call it */
    static DetailActivity.JsBridge bridge(DetailActivity detail) {
        // The script bridge is registered under the name "local_obj".
        return (DetailActivity.JsBridge) web(detail).getJavascriptInterface("local_obj");
    }

    /** a link tapped on the page */
    static void follow(DetailActivity detail, String url) {
        // Each followed link must be taken over by the client, which returns true. The main looper
        // then runs whatever that queued.
        WebViewClient client = web(detail).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView(detail), url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShareInfo shareInfo(DetailActivity detail) throws Exception {
        // Reflection reads the private shareInfo field, because the activity exposes no getter for
        // it.
        Field field = DetailActivity.class.getDeclaredField("shareInfo");
        field.setAccessible(true);
        return (ShareInfo) field.get(detail);
    }

    static View shareButton(DetailActivity detail) {
        return ((CustomTitleBar) detail.findViewById(R.id.tb_titleBar)).rightButton;
    }

    @Test
    public void surveyLinksArePostedWithTheDates() {
        DetailActivity detail = open(TASK_URL);
        // The first load is a POST whose body is exactly the dates string.
        assertEquals(TASK_URL, web(detail).postedUrl);
        assertEquals(USER_DATES, web(detail).postedData);
        follow(detail, "http://survey.example/c/tsk/43");
        // A followed survey link is posted again with the same dates.
        assertEquals("http://survey.example/c/tsk/43", web(detail).postedUrl);
        assertEquals(USER_DATES, web(detail).postedData);
    }

    @Test
    public void scanPreparationLinkOpensTheScanPageWithTheTaskValues() {
        DetailActivity detail = open(TASK_URL);
        DetailActivity.JsBridge page = bridge(detail);
        // Values the page passes through the bridge must reach the scan page as intent extras.
        page.loadWenjuanTitleFirst("问卷一");
        page.loadTaskId("42");
        page.loadLink("L1");
        page.loadRefId("R1");
        follow(detail, "http://mobile.example/c/scanpreparation/42");
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScanPrepareActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("问卷一", scan.getStringExtra("wenjuanTitle"));
        assertEquals("42", scan.getStringExtra("taskId"));
        assertEquals("L1", scan.getStringExtra("link"));
        assertEquals("R1", scan.getStringExtra("refId"));
    }

    @Test
    public void outsideLinksGoToTheBrowserAndForbiddenOnesNowhere() {
        DetailActivity detail = open(TASK_URL);
        follow(detail, "http://forbidden.example/page");
        // A forbidden host starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        follow(detail, "http://news.example/page");
        // Any other outside link opens in a browser through ACTION_VIEW.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://news.example/page"), browser.getData());
    }

    @Test
    public void back2myfromcreate3ReturnsOkWithRefresh() {
        DetailActivity detail = open(TASK_URL);
        follow(detail, "http://survey.example/c/back2myfromcreate3");
        // This link finishes the page with RESULT_OK and a refresh flag for the caller.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void afterdelaccountLogsOff() {
        DetailActivity detail = open(TASK_URL);
        follow(detail, "http://survey.example/c/afterdelaccount");
        // Logging off opens the login screen, clears the saved user and finishes the page.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPrefs.getSavedUser(detail));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorPageAndATouchRetries() {
        DetailActivity detail = open(TASK_URL);
        // An error code of -2 is WebViewClient's host-lookup failure, and it swaps in the bundled
        // error page.
        web(detail).getWebViewClient().onReceivedError(webView(detail), -2, "offline", TASK_URL);
        assertEquals("file:///android_asset/error.html", web(detail).getLastLoadedUrl());
        // Clearing the recorded POST makes the last assertion prove that the touch itself
        // re-posted the task page.
        web(detail).postedUrl = null;
        long t = SystemClock.uptimeMillis();
        webView(detail).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(TASK_URL, web(detail).postedUrl);
    }

    @Test
    public void taskPageSharesItsTitleRewardTextAndThumbnail() throws Exception {
        DetailActivity detail = open(TASK_URL);
        // The share button stays invisible until the page supplies share data.
        assertEquals(View.INVISIBLE, shareButton(detail).getVisibility());
        DetailActivity.JsBridge page = bridge(detail);
        page.loadWenjuanUrl("http://survey.example/c/tsk/42");
        page.loadWenjuanTitle("大学生消费调查");
        page.loadWenjuanReward("5元");
        page.loadWenjuanThumbUrl("http://partner.example/share/image/t42.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shareButton(detail).getVisibility());
        // The thumbnail is downloaded in the background, so the test polls until its local path is
        // set.
        waitFor("thumbnail", () -> {
            try {
                return shareInfo(detail).getShareImagePath() != null && !shareInfo(detail).getShareImagePath().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        shareButton(detail).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the reward in 【】 brackets followed by the title; the text adds a newline
        // and the page URL.
        assertEquals("【5元】大学生消费调查", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("【5元】大学生消费调查\nhttp://survey.example/c/tsk/42", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image must be a non-empty file on disk.
        assertTrue(new java.io.File(image.getPath()).length() > 0);

        // A second tap reuses the share info that was already gathered.
        shareButton(detail).performClick();
        send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("【5元】大学生消费调查", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void keywordLinkFetchesShareInfoFromTheBackEnd() throws Exception {
        DetailActivity detail = open(TASK_URL);
        // A link carrying appkey, appid, token, artid and ctxData makes the page fetch share info
        // from the back end. The title here depends on artid 77, the content on ctxData, and the
        // URL on appid.
        follow(detail, "http://partner.example/share/art?appkey=k1&appid=a1&token=t1&artid=77&ctxData=hello");
        // The fetch runs in the background, so the test waits until the share button appears.
        waitFor("share info", () -> shareButton(detail).getVisibility() == View.VISIBLE);
        ShareInfo info = shareInfo(detail);
        assertEquals("问卷文章77", info.getShareTitle());
        assertEquals("hello", info.getShareContent());
        assertEquals("http://www.share.example/art/77?appid=a1", info.getShareUrl());
        assertFalse(info.getShareImagePath() == null || info.getShareImagePath().isEmpty());
    }
}
