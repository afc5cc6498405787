package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat classes (not served here): an app-extend payload. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
