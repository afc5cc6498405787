package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK (not served here): the platform's name, as the share menu knows it. */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
