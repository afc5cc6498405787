/*
 * Shows a live camera preview, decodes a code from the centre square of the frames, and posts the
 * decoded text, together with the launch extras and saved user, to the server. Each preview frame
 * reaches onFrame. While isDecoding is false, a copy of the frame goes to a new FrameDecodeThread,
 * which crops the scan box area from the NV21 data, runs the ZXing reader and, on success, sends
 * the text to the handler. The handler calls handleResult, which builds a signed query string and
 * runs ScanRequestTask; a non-blank reply ends the screen with RESULT_OK. isDecoding gates these
 * threads: a new decode thread sets it, and it is cleared by a failed decode, a message without
 * text, or onPostExecute while the screen is alive.
 */
package com.ht.weidiaocha.activity;

import app.constants.StringConstants;

import app.common.AppLogger;
import app.common.AppPrefs;
import app.common.AppUtils;
import app.common.CameraPreview;
import com.ht.weidiaocha.utils.HttpUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.model.UserModel;
import com.ht.weidiaocha.view.ScanBoxView;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ScanActivity extends BaseActivity implements CameraPreview.FrameListener, View.OnClickListener {

    /**
     * Runs the scan post off the main thread and holds the screen only through a weak reference,
     * so the request keeps no strong hold on a closed screen.
     */
    public static class ScanRequestTask extends AsyncTask<Void, Void, String> {
        /**
         * 扫描后post的参数
         */
        public String url;
        public WeakReference<Activity> activityRef;

        public ScanRequestTask(ScanActivity activity, String url) {
            activityRef = new WeakReference<>(activity);
            this.url = url;
        }

        /**
         * Skips the request and returns null when the screen is gone or finishing.
         */
        @Override
        public String doInBackground(Void... params) {
            if (isActivityAlive()) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The built string is sent with a form-urlencoded content type; the returned text
                // is what onPostExecute checks.
                return HttpUtils.request("http://survey.example/qr/qrscanajx", "post", url, headers);
            }
            return null;
        }

        public boolean isActivityAlive() {
            Activity activity = activityRef.get();
            return activity != null && !activity.isFinishing();
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // Clearing isDecoding lets onFrame start decoding again. A blank or null reply leaves
            // the screen open so later frames can be tried, while any other reply finishes with
            // RESULT_OK.
            if (isActivityAlive()) {
                ScanActivity scanActivity = (ScanActivity) activityRef.get();
                scanActivity.isDecoding = false;
                if (!AppUtils.isBlank(response)) {
                    scanActivity.setResult(RESULT_OK);
                    scanActivity.finish();
                }
            }
        }
    }

    /**
     * An inner class, because it writes the activity's crop fields and isDecoding and reads its
     * views and handler.
     */
    public class FrameDecodeThread extends Thread {
        public final byte[] frameData;

        public FrameDecodeThread(byte[] frameData) {
            // Set in the constructor, on the thread calling onFrame, so a frame arriving before
            // run starts cannot start a second decoder.
            isDecoding = true;
            this.frameData = frameData;
        }

        @Override
        public void run() {
            if (cameraManager != null) {
                Camera.Size previewSize = cameraManager.getPreviewSize();
                if (previewSize != null) {
                    // The crop square is sized once by scaling the scan box width from surface
                    // pixels to preview rows. For a 1920x1080 preview, a 600 px inner box and a
                    // 1080 px wide surface, cropSize is 1080*600/1080 = 600, cropLeft is
                    // (1920-600)/2 = 660 and cropTop is (1080-600)/2 = 240.
                    if (cropSize <= 0) {
                        cropSize = (int) (previewSize.height
                                * (scanBoxView.getInnerWidth() * 1.0f / surfaceView.getWidth()));
                        cropLeft = (previewSize.width - cropSize) / 2;
                        cropTop = (previewSize.height - cropSize) / 2;
                    }
                    byte[] rowData = cropNv21(frameData, previewSize.width, previewSize.height,
                            cropLeft, cropTop, cropSize, cropSize);
                    // ZXing's planar source reads luminance from the start of the array, with row
                    // width cropSize, so the cropped Y block is what gets binarised.
                    if (rowData != null) {
                        // 将需要解码的数据赋给源
                        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rowData, cropSize,
                                cropSize, 0, 0, cropSize, cropSize, false);
                        // 二值化器
                        HybridBinarizer binarizer = new HybridBinarizer(source);
                        // 二进制图片
                        BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);

                        String text = decodeText(binaryBitmap);
                        // On success the thread returns without clearing isDecoding; from here the
                        // handler and ScanRequestTask clear it.
                        if (!AppUtils.isBlank(text) && handler != null) {
                            handler.obtainMessage(1, text).sendToTarget();
                            return;
                        }
                    }
                }
            }
            // A failed attempt waits half a second before reopening the gate, which slows repeated
            // decode attempts on frames that hold no code.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isDecoding = false;
        }
    }

    /**
     * Created with no looper argument while the activity is being constructed, so it binds to the
     * main thread's looper, and handleResult runs there.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        String scanResult = msg.obj.toString();
                        handleResult(scanResult);
                    } else {
                        // A message without text reopens decoding instead of posting.
                        isDecoding = false;
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Crop square in preview pixels, set by the first decode and reused for every later frame.
     */
    public int cropSize;
    public int cropLeft;
    public int cropTop;
    public final int scanMode = 1;

    public CameraPreview cameraManager;
    public SurfaceView surfaceView;

    /**
     * Volatile because the frame callback, decode threads and main thread all read and write it.
     */
    public volatile boolean isDecoding;
    public RelativeLayout rlyRoot;
    public ScanBoxView scanBoxView;
    public TextView tvFlashMode;

    public Drawable drawableLightOn;
    public Drawable drawableLightOff;
    public MultiFormatReader mMultiFormatReader;

    /**
     * Launch extras and saved-user values, all concatenated into the signature and the query in
     * handleResult.
     */
    public String taskId;

    public String userId;

    public String link;

    public String pay4Transfer2PC;

    public String refId;

    public String outMajorId;

    public String outMinorId;

    public String openId;

    public String uid;

    public final void handleResult(String scanResult) {
        // The m parameter is the MD5 hex of the scan text followed by the other values in this
        // fixed order, which differs from the query order, so reordering changes the hash. A null
        // field is concatenated as the text null.
        String md5Base = scanResult + taskId + userId + pay4Transfer2PC + refId + openId + outMajorId + outMinorId + uid;
        StringBuilder builder = new StringBuilder();
        builder.append("chn=").append(StringConstants.channel)
                .append("&stamp=").append(Uri.encode(scanResult))
                .append("&taskid=").append(Uri.encode(taskId))
                .append("&u=").append(Uri.encode(userId))
                .append("&em=").append(Uri.encode(uid))
                .append("&m=").append(AppUtils.md5Hex(md5Base))
                .append("&p=").append(Uri.encode(pay4Transfer2PC))
                .append("&opid=").append(Uri.encode(openId))
                .append("&outmajorid=").append(Uri.encode(outMajorId))
                .append("&outminorid=").append(Uri.encode(outMinorId))
                .append("&refid=").append(Uri.encode(refId))
                .append("&qudaoid=").append("")
                .append("&ifout=").append("")
                .append("&url=").append("")
                .append("&extralink=").append(Uri.encode(link));
        // Runs on the handler's thread; the task clears isDecoding when its reply comes back.
        new ScanRequestTask(this, builder.toString()).execute();
    }

    public final void readIntentExtras(Intent intent) {
        if (intent != null) {
            taskId = intent.getStringExtra("taskId");
            link = intent.getStringExtra("link");
            outMajorId = intent.getStringExtra("outMajorId");
            outMinorId = intent.getStringExtra("outMinorId");
            openId = intent.getStringExtra("openId");
            refId = intent.getStringExtra("refId");
            pay4Transfer2PC = intent.getStringExtra("pay4Transfer2PC");
        }
    }

    /**
     * Replaces any previous surface so a reopened camera gets a fresh one; index 0 places it
     * beneath the scan box and buttons in drawing order. The manager is given this activity as its
     * frame listener.
     */
    public final void initCamera() {
        if (surfaceView != null) {
            rlyRoot.removeView(surfaceView);
        }
        surfaceView = new SurfaceView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlyRoot.addView(surfaceView, 0, params);
        cameraManager = new CameraPreview(this, surfaceView, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending decode results and the delayed startScan so neither runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    public final void setFlashIcon(boolean isOpen) {
        if (isOpen) {
            tvFlashMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableLightOn, null, null);
        } else {
            tvFlashMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableLightOff, null, null);
        }
    }

    /**
     * TRY_HARDER trades speed for accuracy, and text is read as UTF-8. The reader is created on
     * first use and kept. Any decode failure, including no code being found, is caught and yields
     * null.
     */
    public final String decodeText(BinaryBitmap binaryBitmap) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        if (mMultiFormatReader == null) {
            mMultiFormatReader = new MultiFormatReader();
        }
        try {
            return mMultiFormatReader.decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFrame(byte[] data) {
        // The copy gives the decode thread its own array, independent of whatever the caller does
        // with its buffer afterwards.
        if (!isDecoding) {
            byte[] dataClone = new byte[data.length];
            System.arraycopy(data, 0, dataClone, 0, data.length);
            new FrameDecodeThread(dataClone).start();
        }
    }

    @Override
    public void onPreviewStopped() {
        scanBoxView.stopScan();
    }

    @Override
    public void onPreviewStarted() {
        // The scan box animation starts 400 ms after the preview reports that it has started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanBoxView.startScan();
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.iv_back == id) {
            finish();
        } else if (R.id.tv_flash_mode == id) {
            if (cameraManager != null) {
                // toggleFlash's boolean result picks which icon is shown.
                setFlashIcon(cameraManager.toggleFlash());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake while the camera is aiming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);
        readIntentExtras(getIntent());
        // The saved user supplies userId and uid for the signature and the query.
        UserModel userModel = AppPrefs.getSavedUser(this);
        userId = userModel.getId();
        uid = userModel.getUid();

        rlyRoot = findViewById(R.id.rly_root);

        scanBoxView = findViewById(R.id.scan_box_view);
        ImageView imgBack = findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) imgBack.getLayoutParams();
        // Pushes the back button below the status bar.
        backParams.topMargin = AppUtils.getStatusBarHeight(this);
        imgBack.setLayoutParams(backParams);
        imgBack.setOnClickListener(this);
        tvFlashMode = findViewById(R.id.tv_flash_mode);
        Resources resources = getResources();
        drawableLightOn = ResourcesCompat.getDrawable(resources, R.drawable.ic_light_on, null);
        drawableLightOff = ResourcesCompat.getDrawable(resources, R.drawable.ic_light_off, null);
        tvFlashMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableLightOff, null, null);
        tvFlashMode.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without camera permission the screen closes. With it, the camera is rebuilt only when
        // there is none or it is not open, and the flash icon is reset to off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (cameraManager == null || !cameraManager.isCameraOpen()) {
                initCamera();
                setFlashIcon(false);
            }
        } else {
            finish();
        }
    }

    /**
     * 从NV21帧中裁剪出指定区域，结果仍为NV21格式
     */
    public final byte[] cropNv21(byte[] frame, int width, int height, int clipLeft, int clipTop, int clipWidth, int clipHeight) {
        long startTime = System.nanoTime();
        // Both offsets are rounded down to even, because NV21 stores one VU byte pair per 2x2
        // block of pixels and an odd start would misalign V and U. For example, 661 becomes 660.
        if (clipLeft % 2 == 1) {
            clipLeft--;
        }
        if (clipTop % 2 == 1) {
            clipTop--;
        }
        int clipBottom = clipTop + clipHeight;
        // The output is clipWidth*clipHeight Y bytes followed by half as many VU bytes: 600x600
        // gives 360000 + 180000 = 540000.
        byte[] rowData = new byte[clipWidth * clipHeight * 3 / 2];
        // Y分量
        for (int i = clipTop; i < clipBottom; i++) {
            System.arraycopy(frame, i * width + clipLeft, rowData, (i - clipTop) * clipWidth, clipWidth);
        }
        // VU分量，位于原帧height行Y数据之后
        for (int i = height + clipTop / 2, j = height + clipBottom / 2, cursor = 0; i < j; i++, cursor++) {
            System.arraycopy(frame, i * width + clipLeft, rowData, (clipHeight + cursor) * clipWidth, clipWidth);
        }
        long endTime = System.nanoTime();
        // Logs how many nanoseconds the crop took.
        AppLogger.log("clipNV21", "clip use: " + (endTime - startTime) + "ns");
        return rowData;
    }
}
