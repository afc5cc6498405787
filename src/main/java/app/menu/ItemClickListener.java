/*
 * Callback for a tap on a view, with that item's position.
 */
package app.menu;

import android.view.View;

/**
 * 顶部菜单监听
 *
 */
public interface ItemClickListener {
	void onItemClick(View view, int position);
}
