package com.renleria.vgmagazine.base;

import android.view.View;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.adapter.ViewPageFragmentAdapter;
import com.renleria.vgmagazine.widget.MyNoScrollViewPager;
import com.renleria.vgmagazine.widget.PagerSlidingTabStrip;

/**
 * A fragment of tabbed pages: a tab strip over a pager whose pages the subclass adds in
 * onSetupTabAdapter.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {
    public PagerSlidingTabStrip mTabStrip;
    public MyNoScrollViewPager mViewPager;
    public ViewPageFragmentAdapter mTabsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_viewpager;
    }

    @Override
    protected void initView(View view) {
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
        mViewPager = (MyNoScrollViewPager) view.findViewById(R.id.pager);
        // The child manager, because the pages live inside this fragment. The adapter binds the
        // pager and the strip while it is built.
        mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), mTabStrip, mViewPager);
        // Runs before any tab is added, so the limit holds from the first pages the pager creates.
        setScreenPageLimit();
        onSetupTabAdapter(mTabsAdapter);
    }

    /**
     * Nothing to load here; the pages are the content.
     */
    @Override
    protected void initLoad() {
    }

    /**
     * Sets how many pages the pager keeps beside the current one; the pager's default otherwise.
     */
    protected void setScreenPageLimit() {
    }

    protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);
}
