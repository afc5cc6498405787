/*
 * Runs a back-camera preview on a SurfaceView and passes each preview frame to a FrameListener.
 * The camera's lifetime follows the surface: surfaceCreated opens the camera, points the preview
 * at the holder, registers this object as the frame callback and reports onPreviewStarted.
 * surfaceDestroyed, or a failed open, goes through release, which reports onPreviewStopped. The
 * camera field is null whenever no camera is held, so getPreviewSize, isCameraOpen and toggleFlash
 * check it first.
 */
package app.common;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * 后置摄像头预览：在 SurfaceView 上预览，把每一帧(NV21)交给 FrameListener；Surface 销毁时释放摄像头
 */
@SuppressWarnings("deprecation")
public class CameraPreview implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CameraPreview";

	public interface FrameListener {
		void onFrame(byte[] data);

		void onPreviewStarted();

		void onPreviewStopped();
	}

	private final Activity activity;
	private final FrameListener frameListener;
	private Camera camera;
	private boolean torchOn = false;

	public CameraPreview(Activity activity, SurfaceView surfaceView, FrameListener frameListener) {
		this.activity = activity;
		this.frameListener = frameListener;
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If any step in this block throws, release() closes the camera if open had already
			// succeeded, so no half-opened camera is kept.
			camera = Camera.open(findBackCamera());
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			frameListener.onPreviewStarted();
		} catch (Exception e) {
			AppLogger.error(TAG, "open camera failed: " + e);
			release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames that arrive while the activity is finishing are dropped instead of being handed
		// on.
		if (data != null && !activity.isFinishing()) {
			frameListener.onFrame(data);
		}
	}

	public Camera.Size getPreviewSize() {
		return camera == null ? null : camera.getParameters().getPreviewSize();
	}

	public boolean isCameraOpen() {
		return camera != null;
	}

	/** 切换手电筒，返回切换后是否打开 */
	public boolean toggleFlash() {
		if (camera == null) {
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		String mode = torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
		// A null list of modes is treated as allowing the mode. An unsupported mode leaves the
		// torch as it is and returns the current torchOn.
		if (modes != null && !modes.contains(mode)) {
			return torchOn;
		}
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
		torchOn = !torchOn;
		return torchOn;
	}

	private int findBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// If no back-facing camera is found, index 0 is used.
		return 0;
	}

	private void release() {
		if (camera != null) {
			// Clearing the callback first means no further frames from this camera reach
			// onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			// The torch state is reset, so the next camera starts with toggleFlash turning the
			// torch on.
			torchOn = false;
			frameListener.onPreviewStopped();
		}
	}
}
