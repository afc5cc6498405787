/*
 * Shows a title screen whose button asks for the camera permission and, once it is granted, opens
 * ScanActivity with the same extras this screen was started with. The permission launcher is
 * registered in onStart, and its callback goes through onPermissionResult. The scan runs under
 * request code 1. When it comes back with RESULT_OK, a success message is shown for five seconds.
 * onDestroy drops the pending handler callbacks and unregisters the launcher.
 */
package com.ht.weidiaocha.activity;

import app.common.AppUtils;

import toast.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ht.weidiaocha.R;

/** 扫描准备页 */
public class ScanPrepareActivity extends BaseActivity {
    public TextView toastView;

    /**
     * Does nothing when the caller is null or finishing. Every value travels as a string extra,
     * and later the whole intent is forwarded unchanged to ScanActivity.
     */
    public static void start(Activity ac, String wenjuanTitle, String taskId, String link, String outMajorId, String outMinorId, String openId, String refId, String pay4Transfer2PC) {
        if(ac != null && ! ac.isFinishing()) {
            ac.startActivity(new Intent(ac, ScanPrepareActivity.class)
                .putExtra("wenjuanTitle", wenjuanTitle).putExtra("taskId", taskId).putExtra("link", link)
                .putExtra("outMajorId", outMajorId).putExtra("outMinorId", outMinorId).putExtra("openId", openId).putExtra("refId", refId)
                .putExtra("pay4Transfer2PC", pay4Transfer2PC));
        }
    }

    /**
     * Runs the delayed hiding of the toast view. onDestroy clears it so no callback runs after the
     * screen is gone.
     */
    public final Handler handler = new Handler();

    public ActivityResultLauncher permissionLauncher;

    @Override public void onPermissionResult(ActivityResultLauncher requester, Boolean result) {
        // Results from any other launcher, and null results, are ignored. The result is true only
        // when allPermissionsGranted reports every requested permission as granted.
        if (requester == permissionLauncher && result != null) {
            if (result) {
                // Reuses the incoming intent and swaps only the target class, so all extras from
                // start reach ScanActivity. Request code 1 is what onActivityResult matches on.
                startActivityForResult(getIntent().setClass(this, ScanActivity.class), 1);
            } else {
                ToastUtils.show(this, getResources().getString(R.string.cannot_use_camera_toast));
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan shows nothing. Only code 1 with RESULT_OK shows the message.
        if(1 == requestCode && Activity.RESULT_OK == resultCode) {
            toastView.setText(R.string.scan_wenjuan_succeed_toast);
            toastView.setVisibility(View.VISIBLE);
            // Hides the message after 5000 ms. A second success before then queues another hide,
            // and each hide only sets GONE.
            handler.postDelayed(new Runnable() {
                @Override public void run() { toastView.setVisibility(View.GONE); }
            }, 5000);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_prepare);
        Intent it = getIntent();
        if(it != null) {
            final String wenjuanTitle = it.getStringExtra("wenjuanTitle");
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { finish(); }
            });
            final TextView titleView = findViewById(R.id.tv_title);
            titleView.setText(wenjuanTitle);
            // The title's top is only known after layout, so the minimum height is set once here.
            // It is a third of the screen height minus the title's top and the status bar. For
            // example, 2400 px, top 200 and status bar 80 give 800 − 200 − 80 = 520 px.
            titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    // Removed first because setMinHeight triggers another layout, which would
                    // otherwise run this again.
                    titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    titleView.setMinHeight(ScanPrepareActivity.this.getResources().getDisplayMetrics().heightPixels/3 - titleView.getTop() - AppUtils.getStatusBarHeight(ScanPrepareActivity.this));
                }
            });
            // permissionLauncher is assigned in onStart, which runs before the button can be
            // tapped.
            findViewById(R.id.btn_scan).setOnClickListener(view -> checkAndRequestPermissions(permissionLauncher, new String[]{Manifest.permission.CAMERA}, R.string.ask_permission_camera_scan));
            toastView = findViewById(R.id.tv_toast_show);
        } else {
            finish();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (permissionLauncher != null) {
            permissionLauncher.unregister();
            permissionLauncher = null;
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Registers only while the field is null. onDestroy unregisters it and nulls it, so a new
        // instance registers afresh.
        if (permissionLauncher == null) {
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grants -> onPermissionResult(permissionLauncher, allPermissionsGranted(grants)));
        }
    }
}
