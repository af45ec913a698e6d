/*
 * Two-tab pager in which both tabs show MySubscribeListFragment. The tabs differ only in the
 * catalog value, 1 or 11, that getBundle stores under "BUNDLE_KEY_CATALOG", and their titles are
 * the first two entries of the subscription string array.
 */
package com.renleria.vgmagazine.fragment;

import android.os.Bundle;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.adapter.ViewPageFragmentAdapter;
import com.renleria.vgmagazine.base.BaseViewPagerFragment;

/**
 * 标题栏滑动Fragment
 */
public class MySubscribeHistoryViewpagerFragment extends BaseViewPagerFragment {

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {

        String[] myMagazine = getResources().getStringArray(R.array.mysubscription_viewpager_arrays);

        adapter.addTab(myMagazine[0], "ucg",
                MySubscribeListFragment.class, getBundle(1));
        adapter.addTab(myMagazine[1], "ugp",
                MySubscribeListFragment.class, getBundle(11));

    }

    private Bundle getBundle(int catalog) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_CATALOG", catalog);
        return bundle;
    }

}
