package cn.jpush.android.api;

/** Stand-in for the JPush SDK (not served here): a notification the SDK showed; notificationExtras is its JSON extras. */
public class NotificationMessage {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras='" + notificationExtras + "'}";
    }
}
