package cn.sharesdk.tencent.qzone;

/** Stand-in for ShareSDK (not served here): the platform's name, as the share menu knows it. */
public class QZone {
    public static final String NAME = "QZone";
}
