/*
 * Shows a three-button picker dialog inflated from my_dialog, keeping the Context, the current
 * dialog and the buttons in static fields. getDialog reads the Context that the one-argument
 * constructor stored, so that constructor must have run before it. Each call builds a new dialog
 * and replaces the static one. onStop clears every static field, and only the R.id.pai button
 * reacts to clicks.
 */
package com.ht.weidiaocha.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.weidiaocha.R;
import app.common.AppLogger;

public class MyDialog extends Dialog implements View.OnClickListener {
    static Context context;
    static MyDialog myDialog;

    static TextView cameraText, albumText, cancelText;

    public MyDialog(Context context) {
        super(context);
        this.context = context;
        AppLogger.log("details", "创建dialog");
    }

    /**
     * Unlike the other constructor, this one does not store the static context that getDialog
     * depends on.
     */
    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static MyDialog getDialog() {

        // The static context is null if no one-argument constructor ran, or if onStop has already
        // cleared it.
        myDialog = new MyDialog(context);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.my_dialog, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //获取按钮
        cameraText = view.findViewById(R.id.pai);
        albumText = view.findViewById(R.id.tuku);
        cancelText = view.findViewById(R.id.cancel);
        //设置监听
        cameraText.setOnClickListener(myDialog);
        albumText.setOnClickListener(myDialog);
        cancelText.setOnClickListener(myDialog);
        //将布局传递给dialog
        myDialog.setContentView(view);

        return myDialog;

    }


    // The static fields would otherwise keep the activity after the dialog is gone.
    @Override
    protected void onStop() {
        super.onStop();
        context = null;
        myDialog = null;
        cameraText = albumText = cancelText = null;
    }

    @Override
    public void onClick(View view) {
        // Only this id is handled; clicks on the album and cancel buttons have no effect.
        if (view.getId() == R.id.pai) {
                Toast.makeText(context, "paizhao", Toast.LENGTH_SHORT).show();
                myDialog.dismiss();
        }
    }


}
