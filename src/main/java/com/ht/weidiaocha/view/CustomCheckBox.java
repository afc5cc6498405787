/*
 * Compound view of a check image and a label, toggled by clicks anywhere on the layout. The
 * constructor reads the XML attributes checked, which defaults to false, and text, then inflates
 * the children and draws them from those fields. A click flips the state, swaps the drawable and
 * notifies the listener, while setChecked changes state and image without notifying.
 */
package com.ht.weidiaocha.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.weidiaocha.R;

public class CustomCheckBox extends LinearLayout {

    public ImageView checkImage;
    public TextView checkText;
    public boolean checked;
    public String text;
    public CheckedChangeListener listener;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomCheckBox);
        checked = typedArray.getBoolean(R.styleable.CustomCheckBox_checked,
                false);
        text = typedArray.getString(R.styleable.CustomCheckBox_text);
        // Recycled once both values are copied to fields, before the view is built.
        typedArray.recycle();
        initView(context);
    }

    public final void initView(Context context) {
        // Inflating with this as root attaches the children here; it must come before the refresh
        // calls, which need checkImage and checkText set.
        LayoutInflater.from(context).inflate(R.layout.view_checkbox, this);
        checkImage = findViewById(R.id.ivCheckImage);
        checkText = findViewById(R.id.tvCheckText);
        refreshImage();
        refreshText();
        // The listener sits on the whole layout, so taps on the image or the text both toggle.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checked = !checked;
                refreshImage();
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });
    }

    public boolean isChecked() {
        return this.checked;
    }

    public final void refreshImage() {
        if (checked) {
            checkImage.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            checkImage.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    public final void refreshText() {
        checkText.setText(text);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Unlike a click, this never calls the listener.
        refreshImage();
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
        refreshText();
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
