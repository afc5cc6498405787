/*
 * Lets the user attach up to three pictures, each from the camera or the album. It posts them,
 * along with the form fields from the data extra, as one multipart request to the url extra.
 * upload runs postPictures on a worker thread and then switches to the UI thread. On success it
 * returns qid and tid from the url's query with result code 1; on failure it shows a toast.
 */
package com.ht.weidiaocha.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.utils.IOUtils;
import com.ht.weidiaocha.utils.ImgUtils;
import com.ht.weidiaocha.view.CustomTitleBar;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import app.common.AppLogger;
import toast.ToastUtils;

/**
 * 问卷题目上传图片：最多三张，来自拍照或相册，以 multipart 提交到问卷给的地址；成功后返回 qid、tid
 */
public class UpLoadActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UpLoad";
	/**
	 * Request codes that onActivityResult uses to tell camera results from album results.
	 */
	private static final int REQUEST_CAMERA = 10;
	private static final int REQUEST_ALBUM = 11;
	private static final int MAX_PICTURES = 3;

	public String url;
	public String data;
	/**
	 * Grows only in onActivityResult and never beyond MAX_PICTURES. Entry i is shown in
	 * imageViews[i] and sent as file(i+1).
	 */
	public final List<File> pictures = new ArrayList<>();
	public ImageView[] imageViews;
	public View uploadingView;
	/**
	 * Kept here because onActivityResult reads the camera picture from this file for
	 * REQUEST_CAMERA.
	 */
	public File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		url = getIntent().getStringExtra("url");
		data = getIntent().getStringExtra("data");
		CustomTitleBar titleBar = findViewById(R.id.tb_titleBar);
		titleBar.setOnLeftClickListener(v -> finish());
		imageViews = new ImageView[]{findViewById(R.id.imagview1), findViewById(R.id.imagview2), findViewById(R.id.imagview3)};
		for (ImageView imageView : imageViews) {
			imageView.setOnClickListener(this);
		}
		findViewById(R.id.btn_upload).setOnClickListener(this);
		uploadingView = findViewById(R.id.lly_uploading);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_upload == v.getId()) {
			upload();
		} else if (pictures.size() < MAX_PICTURES) {
			showPickDialog();
		}
	}

	/** 拍照 / 从相册选择 / 取消 */
	public final void showPickDialog() {
		final Dialog dialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.my_dialog, null);
		view.findViewById(R.id.pai).setOnClickListener(v -> {
			dialog.dismiss();
			takePhoto();
		});
		view.findViewById(R.id.tuku).setOnClickListener(v -> {
			dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_ALBUM);
		});
		view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
		dialog.setContentView(view);
		dialog.show();
	}

	public final void takePhoto() {
		File file = IOUtils.checkFile(Const.getSavedRootPath(this) + Const.SAVE_DIR_PHOTO, System.currentTimeMillis() + ".jpg", true);
		if (file == null) {
			ToastUtils.show(this, getString(R.string.take_photo_error));
			return;
		}
		photoFile = file;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into the file through a FileProvider content URI, and the write grant
		// lets the camera app do so.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, Const.FILE_AUTHORITIES, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(this, getString(R.string.take_photo_error));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed pick leaves the list and the slots unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		File picture = null;
		if (requestCode == REQUEST_CAMERA) {
			picture = photoFile;
		} else if (requestCode == REQUEST_ALBUM && intent != null && intent.getData() != null) {
			try (InputStream is = getContentResolver().openInputStream(intent.getData())) {
				// Album images are copied into the cache dir under a name built from the current
				// count. For example, the second picture becomes upload_1.jpg.
				picture = IOUtils.inputStream2File(is, getCacheDir().getAbsolutePath(), "upload_" + pictures.size() + ".jpg");
			} catch (Exception e) {
				AppLogger.error(TAG, e.toString());
			}
		}
		// An empty or missing file is rejected. For the camera this shows an error toast, while a
		// failed album copy is only logged.
		if (picture != null && picture.length() > 0 && pictures.size() < MAX_PICTURES) {
			// The index is taken before add: with one picture held, the new one goes into
			// imageViews[1].
			ImageView imageView = imageViews[pictures.size()];
			pictures.add(picture);
			Bitmap bitmap = ImgUtils.decodeFile(picture, imageView.getWidth(), imageView.getHeight());
			imageView.setImageBitmap(bitmap);
		} else if (requestCode == REQUEST_CAMERA) {
			ToastUtils.show(this, getString(R.string.take_photo_error));
		}
	}

	public final void upload() {
		if (pictures.isEmpty()) {
			ToastUtils.show(this, "请先选择要上传的图片");
			return;
		}
		uploadingView.setVisibility(View.VISIBLE);
		// Disabling the button keeps a second upload from starting while this one runs.
		findViewById(R.id.btn_upload).setEnabled(false);
		new Thread(() -> {
			final boolean ok = postPictures();
			runOnUiThread(() -> {
				uploadingView.setVisibility(View.GONE);
				findViewById(R.id.btn_upload).setEnabled(true);
				if (ok) {
					Uri uri = Uri.parse(url);
					// For example, a url ending in ?qid=5&tid=2 returns "5" and "2". A parameter
					// missing from the query comes back as null.
					setResult(1, new Intent().putExtra("qid", uri.getQueryParameter("qid")).putExtra("tid", uri.getQueryParameter("tid")));
					finish();
				} else {
					ToastUtils.show(this, getString(R.string.uploading_failed));
				}
			});
		}).start();
	}

	/** multipart/form-data：data 里的各字段，加上 file1..file3 */
	public final boolean postPictures() {
		String boundary = "----upload" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (data != null) {
				// data is read as an a=1&b=2 string. Each value is URL-decoded before it is
				// written. A pair with no '=', or with nothing before it, is skipped.
				for (String pair : data.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.substring(0, eq)
								+ "\"\r\n\r\n" + URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n").getBytes("UTF-8"));
					}
				}
			}
			for (int i = 0; i < pictures.size(); i++) {
				File picture = pictures.get(i);
				// Pictures go out as file1, file2 and file3 in the order they were added, each
				// with its own file name and the type image/jpeg.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + (i + 1) + "\"; filename=\""
						+ picture.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				try (FileInputStream in = new FileInputStream(picture)) {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary followed by two dashes closes the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// Success needs both HTTP 200 and a response body that contains "ok". Any other status
			// or body, or any exception, gives false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK
					&& IOUtils.inputStream2String(conn.getInputStream()).contains("ok");
		} catch (Exception e) {
			AppLogger.error(TAG, "upload failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
