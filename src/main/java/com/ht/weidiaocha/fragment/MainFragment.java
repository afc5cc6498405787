/*
 * Hosts the main tab pager. onCreateView inflates the layout and wires the drawer button and a
 * ViewPager2 whose adapter builds one page per entry in titles: two list pages, then three web
 * pages. The drawer listener must be set through setDrawerClickListener before the view is
 * created, because initViews reads it only at that point. selectTab and refreshChildFragments act
 * on the pager afterwards, and neither does anything until initViews has run.
 */
package com.ht.weidiaocha.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ht.weidiaocha.R;

public class MainFragment extends Fragment {
    public ViewPager2 viewPager;
    public View.OnClickListener drawerClickListener;
    public static final String[] titles = {"最新", "参与", "发布", "我的", "福利大放送"};

    public MainFragment() {
    }

    public static String[] getTitles() {
        return titles;
    }

    public final void initViews(View rootView) {
        ImageButton btnDrawer = rootView.findViewById(R.id.ibtnDrawer);
        btnDrawer.setOnClickListener(drawerClickListener);
        viewPager = rootView.findViewById(R.id.viewPager2);
        // A limit of titles.length-1 means that, with five titles, every page stays alive once
        // created, so each child keeps its state and can still be found by refreshChildFragments.
        viewPager.setOffscreenPageLimit(titles.length-1);
        viewPager.setAdapter(new MyPagerAdapter(this));
        // Swiping is turned off, so the visible page is changed through selectTab rather than by
        // the user's finger.
        viewPager.setUserInputEnabled(false);
    }

    public boolean selectTab(int position) {
        // Only negative positions are rejected here; no upper bound is checked.
        if(position >= 0 && viewPager != null) {
            viewPager.setCurrentItem(position, false);
            return true;
        }
        return false;
    }

    public void setDrawerClickListener(View.OnClickListener listener) {
        drawerClickListener = listener;
    }

    public void refreshChildFragments() {
        if (isAdded() && !isRemoving()) {
            if (viewPager != null) {
                for (int i = 0; i < titles.length; ++i) {
                    // FragmentStateAdapter tags each page it adds as "f" plus its item id, and
                    // with the default getItemId that id is the position, so "f0" is the first
                    // page.
                    Fragment frag = getChildFragmentManager().findFragmentByTag("f" + i);
                    if (frag instanceof ItemBaseFragment) {
                        ((ItemBaseFragment) frag).onResume();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, null);
        initViews(rootView);
        return rootView;
    }

    public class MyPagerAdapter extends FragmentStateAdapter {
        public MyPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            String title = getTitles()[position];
            // Positions 0 and 1 share the list page type and differ only by title. getItemCount
            // keeps positions within 0..4, so the null default is not reached with the current
            // titles.
            switch (position) {
                case 0:
                case 1:
                    return TabListFragment.newInstance(title);
                case 2:
                    return SimpleWebFragment.newInstance(title,
                            "https://mobile.example/c/tlst/my");
                case 3:
                    return SimpleWebFragment.newInstance(title,
                            "https://mobile.example/c/usr");
                case 4:
                    return SimpleWebFragment.newInstance(title,
                            "https://mobile.example/c/fuli");
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return getTitles().length;
        }
    }
}
