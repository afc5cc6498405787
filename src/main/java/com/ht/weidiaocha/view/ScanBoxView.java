/*
 * Draws a scan window over a camera preview. A mask covers the four sides of a centered square two
 * thirds of the view's width, and a border outlines the square. While scanning, a line steps down
 * through the square. Each onDraw moves the line and posts another redraw 16 ms later, so
 * startScan begins the animation and stopScan ends it at the next frame.
 */
package com.ht.weidiaocha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.common.ScreenUtils;

/**
 * 扫描框：在预览上方画出正方形扫描窗口，扫描时有一条上下移动的扫描线
 */
public class ScanBoxView extends View {
	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final int borderWidth;
	private boolean scanning = false;
	private float lineOffset = 0;

	public ScanBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderWidth = ScreenUtils.dpToPx(context, 2);
		maskPaint.setColor(0x99000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		linePaint.setColor(0xFF43A047);
		linePaint.setStrokeWidth(borderWidth);
	}

	/** 扫描窗口的外边长：宽度的三分之二 */
	private int getBoxSize() {
		return getWidth() * 2 / 3;
	}

	/** 扫描窗口的内边长(px)，不含边框 */
	public int getInnerWidth() {
		// For example, a 1080 px wide view with a 2 px border gives a box of 720 and an inner
		// width of 716.
		return getBoxSize() - 2 * borderWidth;
	}

	public void startScan() {
		scanning = true;
		invalidate();
	}

	public void stopScan() {
		scanning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = getBoxSize();
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		canvas.drawRect(0, 0, getWidth(), top, maskPaint);
		canvas.drawRect(0, top + size, getWidth(), getHeight(), maskPaint);
		canvas.drawRect(0, top, left, top + size, maskPaint);
		canvas.drawRect(left + size, top, getWidth(), top + size, maskPaint);
		canvas.drawRect(left, top, left + size, top + size, borderPaint);
		if (scanning && size > 0) {
			float y = top + borderWidth + lineOffset;
			canvas.drawLine(left + borderWidth, y, left + size - borderWidth, y, linePaint);
			// The line moves two border widths per frame and wraps at the inner width. With 716
			// and 4 px steps, it restarts at the top after 179 frames.
			lineOffset = (lineOffset + borderWidth * 2) % getInnerWidth();
			postInvalidateDelayed(16);
		}
	}
}
