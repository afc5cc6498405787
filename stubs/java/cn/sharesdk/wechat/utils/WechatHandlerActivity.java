package cn.sharesdk.wechat.utils;

import android.app.Activity;

/** Stand-in for ShareSDK's WeChat callback screen (not served here): WeChat's requests arrive through these methods. */
public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
