/*
 * Tab host in which one tag can be marked as not switching: choosing that tab puts back the last
 * normally selected tab instead of showing its fragment.
 */
package com.renleria.vgmagazine.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class MyFragmentTabHost extends FragmentTabHost {
	private String mNoTabChangedTag;
	private String mCurrentTag;

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals(mNoTabChangedTag)) {
			setCurrentTabByTag(mCurrentTag);
		} else {
			super.onTabChanged(tabId);
			mCurrentTag = tabId;
		}
	}

	public void setNoTabChangedTag(String tag) {
		mNoTabChangedTag = tag;
	}
}
