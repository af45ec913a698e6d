package com.renleria.vgmagazine.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renleria.vgmagazine.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter filled tab by tab through addTab; it drives the pager and the tab strip above it.
 * getItem hands out the page instance that is actually shown, so callers may talk to the live page.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Kept for its FragmentFactory, which builds each page from its class.
     */
    private final FragmentManager mFragmentManager;
    private final PagerSlidingTabStrip mTabStrip;
    private final ViewPager mViewPager;
    private final List<Page> mPages = new ArrayList<>();

    public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip tabStrip, ViewPager pager) {
        // Only the visible page reaches the resumed state, as in MyFragmentPagerAdapter.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentManager = fm;
        mTabStrip = tabStrip;
        mViewPager = pager;
        mViewPager.setAdapter(this);
        mTabStrip.setViewPager(mViewPager);
    }

    /**
     * Adds a page of the given fragment class with its arguments. The tag only names the page for
     * the caller; the pager tags its fragments by position itself.
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        mPages.add(new Page(title, clss, args));
        // The pager and the strip are both refreshed on every add, so tabs can be added at any
        // time after construction.
        notifyDataSetChanged();
        mTabStrip.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Page page = mPages.get(position);
        // Built once per page and then kept, so repeated calls return the same instance.
        if (page.fragment == null) {
            page.fragment = mFragmentManager.getFragmentFactory()
                    .instantiate(page.clss.getClassLoader(), page.clss.getName());
            // Arguments go on before the pager adds the fragment; a fragment refuses new arguments
            // once it is added and its state is saved.
            page.fragment.setArguments(page.args);
        }
        return page.fragment;
    }

    /**
     * Keeps whatever page the pager shows, including one the fragment manager restored, as the
     * page getItem returns.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After a restore the pager reuses the restored fragment without calling getItem. Without
        // this line, getItem would build a second instance that is never shown.
        mPages.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).title;
    }

    private static class Page {
        final String title;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until getItem or instantiateItem fills it.
         */
        Fragment fragment;

        Page(String title, Class<?> clss, Bundle args) {
            this.title = title;
            this.clss = clss;
            this.args = args;
        }
    }
}
