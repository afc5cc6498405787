package com.mob;

import android.content.Context;

/** Stand-in for the Mob SDK (not served here): start-up and consent calls do nothing. */
public class MobSDK {
    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
