/*
 * Dialog base class that routes every show and dismiss entry point through guarded helpers and
 * forwards framework callbacks to optional click, cancel and dismiss listeners. Both
 * FragmentManager show overloads go to showSafely, which commits with state loss allowed, while
 * the transaction overload returns -1 and shows nothing. A dismiss is dropped when the hosting
 * activity is finishing. onCreate removes the title, and onStart sizes the window to three
 * quarters of the screen width with wrapped height and a rounded white background.
 */
package com.ht.weidiaocha.view;

import app.common.AppLogger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ht.weidiaocha.R;

import java.lang.reflect.Field;

public abstract class BaseDialog extends DialogFragment{

    /** 事件监听 */
    public DialogInterface.OnClickListener clickListener = null;

    /** 事件监听 */
    public DialogInterface.OnCancelListener cancelListener = null;

    /** 事件监听 */
    public DialogInterface.OnDismissListener dismissListener = null;

    /**
     * The Boolean is unboxed, so passing null throws; callers in this class pass literals.
     */
    public final void dismissInternal(Boolean allowingStateLoss) {
        Context context = getContext();
        // A context that is not an Activity skips this check and the dismiss proceeds.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (allowingStateLoss) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /**
     * 安全版的show方法，解决java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
     * 这个异常，UI显示的时候出现问题
     *
     * @param manager
     * @param tag
     */
    public final void showSafely(FragmentManager manager, String tag) {
        try {
            // Flushing pending transactions first lets isVisible and isRemoving reflect any add or
            // remove queued earlier.
            manager.executePendingTransactions();

            if (isVisible() && !isRemoving()) {
                return;
            }

            // Since DialogFragment.show is bypassed, its private mDismissed and mShownByMe flags
            // are set here through reflection; if either field is absent, getDeclaredField throws,
            // the catch logs it and the dialog is not shown.
            Class<?> dialogFragmentClass = Class.forName(DialogFragment.class.getName());
            Field dismissedField = dialogFragmentClass.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.setBoolean(this, false);
            Field shownByMeField = dialogFragmentClass.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.setBoolean(this, true);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure is only logged, and the caller is not told that the dialog did not
            // appear.
            AppLogger.log("Dialog_Show", e.toString());
        }
    }

    public void dispatchClick(int whichButton) {
        // Reads the field once so the null check and the call use the same reference.
        DialogInterface.OnClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onClick(getDialog(), whichButton);
        }
    }

    public void applyWindowStyle(Window window) {
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Example: a 1080 px wide display gives a window 810 px wide.
        window.getAttributes().width = (int) (metric.widthPixels * 0.75f);
        window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(R.drawable.btn_roundrect_white);
    }

    @Override
    public void dismiss() {
        dismissInternal(false);
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment choose the default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                applyWindowStyle(window);
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Adds nothing to the transaction, so a caller using this overload gets no dialog.
        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showSafely(manager, tag);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        showSafely(manager, tag);
    }
}
