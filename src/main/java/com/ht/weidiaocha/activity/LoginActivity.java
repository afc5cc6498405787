/*
 * Drives a login screen with two paths: a username and password form, and WeChat authorization
 * through ShareSDK. The form path posts credentials via requestLogin, and an accepted result leads
 * to requestSettings. The WeChat path authorizes, posts the unionid via requestWechatLogin, then
 * also calls requestSettings with the returned openid. Every network result arrives in onComplete
 * or onCancelled, keyed by task id, and a numeric user id from the settings call opens
 * MainActivity and closes this screen. The fields uid, pwd, loginType and currentLoginType carry
 * state between these calls, while saveLoginState and restoreLoginState persist and refill the
 * form through AppPrefs, including a delayed automatic login.
 */
package com.ht.weidiaocha.activity;

import app.menu.ResultCallback;

import network.HttpManager;

import app.common.AppLogger;
import app.common.AppPrefs;
import app.common.AppUtils;

import app.constants.StringConstants;

import toast.ToastUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.model.ResultMessageModel;
import com.ht.weidiaocha.model.UserModel;
import com.ht.weidiaocha.task.ConfigTask;
import com.ht.weidiaocha.view.CustomCheckBox;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResultCallback, PlatformActionListener, Handler.Callback {

    public CustomCheckBox ccbRemember;
    public CustomCheckBox ccbAutoLogin;
    public ProgressDialog pdialog;
    public ImageView ivLoginWechat;
    public EditText userEdit;
    public EditText pwdEdit;
    public TextView tvReg;
    public TextView tvNoLogin;
    public TextView tvForget;
    public Button btnLogin;
    /**
     * uid and pwd hold the credentials of the current attempt. They are set from the form, from
     * restored preferences or from a WeChat result, and requestLogin and requestSettings read
     * these fields rather than the text boxes.
     */
    public String uid;
    public String pwd;

    /**
     * Stays 0 until the login button or the WeChat icon is tapped; restoreLoginState reads its own
     * local copy and does not set this field.
     */
    public int loginType; // 1：native，2：微信

    /**
     * Never reset after a request, so the dialog's cancel listener acts on whichever WeChat-path
     * request was started last.
     */
    public int currentLoginType; // 1：微信登录请求中，2：获取设置请求中
    public boolean loginStateRestored; // 只在首次显示时恢复登录数据
    public ViewGroup llyLoginBottom;
    public ViewGroup llyThirdTitle;
    /**
     * Cached toast offsets; a value of zero or less means not yet computed.
     */
    public int mTopToastHeight;
    public int mBottomToastHeight;

    /**
     * Opens the screen with a slide-up entry animation; the overridden finish applies the matching
     * slide-down exit.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.default_stay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // an instance brought to front from an existing task is closed
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // finish here also runs the overridden exit animation, and returning skips
            // setContentView, so no view field is ever set on this instance.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        // initViews must run before bindListeners, which attaches listeners to the views and the
        // dialog that initViews creates.
        initViews();
        bindListeners();
    }

    /**
     * Only replaces the button label; the button stays disabled from disableLoginUi until the
     * screen finishes.
     */
    public final void showLoginSuccess() {
        btnLogin.setText("\u767b\u5f55\u6210\u529f\uff0c\u6b63\u5728\u8df3\u8f6c...");
    }

    public final void bindListeners() {
        // 记住密码前提下可以自动登录
        ccbRemember.setOnCheckedChangeListener(isChecked -> {
            if (!isChecked) {
                // 不记住密码，就没法自动登录了
                ccbAutoLogin.setChecked(false);
            }
        });
        ccbAutoLogin.setOnCheckedChangeListener(isChecked -> {
            if (isChecked) {
                // 自动登录前提下，肯定要记住密码
                ccbRemember.setChecked(true);
            }
        });
        tvReg.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvNoLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivLoginWechat.setOnClickListener(this);

        // Cancelling the dialog cancels the request matching currentLoginType: 1 cancels the
        // WeChat login task, 2 cancels the settings task, and any other value cancels nothing.
        pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentLoginType == 1) {
                    HttpManager.getInstance().cancelTask(ConfigTask.TASK_LOGIN_WECHAT_ID);
                } else if (currentLoginType == 2) {
                    HttpManager.getInstance().cancelTask(ConfigTask.TASK_GET_USERINFO_ID);
                }
            }
        });
    }

    /**
     * Static entry used by the delayed runnable in restoreLoginState; it sends the restored uid
     * and pwd as a form login.
     */
    public static void autoLogin(LoginActivity loginActivity) {
        loginActivity.requestLogin();
    }

    @Override
    public void onCancelled(ResultMessageModel model) {
        if (!isFinishing()) {
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            if (model.getTaskId() == ConfigTask.TASK_LOGIN_ID) {
                resetLoginUi();
                ToastUtils.show(this, getResources().getString(R.string.login_canceled), Gravity.BOTTOM, getTopToastOffset());
            }

            if (model.getTaskId() == ConfigTask.TASK_LOGIN_WECHAT_ID) {
                String wechat_login = getResources().getString(R.string.login_wechat);
                ToastUtils.show(this, wechat_login + "\u5df2\u53d6\u6d88\uff01", Gravity.BOTTOM, getTopToastOffset());
            }

            if (model.getTaskId() == ConfigTask.TASK_GET_USERINFO_ID) {
                resetLoginUi();
                ToastUtils.show(this, getResources().getString(R.string.login_canceled), Gravity.BOTTOM, getTopToastOffset());
            }
        }
    }

    @Override
    public void onComplete(ResultMessageModel model) {
        if (!isFinishing()) {
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            // Form login succeeds only with a 200 code and a result whose string contains "exist";
            // only then is the settings request sent with the same uid and pwd. For example, code
            // 200 with a result lacking that word re-enables the form and shows the fixed error
            // toast.
            if (model.getTaskId() == ConfigTask.TASK_LOGIN_ID) { // native用户名密码登录
                if (model.getC() == 200) {

                    String result = model.getObj().toString();

                    if (result.contains("exist")) {

                        requestSettings();
                    } else {
                        resetLoginUi();
                        ToastUtils.show(this, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", Gravity.BOTTOM, getTopToastOffset());
                    }
                } else {
                    resetLoginUi();
                    ToastUtils.show(this, model.getMsg(), Gravity.BOTTOM, getTopToastOffset());
                }
            }

            if (model.getTaskId() == ConfigTask.TASK_LOGIN_WECHAT_ID) { // 微信登录
                if (model.getC() == 200) {
                    // The returned openid becomes uid and a fixed string becomes pwd.
                    // saveLoginState stores them and requestSettings runs with them, so the final
                    // step is the same for both paths.
                    String openid = model.getObj().toString();
                    if (!TextUtils.isEmpty(openid)) {
                        if (pdialog != null && !pdialog.isShowing()) {
                            pdialog.setMessage(getResources().getString(R.string.wechat_logined_userinfo_loading));
                            pdialog.show();
                        }

                        // Set to 2 before requestSettings so that cancelling the re-shown dialog
                        // cancels the settings task, not the finished WeChat task.
                        currentLoginType = 2;
                        uid = openid;
                        pwd = "123456";
                        saveLoginState();

                        requestSettings(); // 根据openid登录
                    } else {
                        ToastUtils.show(this, getResources().getString(R.string.login_wechat) + "\u5931\u8d25\uff01", Gravity.BOTTOM, getTopToastOffset());
                    }
                } else {
                    ToastUtils.show(this, model.getMsg(), Gravity.BOTTOM, getTopToastOffset());
                }
            }

            // Reaching MainActivity needs a 200 code, a non-null UserModel and an id made only of
            // decimal digits. A null model, a null id or an id such as "a12" falls through to the
            // failure toast. The user is saved and syncUserInfo is sent before the digit check, so
            // both happen even when login then fails.
            if (model.getTaskId() == ConfigTask.TASK_GET_USERINFO_ID) { // 登录验证
                if (model.getC() == 200) { // success

                    // The success label is set for the form path only; the WeChat path shows its
                    // progress in the dialog instead.
                    if (loginType != 2)
                        showLoginSuccess();

                    UserModel userModel = (UserModel) model.getObj();
                    if (userModel != null) {
                        AppPrefs.saveUser(this, userModel);

                        String id = userModel.getId();
                        if (id != null) {
                            HttpManager.getInstance().syncUserInfo(id, uid, pwd, StringConstants.oaid);

                            if (id.matches("[0-9]+")) {
                                MainActivity.start(this, MainActivity.buildDates(this, uid, pwd, id)); // login success
                                finish();
                                return;
                            }
                        }
                    }
                    // Shared failure path for a 200 code whose user data does not pass the checks
                    // above.
                    resetLoginUi();
                    ToastUtils.show(this, getResources().getString(R.string.login_failed), Gravity.BOTTOM, getTopToastOffset());
                } else {
                    resetLoginUi();
                    ToastUtils.show(this, model.getMsg(), Gravity.BOTTOM, getTopToastOffset());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It opens MainActivity in its not-logged-in
        // form and closes this one, just like the skip link in onClick.
        MainActivity.start(this, MainActivity.buildNotLoggedDates(this));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_stay, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it rather than the intent that
        // created the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);

        // Runs once per instance, on the first resume, and never on the app's first launch; later
        // resumes keep whatever the user typed.
        if(!AppPrefs.isFirstLaunch(this) && !loginStateRestored){
            loginStateRestored = true;
            restoreLoginState();
        }
    }

    /**
     * Called before a form request and after a WeChat result, so the stored state reflects the
     * checkboxes at that moment. For example, remember on and auto off stores pwd and removes
     * loginsave, so the next restore fills both fields but does not log in.
     */
    public final void saveLoginState() {
        // 记住密码前提下操作
        if (ccbRemember.isChecked()) {
            AppPrefs.putString(this, "pwd", pwd);
        } else {
            AppPrefs.clearKey(this, "pwd");
        }
        // 自动登录前提下操作
        if (ccbAutoLogin.isChecked()) {
            AppPrefs.putString(this, "loginsave", "save");
        } else {
            AppPrefs.clearKey(this, "loginsave");
        }
        // 无论记不记住密码、自不自动登录，都保存用户id（后续自动填充登录页数据）
        AppPrefs.putString(this, "uid", uid);
        // restoreLoginState only refills the form when this stored value is 1, so after a WeChat
        // login the form comes back empty.
        AppPrefs.putInt(this, "login_type", loginType);
    }

    public void restoreLoginState() { // 恢复登录数据
        SharedPreferences pref = AppPrefs.getPrefs(this);
        uid = pref.getString("uid", null); // null：如果有对应值返回对应值，否则就为当前这个默认值
        pwd = pref.getString("pwd", null);
        // The local loginType shadows the field, so restoring never changes which branch
        // resetLoginUi takes.
        int loginType = pref.getInt("login_type", -1);// -1：如果有对应的登录方式就返回1，2，微信则不填充数据

        if (loginType == 1 && uid != null && !uid.isEmpty()) {
            userEdit.setText(uid);
            // 光标置于最后一个字符
            userEdit.setSelection(uid.length());// 参数（value）：=uid.length()：光标将定位在最后一个字符的后边，=0：光标将定位在第一个字符的前台
            if (pwd != null && !pwd.isEmpty()) {
                pwdEdit.setText(pwd);
                String loginsave = pref.getString("loginsave", null);
                if (loginsave != null && loginsave.equals("save")) {
                    ccbAutoLogin.setChecked(true);
                    // 开始登录
                    if (AppUtils.isNetworkConnected(this)) {
                        final int duration = 1000;
                        disableLoginUi();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                LoginActivity.autoLogin(LoginActivity.this);
                            }
                        }, duration);
                    } else {
                        ToastUtils.show(this, getString(R.string.net_disable), Gravity.TOP, getBottomToastOffset());
                    }
                } else {
                    ccbAutoLogin.setChecked(false);
                }
            } else {
                pwdEdit.setText("");
                pwd = "";
                resetLoginUi(); // 对应用户初次登录，pwd=""，不自动登录
            }
        } else {
            userEdit.setText("");
            uid = "";
            // With no stored form login, both the field and uid are cleared before resetLoginUi
            // runs.
            resetLoginUi();
        }
    }

    /**
     * Computes (top + bottom) / 2 - 60 from the title row's top and the bottom group's bottom. For
     * example, top 900 and bottom 500 give 900 - 200 - 60 = 640. A result of zero or less is not
     * kept, so a call made before layout is recomputed on the next call.
     */
    public int getTopToastOffset() {
        if (mTopToastHeight <= 0) {
            View titleView = llyThirdTitle;
            int top = titleView.getTop();
            int bottom = llyLoginBottom.getBottom();
            mTopToastHeight = top - (top - bottom) / 2 - 60;
        }
        return mTopToastHeight;
    }

    // 以下组件在当前页面显示完后才会有位置信息，不然getTop等方法会返回0
    public int getBottomToastOffset() {
        // The offset is bottom plus 20 and is kept once positive. Before layout getBottom returns
        // 0, so 20 is kept and reused from then on.
        if (mBottomToastHeight <= 0) {
            mBottomToastHeight = llyLoginBottom.getBottom() + 20;
        }
        return mBottomToastHeight;
    }

    public final void initViews() {
        btnLogin = findViewById(R.id.btnLogin);
        ivLoginWechat = findViewById(R.id.ivLoginWechat);
        ivLoginWechat.setEnabled(true);
        userEdit = findViewById(R.id.etUid);
        pwdEdit = findViewById(R.id.etPwd);
        llyLoginBottom = findViewById(R.id.llyLoginBottom);
        llyThirdTitle = findViewById(R.id.llyThirdTitle);
        tvReg = findViewById(R.id.tvReg);
        tvNoLogin = findViewById(R.id.tvNoLogin);
        tvForget = findViewById(R.id.tvForget);

        ccbRemember = findViewById(R.id.ccbRemember);
        ccbAutoLogin = findViewById(R.id.ccbAutoLogin);

        // Because the dialog is cancelable, Back dismisses it through the cancel listener set in
        // bindListeners.
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
    }

    public final void requestLogin() {
        // Posts the current uid and pwd with a fixed language, the channel, and
        // StringConstants.oaid under the imei key. The result returns to onComplete or onCancelled
        // under TASK_LOGIN_ID.
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("pwd", pwd);
        bodyParams.put("uid", uid);
        bodyParams.put("lang", "zh-CN");
        bodyParams.put("chn", StringConstants.channel);
        bodyParams.put("imei", StringConstants.oaid);

        HttpManager.getInstance().submitRequest(ConfigTask.TASK_LOGIN_ID, "UTF-8",
                "post", "https://app.example/c/api/loginverification", bodyParams, null, this);
    }

    /**
     * The unionid goes in uid, the platform user id goes in id and is appended to the request
     * path, and the WeChat nickname goes in the pwd field.
     */
    public final void requestWechatLogin(String openid, String md5OpenId, String name) {
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("uid", openid);
        bodyParams.put("id", md5OpenId);
        bodyParams.put("pwd", name);
        bodyParams.put("lang", "zh-CN");
        bodyParams.put("chn", StringConstants.channel);
        bodyParams.put("imei", StringConstants.oaid);

        HttpManager.getInstance().submitRequest(ConfigTask.TASK_LOGIN_WECHAT_ID, "UTF-8",
                "post", "https://app.example/c/api/loginbysnsverification/wx/" + md5OpenId, bodyParams, null, this);
    }

    /**
     * Shared final step for both paths. It reads the uid and pwd fields, so callers must set them
     * first.
     */
    public final void requestSettings() {
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("uid", uid);
        bodyParams.put("pwd", pwd);
        bodyParams.put("imei", StringConstants.oaid);

        HttpManager.getInstance().submitRequest(ConfigTask.TASK_GET_USERINFO_ID, "UTF-8",
                "post", "https://app.example/c/api/retrievesettings", bodyParams, "user", this);
    }

    // 验证失败，恢复按钮可操作状态
    public final void resetLoginUi() {
        // On the WeChat path no view is re-enabled, because that path never calls disableLoginUi.
        if (loginType == 2) { // 微信
            // cancel can't action.
        } else { // native
            String login = getResources().getString(R.string.login);
            // Returning here when the button already reads the login label also skips
            // AppPrefs.clearLogin below.
            if(btnLogin.getText().equals(login)){
                return;
            }
            btnLogin.setEnabled(true);
            btnLogin.setText(getResources().getString(R.string.login));

            userEdit.setEnabled(true);
            pwdEdit.setEnabled(true);

            tvReg.setEnabled(true);
            tvForget.setEnabled(true);

            ivLoginWechat.setEnabled(true);
        }

        AppPrefs.clearLogin(this);
    }

    /**
     * Locks the form and the WeChat entry while a form login is pending; resetLoginUi re-enables
     * each of these.
     */
    public final void disableLoginUi() {
        btnLogin.setEnabled(false);
        btnLogin.setText("\u6b63\u5728\u767b\u5f55...");
        userEdit.setEnabled(false);
        pwdEdit.setEnabled(false);
        tvReg.setEnabled(false);
        tvForget.setEnabled(false);
        ivLoginWechat.setEnabled(false);
    }

    // 为拿到OPENID+unionid+微信昵称
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // ShareSDK results are not handled here. Each of the three callbacks packs what = 1, 2 or
        // 3, the action and a payload into a Message and passes it to UIHandler, which delivers it
        // to handleMessage.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) { // authorize failed
        // The Throwable itself is sent as the payload so that handleMessage can inspect its class
        // name.
        t.printStackTrace();

        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages whose action equals 1 are handled, and the method always returns false.
        if (msg.arg1 != 1) {
            return false;
        }

        switch (msg.what) {
            case 1: {
                PlatformDb db = ((Platform) msg.obj).getDb();

                // Only the platform named "Wechat" proceeds. Its unionid, platform user id and
                // user name feed requestWechatLogin.
                String login_type = db.getPlatformNname();
                if (login_type.equals("Wechat")) {
                    String openid = db.get("unionid");
                    String md5_id = db.getUserId();
                    String name = db.getUserName();

                    if (pdialog != null && !pdialog.isShowing()) {
                        pdialog.setMessage(getResources().getString(R.string.wechat_logining));
                        pdialog.show();
                    }

                    // Marks the WeChat login task as the one the dialog's cancel listener should
                    // cancel.
                    currentLoginType = 1;
                    requestWechatLogin(openid, md5_id, name); // 进行微信登录
                }
            }
            break;
            case 2: {
                AppLogger.log("Login", "onCancel");

                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                ToastUtils.show(this, "\u6388\u6743\u64cd\u4f5c\u5df2\u53d6\u6d88\uff01", Gravity.TOP, getTopToastOffset());
            }
            break;
            case 3: {
                AppLogger.log("Login", "onError");

                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                // The match is by simple class name, so only these three exception types show the
                // client-unavailable toast; any other error just closes the dialog.
                String expName = msg.obj.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expName)
                        || "WechatTimelineNotSupportedException".equals(expName)
                        || "WechatFavoriteNotSupportedException".equals(expName)) {
                    ToastUtils.show(this, getString(R.string.wechat_client_inavailable), Gravity.TOP, getTopToastOffset());
                }
            }
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The register and forgot-password links keep this screen open,
        // while the skip link replaces it with MainActivity.
        if (R.id.tvReg == v.getId()) {
            RegisterActivity.launch(this);
        } else if (R.id.tvNoLogin == v.getId()) {
            MainActivity.start(this, MainActivity.buildNotLoggedDates(this));
            finish();
        } else if (R.id.tvForget == v.getId()) {
            if (AppUtils.isNetworkConnected(this)) {
                ForgetPwdActivity.launch(this);
            } else {
                ToastUtils.show(this, getString(R.string.net_disable), Gravity.TOP, getBottomToastOffset());
            }
        } else if (R.id.btnLogin == v.getId()) { // native 登录
            // Both values are trimmed, so a password of only spaces becomes "" and is rejected
            // below.
            uid = userEdit.getText().toString().trim();
            pwd = pwdEdit.getText().toString().trim();

            if (uid.isEmpty() || pwd.isEmpty()) {
                ToastUtils.show(this, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Gravity.TOP, getBottomToastOffset());
            } else {
                if (AppUtils.isNetworkConnected(this)) {
                    // Order matters here: loginType is set before saveLoginState stores it, and
                    // the form is locked before the request is sent.
                    loginType = 1;

                    saveLoginState();

                    disableLoginUi();

                    requestLogin();
                } else {
                    ToastUtils.show(this, getString(R.string.net_disable), Gravity.TOP, getBottomToastOffset());
                }
            }
        } else if (R.id.ivLoginWechat == v.getId()) {// wechat login
            loginType = 2;

            if (pdialog != null && !pdialog.isShowing()) {
                pdialog.setMessage(getResources().getString(R.string.wechat_logining));
                pdialog.show();
            }

            // A still-valid authorization is dropped, and this activity is set as listener before
            // authorize, so the results reach onComplete, onCancel or onError above.
            Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
            if (wechatPlatform.isAuthValid()) {
                wechatPlatform.removeAccount(true);
            }

            wechatPlatform.SSOSetting(false);
            wechatPlatform.setPlatformActionListener(this);
            wechatPlatform.authorize();
        }
    }
}
