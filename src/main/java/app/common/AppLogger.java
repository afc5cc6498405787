/*
 * Sends debug, error, info and verbose messages to Android's Log with "==wq=" before the tag, but
 * only after setDebug(true); until then every call is dropped.
 */
package app.common;

import android.util.Log;

public class AppLogger {
    private static boolean sLogDebug = false;
    public static void setDebug(boolean debug){
        sLogDebug = debug;
    }
    public static void debug(String tag, String msg){
        if(sLogDebug){
            Log.d("==wq="+tag,msg);
        }
    }

    public static void error(String tag, String msg){
        if(sLogDebug){
            Log.e("==wq="+tag,msg);
        }
    }

    public static void info(String tag, String msg){
        if(sLogDebug){
            Log.i("==wq="+tag,msg);
        }
    }

    public static void log(String tag, String msg){
        if(sLogDebug){
            Log.v("==wq="+tag,msg);
        }
    }
}
