/*
 * Builds a two-page bookshelf, all books and downloaded books, on top of BaseViewPagerFragment,
 * with a CommonTabLayout as the visible tab bar in place of the inherited strip. Tab taps move the
 * ViewPager, and page changes move the tab back, so the two stay in step. Selecting the second
 * page tells the DownloadedBookFragment to add its task and load the user's shelf. Any other
 * index, and also onDestroy, stops the TasksManager and pauses every FileDownloader download.
 */
package com.renleria.vgmagazine.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.adapter.ViewPageFragmentAdapter;
import com.renleria.vgmagazine.base.BaseViewPagerFragment;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.interf.OnTabReselectListener;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;

/**
 * 标题栏滑动Fragment
 */
public class BookShelfViewpagerFragment extends BaseViewPagerFragment implements OnTabReselectListener {

    /**
     * Looked up through context, the host's view tree, rather than through the fragment's own
     * view.
     */
    private CommonTabLayout mIndicator;
    private String TAG = "BookShelfViewpagerFragment";
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Hides the inherited tab strip so that only mIndicator shows tabs.
        mTabStrip.setVisibility(View.GONE);

        mIndicator = (CommonTabLayout) context.findViewById(R.id.section_indicator);
        String[] myBook = getResources().getStringArray(R.array.bookshelf_viewpager_arrays);
        // Clearing first keeps tabs from doubling when initView runs again for a recreated view.
        mTabEntities.clear();
        for (String aMyBook : myBook) {
            mTabEntities.add(new TabEntity(aMyBook));
        }
        // One tab per entry of the same array that onSetupTabAdapter uses, so tab i matches page i
        // while the array has the two entries that become pages.
        mIndicator.setTabData(mTabEntities);

        mIndicator.setCurrentTab(0);
        mIndicator.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Logs.loge("onTabSelect", "position=" + position);
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                Logs.loge("onTabReselect", "position=" + position);
                mViewPager.setCurrentItem(position);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The page fragments are fetched by index from the child fragment list, which
                // relies on that list holding them in page order.
                if(position == 0){
                    Logs.loge(TAG, "onPageSelected position="+position);
                    if (getChildFragmentManager().getFragments().get(0) != null && getChildFragmentManager().getFragments().get(0).isAdded()) {
                        if (getChildFragmentManager().getFragments().get(0) instanceof AllBookFragment) {
                        }
                    }
                }else if(position == 1){
                    Logs.loge(TAG, "onPageSelected position="+position);
                    if (getChildFragmentManager().getFragments().get(1) != null && getChildFragmentManager().getFragments().get(1).isAdded()) {
                        if (getChildFragmentManager().getFragments().get(1) instanceof DownloadedBookFragment) {
                            ((DownloadedBookFragment)getChildFragmentManager().getFragments().get(1)).addTask();
                            ((DownloadedBookFragment)getChildFragmentManager().getFragments().get(1)).getUserBookShelf();
                        }
                    }
                }else{
                    // Neither known page is selected, so running tasks are stopped and every
                    // download is paused.
                    TasksManager.getImpl().onDestroy();
                    FileDownloader.getImpl().pauseAll();
                    Logs.loge("BookShelfViewpagerFragment", "onPageSelected error position="+position);
                }
                // Keeps the tab bar in step when the user swipes instead of tapping a tab.
                mIndicator.setCurrentTab(position);
            }
        });
    }

    @Override
    protected void initLoad() {
        super.initLoad();
        ((MainActivity)context).setTitleVisibility(1);
        // Without a user the login dialog is shown, but the pages stay loaded behind it.
        if (getUserBean() == null) {
            DialogUtils.showLoginDialog(getActivity(), "使用书架");
        }
    }

    public void onClick(View v) {}

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {

        Logs.loge(TAG, "onSetupTabAdapter");
        String[] myBook = getResources().getStringArray(R.array.bookshelf_viewpager_arrays);
        // The catalog constants come from the base class and reach each page through getBundle.
        adapter.addTab(myBook[0], "allBook", AllBookFragment.class, getBundle(CATALOG_ALL));
        adapter.addTab(myBook[1], "downloadedBook", DownloadedBookFragment.class, getBundle(CATALOG_DOWNLOADED));
    }

    /**
     * Each page reads its catalog from the "BUNDLE_KEY_CATALOG" int.
     */
    private Bundle getBundle(int catalog) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_CATALOG", catalog);
        return bundle;
    }

    @Override
    protected void setScreenPageLimit() {
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        mViewPager.setOffscreenPageLimit(0);
    }

    @Override
    public void onTabReselect() {
        try {
            int position = mViewPager.getCurrentItem();
            if (mTabsAdapter.getItem(position) instanceof OnTabReselectListener) {
                ((OnTabReselectListener) mTabsAdapter.getItem(position)).onTabReselect();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.loge(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logs.loge(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logs.loge(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logs.loge(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.loge(TAG, "onDestroy");
        // Stops the download tasks and pauses them all, so downloads do not go on after the
        // bookshelf is gone.
        TasksManager.getImpl().onDestroy();
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Title-only tab entry: both icon getters return 0, meaning no icon resource.
     */
    public static class TabEntity implements CustomTabEntity {

        public String title;

        TabEntity(String title) {
            this.title = title;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }
    }

}
