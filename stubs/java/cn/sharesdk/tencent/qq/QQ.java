package cn.sharesdk.tencent.qq;

/** Stand-in for ShareSDK (not served here): the platform's name, as the share menu knows it. */
public class QQ {
    public static final String NAME = "QQ";
}
