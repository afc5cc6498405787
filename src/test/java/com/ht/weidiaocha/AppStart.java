/*
 * Drives the app inside Robolectric, starting from the launcher activity the manifest names. The
 * test follows each activity that the previous one starts, agreeing to the privacy dialog when it
 * shows. Every screen reached is recorded twice: its visible texts are printed in depth-first
 * order, and its view tree is drawn to a numbered PNG under target/screens. The screens counter is
 * shared across these steps, so file numbers follow the order in which screens were shown.
 */
package com.ht.weidiaocha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ht.weidiaocha.activity.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (mvn -q -Pstart test): runs the app in its host, Robolectric. The launcher activity is
 * resolved from the manifest and started, the main looper runs, and each screen reached is printed
 * (its visible texts) and drawn to target/screens/. A privacy dialog that appears is agreed to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screens = 0;

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Visits at most four activities and stops early once an activity starts no other.
        for (int i = 0; i < 4 && intent != null; i++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Half a second of looper time lets the work posted during startup run before the
            // screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            intent = null;
            // Polls up to 200 rounds of 100 ms looper time. The real 20 ms sleep lets background
            // threads move on between rounds.
            for (int wait = 0; wait < 200 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                DialogFragment dialog = privacyDialog(activity);
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    show(activity.getClass().getSimpleName() + "-privacy", dialog.getDialog().getWindow().getDecorView());
                    // Agreeing is expected to lead to the next activity, which the next round
                    // picks up.
                    dialog.getView().findViewById(R.id.btn_agree).performClick();
                }
                // getNextStartedActivity consumes the intent, so each started activity is seen
                // once; null keeps the loop polling.
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
        }
    }

    /**
     * Returns the first PrivacyDialog among the support fragments. It returns null when there is
     * none or when the activity is not a FragmentActivity.
     */
    private static DialogFragment privacyDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof PrivacyDialog) {
                    return (DialogFragment) f;
                }
            }
        }
        return null;
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen " + (++screens) + ": " + name);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // With screens at 3 and name "MainActivity", the file is 03-MainActivity.png. The counter
        // was already incremented, so numbering starts at 01.
        File png = new File(dir, String.format("%02d-%s.png", screens, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false for a hidden view or a view with a hidden ancestor, so the whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text add nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
