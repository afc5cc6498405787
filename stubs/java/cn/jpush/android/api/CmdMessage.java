package cn.jpush.android.api;

import android.os.Bundle;

/** Stand-in for the JPush SDK (not served here): a command result, such as a vendor channel token (cmd 10000). */
public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
