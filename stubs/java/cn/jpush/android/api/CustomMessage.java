package cn.jpush.android.api;

/** Stand-in for the JPush SDK (not served here): a custom (pass-through) message; extra is its JSON extras. */
public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
