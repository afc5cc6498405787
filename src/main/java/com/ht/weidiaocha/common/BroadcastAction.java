package com.ht.weidiaocha.common;

/**
 * Holds the action strings for the app's broadcasts; senders and receivers must use the same
 * constant for an intent to match.
 */
public class BroadcastAction {
    // 发送跳转界面广播
    public static final String ACTION_JUMP_RECEIVER = "com.ht.weidiaocha.intent.JUMPACTIVITY";
    // 发送任务列表刷新提醒广播
    public static final String ACTION_REMIND_ADAPTER_REFRESH = "android.intent.wdc.action.refresh";
    // 发送APK下载进度广播
    public static final String ACTION_GET_DOWNLOAD_PROGRESS = "android.intent.wdc.action.progress";

}
