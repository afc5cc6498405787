package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for the Umeng common SDK (not served here): configuration calls do nothing. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
