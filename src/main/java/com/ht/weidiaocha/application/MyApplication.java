/*
 * Application singleton that, only in the main process, initializes push, analytics and share
 * SDKs, deferring the privacy-gated ones until "agree_privacy" is stored as true. It tracks
 * created activities in a stack through its own lifecycle callbacks: onActivityCreated pushes,
 * onActivityDestroyed removes. finishActivities, logout and exitApp walk the stack to close
 * screens, and findActivity and getTopAppActivity search it. It also keeps static push task state
 * and lazily prepares a default share image path.
 */
package com.ht.weidiaocha.application;

import app.constants.StorageUtils;
import app.constants.StringConstants;
import constants.BooleanFlags;

import app.common.AppLogger;
import app.common.AppPrefs;
import app.common.AppUtils;
import com.ht.weidiaocha.utils.ImgUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.ht.weidiaocha.R;
import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.activity.LoginActivity;
import com.ht.weidiaocha.activity.MainActivity;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so it is null before the application object is created.
     */
    public static MyApplication instance;
    /**
     * Filled only in the main process, because the lifecycle callbacks are registered in
     * initCoreSdks; index 0 is the oldest activity and the top is the newest.
     */
    public final Stack<Activity> activityStack = new Stack<Activity>();
    public String sharedImagePath;
    /**
     * The empty id and -1 type are the "no pending push" values that finishActivities restores.
     */
    public static String pushTaskId = "";
    public static int pushType = -1;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for the given pid and returns its name, or null when
     * ActivityManager, the list or a match is missing; onCreate compares the result with the
     * package name to detect the main process.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * With exitApp true, every activity is finished. With false, every MainActivity is kept and
     * reloaded with guest params, and all others are finished. The pending push task id and type, the
     * image path and the stored user are always reset first.
     */
    public final void finishActivities(boolean exitApp) {
        pushTaskId = "";
        pushType = -1;
        sharedImagePath = "";

        // 清除缓存登录
        AppPrefs.saveUser(this, null);

        MainActivity mainActivity = null;

        // finish() only requests destruction; the matching onActivityDestroyed callbacks come
        // later, after this stack has been cleared, so their removals find nothing.
        for (Activity activity : this.activityStack) {

            if (exitApp) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            else if (activity instanceof MainActivity) {
                mainActivity = (MainActivity) activity;
                mainActivity.updateDates(MainActivity.buildNotLoggedDates(mainActivity));
            }
            else {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }

        this.activityStack.clear();

        // When more than one MainActivity is open, each is reloaded, but only the last one met in
        // the walk (the newest) is pushed back, so the stack then holds at most one entry.
        if (mainActivity != null) {
            this.activityStack.push(mainActivity);
        }
    }

    // Secondary dex files must be installed before any of their classes load, in every process.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * In any other process of the app the name differs from the package name and no SDK is set up.
     * JPush collection auth is set in both branches before JPushInterface.init runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String packageName = this.getPackageName();
        String processName = getProcessName(this, Process.myPid());
        SharedPreferences prefs = AppPrefs.getPrefs(this);
        boolean agreePrivacy = prefs.getBoolean("agree_privacy", false);
        if (packageName.equals(processName)) {
            initCoreSdks();
            if (agreePrivacy) {
                initPrivacySdks();
            } else {
                JCollectionAuth.setAuth(this, false);
            }
            JPushInterface.init(this);
        }
    }

    /**
     * The channel read from manifest meta-data is stored before preInit uses it, and the debug
     * flag drives both JPush and UMeng logging. Ends by starting preparation of the default share
     * image.
     */
    public final void initCoreSdks() {
        String channelId = AppUtils.getMetaDataString(this, "UMENG_CHANNEL");
        StringConstants.channel = channelId;

        registerActivityLifecycleCallbacks(this);

        Boolean isDebug = BooleanFlags.debug;
        JPushInterface.setDebugMode(isDebug);
        UMConfigure.setLogEnabled(isDebug);

        String appKey = AppUtils.getMetaDataString(this, "UMENG_APPKEY");
        UMConfigure.preInit(this, appKey, StringConstants.channel);

        // On API 24 and above, the VM policy is replaced with one built without any detections.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        getSharedImagePath();
    }

    /**
     * Called from onCreate only once privacy consent is stored; the grant result is submitted
     * before MobSDK.init.
     */
    public void initPrivacySdks() {
        MobSDK.submitPolicyGrantResult(true, null);
        MobSDK.init(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        JCollectionAuth.setAuth(this, true);
        initOaid();
    }

    /**
     * Logs the result of starting the OAID SDK: an exception gives code -1 with the exception
     * text, and codes outside the switch keep the fallback message.
     */
    public final void initOaid() {

        String msg;
        int code;

        try {
            // The listener may run after InitSdk returns, so the logged code says nothing about
            // whether an OAID has been received yet.
            code = MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // The listener may be called later and on another thread, so
                    // StringConstants.oaid can still hold its old value after InitSdk
                    // returns.
                    StringConstants.oaid = idSupplier.getOAID();
                    AppLogger.log("app", "initOAID().OnSupport() b=" + b + ", isSupported=" + idSupplier.isSupported() + ", oaid=" + StringConstants.oaid);
                }
            });
            msg = "未知错误";
        } catch (Exception ex) {
            code = -1;
            msg = ex.toString();
        }

        switch (code) {
            case 1008611:
                msg = "不支持的厂商";
                break;
            case 1008612:
                msg = "不支持的设备";
                break;
            case 1008613:
                msg = "加载配置文件失败";
                break;
            case 1008614:
                msg = "信息将会延迟返回，获取数据可能在异步线程，取决于设备";
                break;
            case 1008615:
                msg = "反射调用失败";
                break;
            default:
                break;
        }

        AppLogger.log("app", "initOAID() " + msg);
    }

    /**
     * Clears the stored login and starts the login screen, then finishActivities(false) finishes
     * all tracked activities except MainActivity, which is reloaded with guest data.
     */
    public void logout(Activity currentActivity) {
        AppPrefs.clearLogin(currentActivity);
        LoginActivity.launch(currentActivity);
        finishActivities(false);
    }

    /**
     * Finishes every tracked activity, then ends the process with System.exit.
     */
    public void exitApp() {
        finishActivities(true);
        System.exit(0);
    }

    /**
     * The first call while the "_1" file is missing only starts a background thread and returns
     * the current blank value; later calls get the path once that thread has set it. The older
     * "img_shared_default.png" is deleted on every call made while the path is blank.
     */
    public String getSharedImagePath() {
        if (AppUtils.isBlank(sharedImagePath)) {
            final String dir = StorageUtils.getExternalStoragePath(this);
            File defImgFile = new File(dir, "img_shared_default.png");
            if (defImgFile.exists()) {
                defImgFile.delete();
            }
            defImgFile = new File(dir, "img_shared_default_1.png");
            if (defImgFile.exists()) {
                sharedImagePath = defImgFile.getAbsolutePath();
            } else {
                // 默认分享图片不存在时，在子线程中生成
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sharedImagePath = ImgUtils.compressToFileByQuality(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_nor), Const.SHARE_WEIXIN_IMG_KB, dir, "img_shared_default_1.png");
                    }
                }).start();
            }
        }
        return sharedImagePath;
    }

    /**
     * Matches the exact class, not subclasses, and returns the oldest such activity; null class or
     * no match gives null.
     */
    public Activity findActivity(Class<?> cls) {
        if (cls != null) {
            for (Activity activity : this.activityStack) {
                if (cls == activity.getClass()) {
                    return activity;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Newly created activities go on top, so the top is the latest created, not necessarily
        // the one in front.
        this.activityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes by identity; an activity already dropped by finishActivities is simply not
        // found.
        this.activityStack.remove(activity);
    }

    /**
     * 获取正在运行的本APP当前的Activity
     *
     * @return 没有返回null
     */
    public Activity getTopAppActivity() {
        // Walks from newest to oldest and skips activities whose class name is outside this
        // package, such as screens opened by third-party SDKs.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.elementAt(i);
            if (activity.getComponentName().getClassName().startsWith(getPackageName())) {
                return activity;
            }
        }
        return null;
    }
}
