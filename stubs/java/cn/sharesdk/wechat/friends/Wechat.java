package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

/** Stand-in for ShareSDK's WeChat platform (not served here): this host has no WeChat app, so authorize fails
 * as the SDK does then, unless test code filled the account store. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void authorize() {
        if (listener == null) {
            return;
        }
        if (db.getUserId() == null) {
            listener.onError(this, ACTION_AUTHORIZING, new WechatClientNotExistException());
        } else {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<>());
        }
    }
}
