package com.ht.weidiaocha.listener;

import android.view.View;

/**
 * 顶部菜单监听
 *
 */
public interface OnClickMenuItemListener {
	void onClick(View view, int position);
}
