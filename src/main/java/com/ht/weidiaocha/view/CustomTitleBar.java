/*
 * Title bar with a left slot, a centered title and a right slot, where each side shows either a
 * text label or an icon button. Labels and icon resources come from XML attributes, then initViews
 * inflates the layout and the update methods set each view's content and visibility. On each side
 * a non-empty label wins, showing the TextView and hiding the button; otherwise a non-null
 * drawable shows the button; otherwise both are hidden. The click and visibility setters follow
 * the same priority, so a click listener set before setLeft or setRight switches a side between
 * text and icon stays on the view that is now hidden.
 */
package com.ht.weidiaocha.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ht.weidiaocha.R;

public class CustomTitleBar extends RelativeLayout {

	public TextView leftText;
	public TextView centerText;
	public TextView rightText;
	public String centerLabel;
	public ImageButton leftButton;
	public ImageButton rightButton;
	public String rightLabel;
	public String leftLabel;
	public Drawable leftIcon;
	public Drawable rightIcon;

	public CustomTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int leftImage = 0;
		int rightImage = 0;
		// With no attributes, as when built in code, every label and icon stays null and both
		// sides start hidden.
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.CustomTitleBar);
			leftLabel = typedArray.getString(R.styleable.CustomTitleBar_leftText);
			leftImage = typedArray.getResourceId(R.styleable.CustomTitleBar_leftImage, 0);
			centerLabel = typedArray.getString(R.styleable.CustomTitleBar_centerText);
			rightLabel = typedArray.getString(R.styleable.CustomTitleBar_rightText);
			rightImage = typedArray.getResourceId(R.styleable.CustomTitleBar_rightImage, 0);
			typedArray.recycle();
			// A resource id of 0 means the attribute was not given.
			if(leftImage > 0){
				leftIcon = getResources().getDrawable(leftImage);
			}
			if(rightImage > 0){
				rightIcon = getResources().getDrawable(rightImage);
			}
		}
		initViews();
	}

	public void clearRightAnimation() {
		// Checks only the icon, so this acts on the button even while a label keeps it hidden.
		if (rightIcon != null) {
			rightButton.clearAnimation();
		}
	}

	/** 初始化标题栏*/
	public final void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar, this);
		leftText = findViewById(R.id.titlebar_left_text);
		leftButton = findViewById(R.id.titlebar_left_button);
		centerText = findViewById(R.id.titlebar_center_text);
		rightText = findViewById(R.id.titlebar_right_text);
		rightButton = findViewById(R.id.titlebar_right_button);
		updateLeft();
		updateCenter();
		updateRight();
	}

	public void setCenterContent(String content) {
		this.centerLabel = content;
		updateCenter();
	}

	public final void updateCenter(){
		// Null and empty labels both hide the title.
		if(!TextUtils.isEmpty(centerLabel)){
			centerText.setText(centerLabel);
			centerText.setVisibility(View.VISIBLE);
		}else{
			centerText.setVisibility(View.GONE);
		}
	}

	/** 设置左按钮显示内容：文字和图片资源只能有一个有效*/
	public void setLeft(String leftText, Drawable icon) {
		this.leftLabel = leftText;
		this.leftIcon = icon;
		updateLeft();
	}

	public final void updateLeft(){
		if(!TextUtils.isEmpty(leftLabel)){ // 显示文字
			leftText.setText(leftLabel);
			leftText.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
		}else if(leftIcon != null){ // 显示图片
			leftText.setVisibility(View.GONE);
			leftButton.setImageDrawable(leftIcon);
			leftButton.setVisibility(View.VISIBLE);
		}else{ // 不显示内容
			leftText.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
		}
	}
	
	/** 设置右按钮内容:文字和图片资源只能有一个有效*/
	public void setRight(String rightText, Drawable icon) {
		this.rightLabel = rightText;
		this.rightIcon = icon;
		updateRight();
	}

	public void startRightAnimation(Animation animation) {
		if (rightIcon != null) {
			rightButton.startAnimation(animation);
		}
	}

	public void setLeftEnabled(boolean enabled) {
		// Only the icon button is enabled or disabled; a text label is never affected.
		if (leftIcon != null) {
			leftButton.setEnabled(enabled);
		}
	}

	public void setLeftVisibility(int visibility) {
		// With neither label nor icon, nothing changes.
		if (!TextUtils.isEmpty(leftLabel)) {
			leftText.setVisibility(visibility);
		} else if (leftIcon != null) {
			leftButton.setVisibility(visibility);
		}
	}

	public void setOnLeftClickListener(OnClickListener listener) {
		if (!TextUtils.isEmpty(leftLabel)) {
			leftText.setOnClickListener(listener);
		} else if (leftIcon != null) {
			leftButton.setOnClickListener(listener);
		} else {
			leftText.setOnClickListener(null);
			leftButton.setOnClickListener(null);
		}
	}

	public void setOnRightClickListener(OnClickListener listener) {
		if (!TextUtils.isEmpty(rightLabel)) {
			rightText.setOnClickListener(listener);
		} else if (rightIcon != null) {
			rightButton.setOnClickListener(listener);
		} else {
			rightText.setOnClickListener(null);
			rightButton.setOnClickListener(null);
		}
	}

	public void setRightEnabled(boolean enabled) {
		// Like the left side, this checks only the icon, even when a label is the visible view.
		if (rightIcon != null) {
			rightButton.setEnabled(enabled);
		}
	}

	public void setRightVisibility(int visibility) {
		if (!TextUtils.isEmpty(rightLabel)) {
			rightText.setVisibility(visibility);
		} else if (rightIcon != null) {
			rightButton.setVisibility(visibility);
		}
	}

	public final void updateRight(){
		if(!TextUtils.isEmpty(rightLabel)){ // 显示文字
			rightText.setText(rightLabel);
			rightText.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}else if(rightIcon != null){ // 显示图片
			rightText.setVisibility(View.GONE);
			rightButton.setImageDrawable(rightIcon);
			rightButton.setVisibility(View.VISIBLE);
		}else{ // 不显示内容
			rightText.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		}
	}

}
