/*
 * Keeps a menu view underneath a content view in one FrameLayout. The menu opens by sliding the
 * content right by three quarters of the screen width. setLeftView adds its view at index 0, so it
 * sits under the content. Touch handling takes over a mostly horizontal drag toward the other
 * state, and the direction of the finished gesture decides whether to open or close.
 */
package com.ht.weidiaocha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.common.ScreenUtils;

/**
 * 侧滑菜单：菜单在左侧，内容铺满屏幕；向右滑打开菜单，向左滑或 close() 关闭
 */
public class SlidingMenu extends FrameLayout {

	private View leftView;
	private View centerView;
	private boolean open = false;
	private float downX;
	private float downY;
	private final int touchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		leftView = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		centerView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isOpen() {
		return open;
	}

	/** 菜单宽度：屏幕宽度的四分之三，与菜单页一致 */
	public int getMenuWidth() {
		int screenWidth = ScreenUtils.getScreenWidth(getContext());
		// For example, a 1080 px wide screen gives 1080 - 270 = 810 px.
		return screenWidth - screenWidth / 4;
	}

	public void open() {
		open = true;
		// Only the content is moved, so the menu underneath is uncovered in place.
		centerView.animate().translationX(getMenuWidth()).setDuration(200).start();
	}

	public void close() {
		open = false;
		centerView.animate().translationX(0).setDuration(200).start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// The drag must pass the touch slop and be more horizontal than vertical, so
				// vertical scrolling in the children is left alone.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					// Intercepts only a drag that would change the state: rightward when closed,
					// leftward when open.
					return (dx > 0) != open;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Claiming DOWN keeps the rest of the gesture coming here when no child takes it.
				return true;
			case MotionEvent.ACTION_UP:
				// Measured from the DOWN position saved in onInterceptTouchEvent, so a short or
				// backward drag changes nothing.
				float dx = ev.getX() - downX;
				if (dx > touchSlop && !open) {
					open();
				} else if (dx < -touchSlop && open) {
					close();
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
