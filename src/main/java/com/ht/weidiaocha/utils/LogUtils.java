package com.ht.weidiaocha.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Off by default: nothing is logged until setDebug(true) is called.
     */
    private static boolean sLogDebug = false;
    public static void setDebug(boolean debug){
        sLogDebug = debug;
    }
    public static void d(String tag, String msg){
        if(sLogDebug){
            // Every tag gets the "==wq=" prefix, so the app's output can be filtered as one.
            Log.d("==wq="+tag,msg);
        }
    }

    public static void e(String tag, String msg){
        if(sLogDebug){
            Log.e("==wq="+tag,msg);
        }
    }

    public static void i(String tag, String msg){
        if(sLogDebug){
            Log.i("==wq="+tag,msg);
        }
    }

    public static void v(String tag, String msg){
        if(sLogDebug){
            Log.v("==wq="+tag,msg);
        }
    }
}
