/*
 * Click listener type for title bar views, same contract as View.OnClickListener.
 */
package com.ht.weidiaocha.listener;

import android.view.View;

public interface OnTitleBarClickListener extends View.OnClickListener {
	@Override
	void onClick(View v);
}
