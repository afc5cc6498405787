/*
 * Collects an email-style account id and a password typed twice, checks the id with the server
 * when its field loses focus, and submits the registration. Losing focus on the id field runs
 * validateEmail. That method either rejects a malformed id locally or shows the spinner and calls
 * checkUidAvailable, whose reply sets hasError and the status icon. submit then lets doRegister
 * run only when the spinner is hidden and hasError is false, so hasError and loadingView link the
 * two network calls. Both requests go through HttpManager under ConfigTask.TASK_REGISTER_ID, the
 * same id the progress dialog's cancel listener uses.
 */
package com.ht.weidiaocha.activity;

import app.menu.ResultCallback;

import app.common.AppUtils;

import toast.ToastUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.model.ResultMessageModel;
import com.ht.weidiaocha.task.ConfigTask;
import com.ht.weidiaocha.view.CustomTitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.constants.StringConstants;
import network.HttpManager;

public class RegisterActivity extends BaseActivity {

    /**
     * Cached vertical offset for toasts; zero or less means it has not been measured yet (see
     * computeToastY).
     */
    public int toastY;

    /**
     * Set true by a malformed id, a taken id or a missing network during validation, and set false
     * only by an available-id reply; submit refuses to register while it is true.
     */
    public boolean hasError;
    public ProgressDialog progressDialog;
    public EditText etUid;
    public EditText etPwd;
    public EditText etAgain;
    public ImageView statusView;
    public ImageView loadingView;
    /**
     * Trimmed field values: uid is overwritten by both validateEmail and submit, and doRegister
     * sends whatever these hold when it is called.
     */
    public String uid, pwd;

