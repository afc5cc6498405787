/*
 * Decides, on the launch screen, whether MainActivity opens for a guest or for a logged-in user.
 * onCreate loads saved credentials and calls checkPrivacy, which either waits for consent in a
 * dialog or goes straight to startSplash. startSplash posts a timer that ends in onAdFinished and
 * may start a chain of two requests, login then settings, whose replies arrive in onComplete. The
 * shared fields loginFlag and adFinished settle this race, so that whichever of the timer and the
 * request chain finishes last calls goToMain. Every delayed step runs on one Handler, which
 * onDestroy clears.
 */
package com.ht.weidiaocha.activity;

import app.menu.ResultCallback;

import network.HttpManager;

import app.common.AppLogger;
import app.common.AppPrefs;
import app.common.AppUtils;

import app.constants.StringConstants;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.application.MyApplication;
import com.ht.weidiaocha.model.ResultMessageModel;
import com.ht.weidiaocha.model.UserModel;
import com.ht.weidiaocha.task.ConfigTask;
import com.ht.weidiaocha.view.BaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class SplashActivity extends BaseActivity implements ResultCallback {
    public static final String TAG = "SplashActivity";
    public String uid;
    public String pwd;
    public String userId;
    public FrameLayout adContainer;
    public final Handler handler = new Handler();
    /**
     * Set only by startSplash. Until then onPause and onResume skip the analytics and push calls,
     * so they run only after privacy consent was given.
     */
    public boolean statisticsEnabled = false;
    /** 0:初始  1:登录中  2:登录成功  -1:登录失败 */
    public int loginFlag = 0;
    /**
     * Set when the splash timer ends. onComplete navigates only if this is already true; otherwise
     * it leaves navigation to onAdFinished.
     */
    public boolean adFinished = false;

    public SplashActivity() {
        this.uid = "";
        this.pwd = "";
        this.userId = "";
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_stay, R.anim.default_stay);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When this launch merely brought an existing task to the front, the extra splash closes
        // so the screens already running show instead.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        adContainer = findViewById(R.id.flyAdContainer);

        final SharedPreferences settings = AppPrefs.getPrefs(this);
        String id = "";
        String passWord = "";
        String flag = settings.getString("loginsave", "");
        // Credentials are read only when "loginsave" equals "save". Otherwise id and passWord stay
        // empty and the guest branch below applies.
        if ("save".equals(flag)) {
            id = settings.getString("uid", null);
            passWord = settings.getString("pwd", null);
        }
        // userId "-1" marks a guest, and startSplash then skips the login. An empty userId means
        // it must come from the settings request.
        if (AppUtils.isEmptyOrBlank(id, false) || AppUtils.isEmptyOrBlank(passWord, false)) {
            this.uid = "notlogged";
            this.pwd = "notlogged";
            this.userId = "-1";
        } else {
            this.uid = id;
            this.pwd = passWord;
            this.userId = "";
        }
        checkPrivacy();

        MyApplication.getInstance().getSharedImagePath();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        recycleSplashBitmap();
        if (adBitmap != null) {
            adBitmap.recycle();
            adBitmap = null;
        }
    }

    @Override public void onNewIntent(Intent intent) {
        // Keeps getIntent returning the newest launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override public void onPause() {
        super.onPause();
        if (statisticsEnabled) {
            MobclickAgent.onPause(this);
            JPushInterface.onPause(this);
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (statisticsEnabled) {
            MobclickAgent.onResume(this);
            JPushInterface.onResume(this);
        }
    }

    public final void checkPrivacy() {
        final SharedPreferences prefs = AppPrefs.getPrefs(this);
        // With consent already stored, the splash starts with a 3000 ms timer. Otherwise the
        // dialog appears after 1500 ms. Its positive button saves consent, initializes the SDKs
        // and starts with no delay, and any other button exits the app.
        if (prefs.getBoolean("agree_privacy", false)) {
            startSplash(3000);
        } else {
            handler.postDelayed(() -> {
                final BaseDialog privacyDialog = new PrivacyDialog();
                privacyDialog.setOnClickListener((dialog, which) -> {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        prefs.edit().putBoolean("agree_privacy", true).apply();
                        MyApplication.getInstance().initPrivacySdks();
                        startSplash(0);
                    } else {
                        MyApplication.getInstance().exitApp();
                    }
                });
                privacyDialog.show(getSupportFragmentManager(), "");
            }, 1500);
        }
    }

    public Bitmap splashBitmap;
    public Bitmap adBitmap;
    public final void recycleSplashBitmap() {
        if(splashBitmap != null) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
    }

    public final void goToMain(long delayMs, boolean asGuest) {
        // Posting on the handler lets onDestroy cancel a navigation that is still pending. asGuest
        // picks between the not-logged data and data built from the current uid, pwd and userId.
        handler.postDelayed(() -> {
            if(asGuest) {
                MainActivity.start(SplashActivity.this, MainActivity.buildNotLoggedDates(SplashActivity.this));
            } else {
                MainActivity.start(SplashActivity.this, MainActivity.buildDates(SplashActivity.this, uid, pwd, userId));
            }
            finish();
        }, delayMs);
    }

    public final void startSplash(long delayMs) {
        statisticsEnabled = true;
        // Offline, no request is made and the guest screen opens after the same delay.
        if (!AppUtils.isNetworkConnected(this)) {
            goToMain(delayMs, true);
        } else {
            // The timer is posted even when login is skipped. loginFlag then stays 0, so
            // onAdFinished goes to the guest screen.
            if(! "-1".equals(userId)) requestLogin();
            handler.postDelayed(() -> onAdFinished(false), delayMs);
        }
    }

    // 发送登录请求
    public final void requestLogin() {
        // Marks the login as in flight, so onAdFinished holds off navigation until onComplete
        // resolves it.
        loginFlag = 1;
        HashMap<String, String> loginKeyValue = new HashMap<>();
        loginKeyValue.put("pwd", pwd);
        loginKeyValue.put("uid", uid);
        loginKeyValue.put("lang", "zh-CN");
        loginKeyValue.put("chn", StringConstants.channel);
        HttpManager.getInstance().submitRequest(ConfigTask.TASK_LOGIN_ID, "UTF-8", "post", "https://survey-api.example/c/api/loginverification", loginKeyValue, null, this);
    }

    @Override public void onCancelled(ResultMessageModel resultMessageModel) {
    }
    @Override public void onComplete(ResultMessageModel resultMessageModel) {
        // Replies that arrive once the screen is finishing are ignored, so navigation cannot
        // happen twice.
        if (!isFinishing()) {
            if (ConfigTask.TASK_LOGIN_ID == resultMessageModel.getTaskId()) {
                // Success needs both HTTP 200 and a response body whose text contains "exist".
                // Only then does the second request run.
                if (HttpURLConnection.HTTP_OK == resultMessageModel.getC()
                        && resultMessageModel.getObj().toString().contains("exist")) {
                    requestSettings();
                } else {
                    loginFlag = -1;
                    AppLogger.info(TAG, "onFinish_Task【TASK_LOGIN_ID】FLAG_REDO_LOGIN isAdFinished = "+adFinished);
                    if (adFinished) goToMain(0, true); //广告已结束了 走Guest
                }
            } else if (ConfigTask.TASK_GET_USERINFO_ID == resultMessageModel.getTaskId()) {
                boolean getUserIdFailed = true;
                if (HttpURLConnection.HTTP_OK == resultMessageModel.getC()) {
                    final UserModel um = (UserModel) resultMessageModel.getObj();
                    if(um != null) {
                        AppPrefs.saveUser(this, um);
                        final String newUserId = um.getId();
                        if (!AppUtils.isEmptyOrBlank(newUserId, false)) {
                            HttpManager.getInstance().syncUserInfo(newUserId, uid, pwd, StringConstants.oaid);
                            // Only an all-digit id counts as logged in. For example, "12345" sets
                            // loginFlag 2, while "abc" falls to the failure branch even though the
                            // user was already saved and synced.
                            if(newUserId.matches("[0-9]+")) {
                                getUserIdFailed = false;
                                userId = newUserId;
                                loginFlag = 2;
                                AppLogger.info(TAG, "onFinish_Task【TASK_GET_USERINFO_ID】FLAG_GO_MAIN isAdFinished = "+adFinished);
                                if (adFinished) goToMain(0, false); //广告已结束了 走Main
                            }
                        }
                    }
                }
                if(getUserIdFailed) {
                    loginFlag = -1;
                    AppLogger.info(TAG, "onFinish_Task【TASK_GET_USERINFO_ID】FLAG_REDO_LOGIN isAdFinished = "+adFinished);
                    if (adFinished) goToMain(0, true); //广告已结束了 走Guest
                }
            }
        }
    }

    /**
     * Sent under TASK_GET_USERINFO_ID. onComplete reads its result object as a UserModel.
     */
    private void requestSettings() {
        HashMap<String, String> userInfoKeyValue = new HashMap<>();
        userInfoKeyValue.put("pwd", pwd);
        userInfoKeyValue.put("uid", uid);
        HttpManager.getInstance().submitRequest(ConfigTask.TASK_GET_USERINFO_ID, "UTF-8", "post", "https://survey-api.example/c/api/retrievesettings", userInfoKeyValue, "user", this);
    }

    @Override public void onBackPressed() {} // 启动页拦截掉返回键

    public final void onAdFinished(boolean adError) {
        // Outcomes by loginFlag: 2 opens the user screen, 1 waits for onComplete, and 0 or −1 open
        // the guest screen. When adError is true, navigation waits 1000 ms instead of 0.
        adFinished = true;
        AppLogger.debug(TAG, "onAdFinished(error = "+adError+") flagLogin = "+loginFlag);
        if (2 == loginFlag) {
            goToMain(adError ? 1000 : 0, false);
        } else if (1 != loginFlag) {
            goToMain(adError ? 1000 : 0, true);
        }

        // Leftover ad views are removed 600 ms later, but only if the screen is not already
        // finishing.
        if (adContainer.getChildCount() > 0) {
            handler.postDelayed(() -> {
                AppLogger.debug(TAG, "flyAdContainer.removeAllViews().childCount = " + adContainer.getChildCount() + ", isFinishing = " + isFinishing());
                if (!SplashActivity.this.isFinishing() && adContainer.getChildCount() > 0) adContainer.removeAllViews();
            }, 600);
        }
    }
}
