/*
 * Keeps a horizontally scrolling row of tab labels in step with a ViewPager. setViewPager
 * registers a page-change listener and builds one TextView per adapter page. notifyDataSetChanged
 * reads the pager, so it can only run after setViewPager. During a swipe, the listener stores the
 * page and fraction that onDraw uses to slide the underline between neighbouring tabs. When a page
 * settles, it goes through selectTab, which marks that tab selected and scrolls it toward the
 * middle.
 */
package com.renleria.vgmagazine.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renleria.vgmagazine.R;

/**
 * A row of tabs, one per page of a ViewPager, titled from the adapter's page titles. Tapping a
 * tab shows its page; the current tab is selected and underlined, and the line follows swipes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_SELECTED = 0xFFFF8A00;
    /**
     * A state list takes its first matching entry, so the selected state comes first and the empty
     * set catches every other tab.
     */
    private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{COLOR_SELECTED, 0xFF666666});

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private int currentPosition;
    /**
     * These hold the left page of the swipe and the fraction moved toward the next page, from 0 up
     * to but not including 1; onDraw reads both.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; without this the underline would not be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECTED);
        // This is two density-independent pixels, truncated: density 3 gives 6 px, and density 1.5
        // gives 3.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's page titles.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The pager needs an adapter by now; zero pages leave an empty strip, which onDraw skips.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = (TextView) inflater.inflate(R.layout.view_tab_strip_tab, tabsContainer, false);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(TAB_TEXT_COLORS);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is not selected here; onPageSelected does it when the page changes.
                    pager.setCurrentItem(position);
                }
            });
            // Equal shares of the width when the tabs fit; the strip scrolls when they don't.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // This resets the underline to the pager's page; currentOffset keeps its last value.
        currentPosition = pager.getCurrentItem();
        selectTab(currentPosition);
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public ViewGroup getTabsLayout() {
        return tabsContainer;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // This centres the tab: left 400, width 120 and a strip of 360 scroll to 280.
            // smoothScrollTo clamps to the scroll range, so early tabs stay at 0.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // While swiping, the line slides from the current tab towards the next one.
        if (next != null && currentOffset > 0f) {
            // With the current tab at 0..120, the next at 120..300 and offset 0.5, the line is
            // drawn from 60 to 210.
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