    /**
     * Validation runs when the id field loses focus, not on each keystroke.
     */
    public final void bindFocusListener() {
        etUid.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validateEmail();
            }
        });
    }

    /**
     * Measured lazily, because the table has no position until layout has run. The offset is the
     * bottom of the TableLayout holding the repeat-password row plus 160 pixels, so a table ending
     * at 900 gives 1060. This depends on etAgain sitting directly in a TableRow inside a
     * TableLayout; any other parent fails the casts.
     */
    private int computeToastY() {
        if (toastY <= 0) {
            TableRow parent = (TableRow) etAgain.getParent();
            TableLayout parentParent = (TableLayout) parent.getParent();
            toastY = parentParent.getBottom() + 160;
        }
        return toastY;
    }

    /**
     * Asks the server whether uid is already taken; the callback hides the spinner and turns the
     * reply text into hasError and an icon.
     */
    public final void checkUidAvailable() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("lang", "zh-CN");
        params.put("chn", StringConstants.channel);
        params.put("imei", StringConstants.oaid);
        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onCancelled(ResultMessageModel message) {

            }

            @Override
            public void onComplete(ResultMessageModel messageModel) {
                // Replies that arrive after the screen has started closing are ignored, so no view
                // or toast is touched on a finishing activity.
                if (!isFinishing()) {
                    loadingView.setVisibility(View.GONE);
                    if (messageModel.getTaskId() == ConfigTask.TASK_REGISTER_ID) {
                        // On code 200, the text exist marks the id taken and nothere marks it
                        // free; any other 200 text leaves hasError and the icon unchanged. A
                        // non-200 reply shows the server message and the wrong icon but does not
                        // change hasError.
                        if (messageModel.getC() == 200) {
                            String result = messageModel.getObj().toString();
                            if (result.equals("exist")) {
                                hasError = true;
                                ToastUtils.show(RegisterActivity.this, "邮箱重复", Gravity.TOP, computeToastY());
                                statusView.setImageResource(R.drawable.ic_status_wrong);
                            } else if (result.equals("nothere")) {
                                hasError = false;
                                statusView.setImageResource(R.drawable.ic_status_right);

                            }
                        } else {
                            statusView.setImageResource(R.drawable.ic_status_wrong);
                            ToastUtils.show(RegisterActivity.this, messageModel.getMsg(), Gravity.TOP, computeToastY());
                        }
                    }
                }
            }
        };
        HttpManager.getInstance().submitRequest(ConfigTask.TASK_REGISTER_ID, "UTF-8", "post", "https://survey.example/c/api/uidvalidation", params, "", resultCallback);
    }

    /**
     * Sends the registration and keeps the progress dialog up until the callback runs. Success is
     * a 200 reply whose text contains ok, after which the screen closes; any other 200 text counts
     * as failure.
     */
    public final void doRegister() {
        Map<String, String> params = new HashMap<>();
        params.put("txtUid", uid);
        params.put("txtPwd", pwd);
        params.put("lang", "zh-CN");
        params.put("id", "na");
        params.put("imei", StringConstants.oaid);
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onCancelled(ResultMessageModel message) {
                // Reached when the dialog's cancel listener cancels the task; only then is the
                // cancel toast shown.
                if (!isFinishing() && message.getTaskId() == ConfigTask.TASK_REGISTER_ID) {
                    ToastUtils.show(RegisterActivity.this, "取消注册", Gravity.TOP, computeToastY());
                }
            }

            @Override
            public void onComplete(ResultMessageModel messageModel) {
                if (!isFinishing() && messageModel.getTaskId() == ConfigTask.TASK_REGISTER_ID) {
                    progressDialog.dismiss();
                    if (messageModel.getC() == 200) {
                        if (messageModel.getObj().toString().contains("ok")) {
                            ToastUtils.show(RegisterActivity.this, "注册成功", Gravity.TOP, computeToastY());
                            RegisterActivity.this.finish();
                        } else {
                            ToastUtils.show(RegisterActivity.this, "注册失败", Gravity.TOP, computeToastY());
                        }
                    } else {
                        ToastUtils.show(RegisterActivity.this, messageModel.getMsg(), Gravity.TOP, computeToastY());
                    }
                }
            }
        };
        // The dialog is shown before the request is submitted, so cancelling it can stop the task
        // through the listener set in initProgressDialog.
        progressDialog.show();
        HttpManager.getInstance().submitRequest(ConfigTask.TASK_REGISTER_ID, "UTF-8", "post", "https://survey.example/c/reg/frommobile", params, "", resultCallback);
    }

    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在注册账号...");
        progressDialog.setTitle("提示");
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        // Cancelling the dialog cancels whatever is running under TASK_REGISTER_ID; doRegister's
        // onCancelled then reports it with a toast.
        progressDialog.setOnCancelListener(dialog -> HttpManager.getInstance().cancelTask(ConfigTask.TASK_REGISTER_ID));
    }

    private void initTitleBar() {
        CustomTitleBar tbTitleBar = findViewById(R.id.tb_titleBar);
        tbTitleBar.setOnLeftClickListener(v -> finish());
        // The right title button triggers submit.
        tbTitleBar.setOnRightClickListener(v -> submit());
    }

    /**
     * Must run after setContentView, because each lookup searches the inflated layout.
     */
    public final void initViews() {
        etUid = findViewById(R.id.etRegUid);
        loadingView = findViewById(R.id.img_loading);
        statusView = findViewById(R.id.img_status);
        etPwd = findViewById(R.id.etRegPwd);
        etAgain = findViewById(R.id.etRegAgain);
        initProgressDialog();
    }

    /**
     * Opens the screen sliding up from the bottom; finish plays the matching slide-down.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.default_stay);
    }

    /**
     * Checks run in order: all three fields filled, passwords equal, network up, then no pending
     * or failed id check. The first check that fails shows its own toast and stops. A visible
     * spinner means checkUidAvailable has not answered yet, so registration waits.
     */
    public final void submit() {
        uid = etUid.getEditableText().toString().trim();
        pwd = etPwd.getEditableText().toString().trim();
        String pwdAgain = etAgain.getEditableText().toString().trim();
        if (!uid.isEmpty() && !pwd.isEmpty() && !pwdAgain.isEmpty()) {
            if (pwd.equals(pwdAgain)) {
                if (AppUtils.isNetworkConnected(RegisterActivity.this)) {
                    if (loadingView.getVisibility() == View.GONE && !hasError) {
                        doRegister();
                    } else {
                        ToastUtils.show(RegisterActivity.this, "请确认您的注册信息", Gravity.TOP, computeToastY());
                    }
                } else {
                    ToastUtils.show(RegisterActivity.this, getString(R.string.net_disable), Gravity.TOP, computeToastY());
                }
            } else {
                ToastUtils.show(RegisterActivity.this, "两次密码输入不一致", Gravity.TOP, computeToastY());
            }
        } else {
            ToastUtils.show(RegisterActivity.this, "请将您的注册信息输入完整", Gravity.TOP, computeToastY());
        }
    }

    public final void validateEmail() {
        Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(]?)$");
        uid = etUid.getText().toString().trim();
        Matcher matcher = emailPattern.matcher(uid);
        if (!matcher.matches()) {
            ToastUtils.show(RegisterActivity.this, "请输入正确的邮箱地址", Gravity.TOP, computeToastY());
            hasError = true;
            statusView.setImageResource(R.drawable.ic_status_wrong);
        } else {
            if (AppUtils.isNetworkConnected(RegisterActivity.this)) {
                loadingView.setVisibility(View.VISIBLE);
                // Clearing the icon while the spinner shows removes any stale right or wrong mark
                // during the server check.
                statusView.setImageResource(0);
                checkUidAvailable();
            } else {
                // With no network the id counts as failed, so submit stays blocked until a later
                // check succeeds.
                hasError = true;
                ToastUtils.show(RegisterActivity.this, getString(R.string.net_disable), Gravity.TOP, computeToastY());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_stay, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance closes
        // before any layout is set.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initTitleBar();
        initViews();
        bindFocusListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session timing is paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
