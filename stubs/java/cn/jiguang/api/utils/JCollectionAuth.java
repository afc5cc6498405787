package cn.jiguang.api.utils;

import android.content.Context;

/** Stand-in for the JPush SDK (not served here): the privacy-consent switch for its data collection. */
public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
    }
}
