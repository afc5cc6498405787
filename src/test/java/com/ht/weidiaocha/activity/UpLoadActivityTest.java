/*
 * Drives the picture upload screen that a survey page opens for a question. Pictures come from the
 * album or the camera, are posted to the stub server, and the result sends the page a reload call
 * with the question's ids. Each test starts from a fresh, signed-in process with camera and image
 * permissions already granted, so no permission prompt comes between a tap and its picker. The
 * second test checks that uploading with no picture chosen only shows a toast and keeps the screen
 * open.
 */
package com.ht.weidiaocha.activity;

import static com.ht.weidiaocha.TestSupport.freshProcess;
import static com.ht.weidiaocha.TestSupport.signIn;
import static com.ht.weidiaocha.TestSupport.waitFor;
import static com.ht.weidiaocha.activity.DetailActivityTest.TASK_URL;
import static com.ht.weidiaocha.activity.DetailActivityTest.follow;
import static com.ht.weidiaocha.activity.DetailActivityTest.open;
import static com.ht.weidiaocha.activity.DetailActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ht.weidiaocha.PostRecordingWebView;
import com.ht.weidiaocha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap encode real JPEG bytes, so the sizes compared below are those
 * of actual files. PostRecordingWebView lets the test read back what the survey page's web view
 * loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpLoadActivityTest {
    /**
     * qid 5 and tid 42 come back as the result extras, as the upload folder uploads/42/5 and as
     * the reload call reloaduploadedpic(5,42).
     */
    static final String QUESTION_URL = "http://survey.example/c/tsk/upload/triggeruploadpic4question?qid=5&tid=42";

    @Before
    public void signedIn() {
        freshProcess();
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Encodes a solid size-by-size square as JPEG at quality 90. The first test calls it again
     * with the same arguments and expects the same byte count, so stored files are compared by
     * length.
     */
    private static byte[] picture(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** taps an empty picture slot and picks one of the two offers of the dialog */
    private static ShadowActivity.IntentForResult pick(UpLoadActivity upload, int slot, int offer) {
        upload.findViewById(slot).performClick();
        // Tapping an empty slot opens a chooser dialog, taken here as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(offer).performClick();
        // Returns the picker request that the chosen offer started. Its intent action tells the
        // album from the camera.
        return shadowOf(upload).getNextStartedActivityForResult();
    }

    @Test
    public void twoPicturesAreUploadedAndTheQuestionReloadsThem() throws Exception {
        // Following the question URL inside a task page must start the upload screen for a result.
        // The screen is then built from exactly that intent, so it gets whatever extras the page
        // passed.
        DetailActivity detail = open(TASK_URL);
        follow(detail, QUESTION_URL);
        ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UpLoadActivity.class.getName(), opened.intent.getComponent().getClassName());
        UpLoadActivity upload = Robolectric.buildActivity(UpLoadActivity.class, opened.intent).setup().get();

        ShadowActivity.IntentForResult album = pick(upload, R.id.imagview1, R.id.tuku);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The chosen content URI gets a registered stream before the result arrives, so the
        // activity can read the picture through the content resolver.
        shadowOf(upload.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(picture(Color.RED, 64)));
        shadowOf(upload).receiveResult(album.intent, UpLoadActivity.RESULT_OK, new Intent().setData(chosen));

        ShadowActivity.IntentForResult camera = pick(upload, R.id.imagview2, R.id.pai);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes into the file the activity named for its capture request, and its
        // result carries no data intent. The activity must therefore read photoFile itself.
        try (FileOutputStream out = new FileOutputStream(upload.photoFile)) {
            out.write(picture(Color.BLUE, 1200));
        }
        shadowOf(upload).receiveResult(camera.intent, UpLoadActivity.RESULT_OK, null);
        // The slot shows a scaled-down copy: a 1200-pixel picture is displayed narrower than 1200
        // pixels. The upload below still sends the full-size bytes.
        assertEquals(2, upload.pictures.size());
        ImageView slot = upload.findViewById(R.id.imagview2);
        assertTrue(((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() < 1200);

        // waitFor polls until the activity finishes once the upload is done. It then has result
        // code 1, with qid and tid as extras.
        upload.findViewById(R.id.btn_upload).performClick();
        waitFor("upload", upload::isFinishing);
        assertEquals(1, shadowOf(upload).getResultCode());
        Intent result = shadowOf(upload).getResultIntent();
        assertEquals("5", result.getStringExtra("qid"));
        assertEquals("42", result.getStringExtra("tid"));
        // Files land under uploads/tid/qid, numbered in slot order, with uid.txt beside them. Each
        // file is as long as the picture given, so the full camera picture is sent, not the
        // preview.
        File stored = new File("target/stub-server/files/uploads/42/5");
        assertEquals(picture(Color.RED, 64).length, new File(stored, "file1.jpg").length());
        assertEquals(picture(Color.BLUE, 1200).length, new File(stored, "file2.jpg").length());
        assertTrue(new File(stored, "uid.txt").exists());

        // Handing the result back to the task page makes it call the page script with qid and tid.
        // Idling the main looper lets that load run.
        shadowOf(detail).receiveResult(opened.intent, 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:reloaduploadedpic(5,42)", web(detail).getLastLoadedUrl());
    }

    @Test
    public void uploadWithoutPicturesIsRefused() {
        // Built directly from an intent, with no picture picked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpLoadActivity.class)
                .putExtra("url", QUESTION_URL).putExtra("data", "uid=demo@survey.test");
        UpLoadActivity upload = Robolectric.buildActivity(UpLoadActivity.class, intent).setup().get();
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals("请先选择要上传的图片", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
    }
}
