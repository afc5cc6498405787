package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (not served here): push calls reach no push server; results come
 * through JPushMessageReceiver. The last alias request is kept, as the SDK holds it until its
 * server answers.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static int aliasSequence = -1;
    public static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.aliasSequence = sequence;
        JPushInterface.alias = alias;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
    }

    public static void reportNotificationOpened(Context context, String msgId, byte platform) {
    }
}
