/*
 * Robolectric tests open ScanPrepareActivity for a survey, press its scan button, and follow
 * either the ScanActivity flow or the camera-denied toast. In the decoding test the fake surface
 * holder's callbacks are fired by hand, the camera is read out of CameraPreview by reflection and
 * given a 640 by 480 preview size, and frames built by frame are fed through the camera shadow's
 * preview callback. A blank frame must leave ScanActivity open; a QR frame must finish it with
 * RESULT_OK, which is passed back to ScanPrepareActivity to show its success text. signedIn runs
 * before each test so a user session exists.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.signIn;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import app.common.CameraPreview;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ht.weidiaocha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    @Before
    public void signedIn() {
        signIn();
    }

    private static ScanPrepareActivity prepare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPrepareActivity.class)
                .putExtra("wenjuanTitle", "问卷一").putExtra("taskId", "42").putExtra("link", "L1")
                .putExtra("outMajorId", "").putExtra("outMinorId", "").putExtra("openId", "")
                .putExtra("refId", "R1").putExtra("pay4Transfer2PC", "0");
        // The survey fields travel as extras; unused ids are given as empty strings.
        return Robolectric.buildActivity(ScanPrepareActivity.class, intent).setup().get();
    }

    /** an NV21 preview frame; with text, a QR code of it sits in the middle */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full luminance plane, 640 × 480 = 307200 bytes, followed by chroma at a
        // quarter of that per channel, so 460800 bytes in all.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 is the neutral chroma value, so the picture has no colour; the first 307200 bytes
        // are then set to 255, white.
        java.util.Arrays.fill(nv21, (byte) 128);
        java.util.Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            // Centres the 200 × 200 code: left = (640 − 200) / 2 = 220 and top = (480 − 200) / 2 =
            // 140.
            int left = (WIDTH - 200) / 2;
            int top = (HEIGHT - 200) / 2;
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    // Only luminance bytes are written, row by row with stride WIDTH; dark modules
                    // become 0 and light ones 255.
                    nv21[(top + y) * WIDTH + left + x] = qr.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }

    /** the camera behind the preview, which the host drives */
    private static Camera camera(ScanActivity scan) throws Exception {
        // The field is private to CameraPreview, so reflection reads it from the scan activity's
        // cameraManager.
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scan.cameraManager);
    }

    @Test
    public void qrCodeIsDecodedPostedAndAccepted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanPrepareActivity prepare = prepare();
        prepare.findViewById(R.id.btn_scan).performClick();
        // With the permission granted, the click starts ScanActivity for a result once the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(prepare).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), opened.intent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, opened.intent).setup().get();
        // Lets ScanActivity's posted start-up work run for 100 ms before the surface is announced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SurfaceHolder holder = scan.surfaceView.getHolder();
        // Robolectric creates no real surface, so each registered callback is told by hand that it
        // exists.
        for (SurfaceHolder.Callback callback : shadowOf(scan.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = camera(scan);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must equal WIDTH and HEIGHT so the frames built below are read with the
        // right size and stride.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);

        shadowOf(camera).invokePreviewCallback(frame(null));
        // A frame with no code must be processed and dropped, leaving isDecoding false and the
        // activity open.
        waitFor("first frame decoded", () -> !scan.isDecoding);
        assertFalse(scan.isFinishing());

        // a stamp with + and = must reach the back end as scanned
        shadowOf(camera).invokePreviewCallback(frame("c3RhbXA+MjAyNjEyMTg="));
        // Finishing is the sign the scanned text was decoded and accepted.
        waitFor("accepted", scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Passes RESULT_OK back to the prepare screen, which must then show its success text.
        shadowOf(prepare).receiveResult(opened.intent, Activity.RESULT_OK, null);
        TextView toast = prepare.findViewById(R.id.tv_toast_show);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(prepare.getString(R.string.scan_wenjuan_succeed_toast), toast.getText().toString());
    }

    @Test
    public void withoutCameraPermissionTheCameraToastShows() {
        ScanPrepareActivity prepare = prepare();
        prepare.findViewById(R.id.btn_scan).performClick();
        // Without a grant the click requests the permission; answering DENIED must lead to the
        // camera toast.
        ShadowActivity.PermissionsRequest request = shadowOf(prepare).getLastRequestedPermission();
        prepare.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prepare.getString(R.string.cannot_use_camera_toast), ShadowToast.getTextOfLatestToast());
    }
}
