/*
 * Hosts two WebView list tabs inside a ViewPager2 whose swipe is disabled, so the two text tabs
 * above it are the only way to switch pages. The type argument picks the titles and URLs of both
 * tabs. These must be set in initTabs before the adapter in initViewPager creates its pages, since
 * createFragment reads those fields. The page change callback keeps the selected state of the text
 * tabs in step with the pager. The child pages call onLoadStarted and onLoadFinished to spin and
 * lock the title bar's refresh button while a page loads.
 */
package com.ht.weidiaocha.fragment;

import app.common.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.view.CustomTitleBar;

import toast.ToastUtils;

public class TabListFragment extends ItemBaseFragment implements View.OnClickListener {
    public ViewPager2 viewPager;
    public TextView leftTab, rightTab;
    public CustomTitleBar titleBar;
    public MyPageChangeCallback pageChangeCallback;

    public RotateAnimation rotateAnimation;
    public String leftTitle = "", rightTitle = "", leftUrl = "", rightUrl = "";

    public static TabListFragment newInstance(String type) {
        TabListFragment tabListFragment = new TabListFragment();
        tabListFragment.setPageArguments(type, null);
        return tabListFragment;
    }

    @Override
    public void refreshData(boolean showLoading) {
        if (isAdded() && !isRemoving() && null != viewPager) {
            // ViewPager2 tags its page fragments as "f" + item id
            for (int i = 0; i < 2; i++) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + i);
                if (fragment instanceof ItemBaseFragment) {
                    if (showLoading) {
                        ((ItemBaseFragment) fragment).refreshData(true);
                    } else {
                        // Without showLoading a page is not re-posted; its onResume is called
                        // directly instead.
                        fragment.onResume();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_tabs, container, false);
        Bundle arguments = getArguments();
        String type = "";
        if (arguments != null) {
            // The type arrives under the "title" key and defaults to an empty string, which
            // matches neither branch in initTabs and leaves both tabs blank.
            type = arguments.getString("title", "");
        }
        initTabs(rootView, type);
        initViewPager(rootView);
        return rootView;
    }

    public final void initTabs(View rootView, String type) {
        titleBar = rootView.findViewById(R.id.tb_titleBar);
        // The refresh button reloads both pages only when a network is available; otherwise it
        // shows a toast.
        titleBar.setOnRightClickListener(v -> {
            if (getActivity() != null) {
                if (AppUtils.isNetworkConnected(getActivity())) {
                    refreshData(true);
                } else {
                    ToastUtils.show(getActivity(), getString(R.string.net_disable));
                }
            }
        });
        leftTab = rootView.findViewById(R.id.tv_tab_left);
        // The left tab starts selected to match the pager's initial page 0.
        leftTab.setSelected(true);
        rightTab = rootView.findViewById(R.id.tv_tab_right);

        if (type.equals("最新")) {
            leftTitle = "最新发布";
            rightTitle = "已结束的";
            leftUrl = "https://survey.example/c/tlst/latest";
            rightUrl = "https://survey.example/c/tlst/closedr";
        } else if (type.equals("参与")) {
            leftTitle = "答题中";
            rightTitle = "已答毕";
            leftUrl = "https://survey.example/c/tlst/participating";
            rightUrl = "https://survey.example/c/tlst/submitted";
        }

        leftTab.setText(leftTitle);
        rightTab.setText(rightTitle);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        rotateAnimation = AppUtils.createSpinAnimation();
    }

    public final void initViewPager(View rootView) {
        viewPager = rootView.findViewById(R.id.viewPager2);

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        pageChangeCallback = new MyPageChangeCallback();
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        viewPager.setUserInputEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_tab_left == view.getId()) {
            // Switching without smooth scroll jumps straight to the page, and the callback then
            // updates which tab is selected.
            viewPager.setCurrentItem(0, false);
        } else if (R.id.tv_tab_right == view.getId()) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the callback added in initViewPager; this assumes onCreateView ran, since
        // viewPager is only set there.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    public class MyPageChangeCallback extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftTab.setSelected(true);
                    rightTab.setSelected(false);
                    break;
                case 1:
                    leftTab.setSelected(false);
                    rightTab.setSelected(true);
                    break;
            }
        }
    }

    public class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 gets the left tab's title and URL; any other position, which is only 1
            // given the count of two, gets the right tab's.
            if (position == 0) {
                return TabItemFragment.newInstance(leftTitle, leftUrl);
            } else {
                return TabItemFragment.newInstance(rightTitle, rightUrl);
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    public void onLoadStarted() {
        // Disables the refresh button and spins it for as long as a child page is loading;
        // onLoadFinished undoes both.
        titleBar.setRightEnabled(false);
        titleBar.startRightAnimation(rotateAnimation);
    }

    public void onLoadFinished() {
        titleBar.setRightEnabled(true);
        titleBar.clearRightAnimation();
    }
}
