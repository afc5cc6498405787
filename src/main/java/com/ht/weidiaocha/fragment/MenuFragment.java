/*
 * Builds the side drawer menu. onCreateView sizes the panel to three quarters of the screen width,
 * binds the user name and logoff button, and fills a list with five icon-and-text entries whose
 * clicks are forwarded by position to the listener set through setItemClickListener. The name and
 * the logoff button's visibility come from the "uid" parameter of MainActivity's session string,
 * and updateUserName can be called again later to refresh them. The logoff confirmation dialog is
 * built on first use and kept for reuse.
 */
package com.ht.weidiaocha.fragment;

import app.common.ScreenUtils;
import app.menu.ItemClickListener;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.activity.MainActivity;
import com.ht.weidiaocha.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends Fragment{

	public TextView nameView;
	public Button logoffButton;
	public AlertDialog logoffDialog;
	public ItemClickListener itemClickListener;

	public final List<Map<String, Object>> buildMenuItems() {
		List<Map<String, Object>> items = new ArrayList<>();
		// Each entry is a map with an "icon" drawable id and a "text" label; the labels and their
		// order match the titles in MainFragment.
		Map<String, Object> item = new HashMap<>();
		item.put("icon", R.drawable.ic_menu_latest);
		item.put("text", "最新");
		items.add(item);

		item = new HashMap<>();
		item.put("icon", R.drawable.ic_menu_attention);
		item.put("text", "参与");
		items.add(item);

		item = new HashMap<>();
		item.put("icon", R.drawable.ic_menu_publish);
		item.put("text", "发布");
		items.add(item);

		item = new HashMap<>();
		item.put("icon", R.drawable.ic_menu_account);
		item.put("text", "我的");
		items.add(item);

		item = new HashMap<>();
		item.put("icon", R.drawable.ic_menu_about);
		item.put("text", "福利大放送");
		items.add(item);

		return items;
	}

	public final void bindViews(View rootView) {
		nameView = rootView.findViewById(R.id.name_textview);

		logoffButton = rootView.findViewById(R.id.btnLogoff);
		// The dialog is built on the first click and then shown; later clicks reuse the same
		// instance.
		logoffButton.setOnClickListener(view -> {
			showLogoffDialog();
			logoffDialog.show();
		});
		Activity act = getActivity();
		String sessionInfo = act instanceof MainActivity ?
				((MainActivity)act).getDates() : null;
		updateUserName(sessionInfo);
	}

	public final void showLogoffDialog() {
		Activity act = getActivity();
		// Built at most once, and only while the fragment has an activity.
		if (act != null && logoffDialog == null) {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(act);
			dlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
			dlgBuilder.setTitle("提示");
			dlgBuilder.setMessage("退出当前账号？");
			dlgBuilder.setPositiveButton("是", (dialog, which) -> {
				Activity act2 = getActivity();
				// The activity is read again when the button is pressed, so logout is not started
				// on an activity that is already finishing.
				if (act2 != null && !act2.isFinishing()) {
					logoffDialog.cancel();
					MyApplication.getInstance().logout(act2);
				}
			});
			dlgBuilder.setNegativeButton("否", null);
			logoffDialog = dlgBuilder.create();
		}
	}

	public final void initMenuList(View rootView) {
		ListView menuListView = rootView.findViewById(R.id.menu_item_listview);
		List<Map<String, Object>> items = buildMenuItems();
		MenuAdapter adapter = new MenuAdapter(getActivity(), items);
		menuListView.setAdapter(adapter);
		// Clicks made before a listener is set are ignored.
		menuListView.setOnItemClickListener((parent, view, position, id) -> {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(view, position);
			}
		});
	}

	public final void adjustMenuWidth(View rootView) {
		LinearLayout leftMenu = rootView.findViewById(R.id.ll_menu);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMenu.getLayoutParams();
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());
		// Integer arithmetic: a 1080-pixel screen gives 1080 - 270 = 810 pixels of menu width.
		params.width = screenWidth - screenWidth/4;
		leftMenu.setLayoutParams(params);
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void updateUserName(String sessionInfo) {
		// getResources needs an attached fragment, so the update is skipped while the fragment is
		// detached or being removed.
		if (isAdded() && !isRemoving()) {
			String uid = ItemBaseFragment.getQueryParam(sessionInfo, "uid");
			String showUid;
			int vis;
			// "notlogged" shows a placeholder string and hides the logoff button. Any other value,
			// including "" when the session has no uid, is shown as is with the button visible.
			if ("notlogged".equals(uid)) {
				showUid = getResources().getString(R.string.not_logged);
				vis = View.INVISIBLE;
			} else {
				showUid = uid;
				vis = View.VISIBLE;
			}
			nameView.setText(showUid);
			logoffButton.setVisibility(vis);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, null);
		adjustMenuWidth(rootView);
		// bindViews assigns nameView and logoffButton, which updateUserName writes to, and calls
		// updateUserName once with the current session.
		bindViews(rootView);
		initMenuList(rootView);
		return rootView;
	}

}
