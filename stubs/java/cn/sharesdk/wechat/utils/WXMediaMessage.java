package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat classes (not served here): a message WeChat hands to the app. */
public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
