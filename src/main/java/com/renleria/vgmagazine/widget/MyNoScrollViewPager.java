/*
 * ViewPager whose swiping is off by default: touches reach ViewPager's own handling only while
 * paging is enabled, and errors thrown while dispatching touches are caught.
 */
package com.renleria.vgmagazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class MyNoScrollViewPager extends ViewPager {
    private boolean isPagingEnabled = false;

    public MyNoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public MyNoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is disabled, && stops before super, so the pager neither consumes touches
        // nor intercepts them from its children.
        return this.isPagingEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);

    }

    public void setPagingEnabled(boolean b) {
        isPagingEnabled = b;
    }

    public void setNoScroll(boolean noScroll) {
        isPagingEnabled = !noScroll;
    }

    /**
     * An exception from dispatch is printed and the event is reported as handled by returning
     * true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
