/*
 * Sign-in stays valid only while the store holds a non-empty token; removeAccount ignores its
 * argument.
 */
package cn.sharesdk.framework;

/** Stand-in for ShareSDK (not served here): a sign-in platform with its account store. */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    protected final PlatformDb db = new PlatformDb(getName());
    protected PlatformActionListener listener;

    public abstract String getName();

    public abstract void authorize();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        String token = db.get("token");
        return token != null && !token.isEmpty();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }
}
