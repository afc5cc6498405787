package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK (not served here): WeChat is not installed. */
public class WechatClientNotExistException extends Exception {
}
