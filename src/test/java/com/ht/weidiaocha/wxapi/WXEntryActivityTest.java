/*
 * Checks the WeChat entry screen. A get request starts the splash and closes the screen, and a
 * show request toasts its ext info and closes it.
 */
package com.ht.weidiaocha.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ht.weidiaocha.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatRequestOpensTheAppAndAnAppExtendMessageShowsItsInfo() {
        // EXTRA_REQUEST selects how the entry screen handles the intent. The activity is built
        // twice, once for each request type.
        Intent get = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        Intent show = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "task=42");
        entry = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        assertEquals("task=42", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
