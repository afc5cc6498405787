package cn.sharesdk.onekeyshare;

/** Stand-in for ShareSDK's share menu (not served here). */
public enum OnekeyShareTheme {
    CLASSIC
}
