/*
 * Supplies a fixed set of pager fragments, one per title. All of them are requested from
 * GetFragmentInterface in the constructor and kept in a map by position. The page count is fixed
 * by the length of the title array passed at construction.
 */
package com.renleria.vgmagazine.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renleria.vgmagazine.interf.GetFragmentInterface;

import java.util.HashMap;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
    private GetFragmentInterface getFragmentInterface;
    private HashMap<Integer, Fragment> fragmentsMap;
    private String[] title;

    public MyFragmentPagerAdapter(FragmentManager fm, String[] title, GetFragmentInterface f) {
        // Only the visible fragment is moved to the resumed state.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.title = title;
        fragmentsMap = new HashMap<>(title.length);
        getFragmentInterface = f;
        for (int i = 0; i < title.length; i++) {
            fragmentsMap.put(i, getFragmentInterface.getFragmentByPosition(i));
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment f = fragmentsMap.get(position);
        // Falls back to the interface when it returned null during construction.
        if (f == null && getFragmentInterface != null) {
            f = getFragmentInterface.getFragmentByPosition(position);
        }
        return f;
    }

    @Override
    public int getCount() {
        return fragmentsMap.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Modulo wraps positions past a shorter array set by setTitle: with four pages and a new
        // three-title array, page 3 gets title[0].
        return title[position % title.length];
    }

    /**
     * Replaces the labels only; the page count and fragments stay as built.
     */
    public void setTitle(String[] str) {
        title = str;
    }
}
