package com.ht.weidiaocha.listener;

/**
 * 对话框点击事件接口
 *
 */
public interface OnClickDialogListener {
	/**
	 * 点击确定按钮触发方法
	 */
	void doPositiveClick();

	/**
	 * 点击取消按钮触发方法
	 */
	void doNegativeClick();
}
