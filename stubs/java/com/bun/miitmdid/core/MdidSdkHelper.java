package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/** Stand-in for the MSA OAID SDK (not served here): this host is an unsupported device, so no id is given. */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isSdkLog, IIdentifierListener listener) {
        return 1008612;
    }
}
