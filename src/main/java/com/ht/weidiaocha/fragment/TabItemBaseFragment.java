package com.ht.weidiaocha.fragment;

import androidx.fragment.app.Fragment;

/**
 * 首页底部滑动Tab页面容器Fragment基类
 *
 */
public abstract class TabItemBaseFragment extends Fragment {
	/**
	 * 刷新数据，主要用于自动刷新数据
	 */
	public abstract void refreshData();
}
