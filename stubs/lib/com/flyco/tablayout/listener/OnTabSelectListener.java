// Stand-in for listener.OnTabSelectListener of the FlycoTabLayout library (com.flyco.tablayout), written from its callers.
package com.flyco.tablayout.listener;

/** Told when a tab is tapped: a new one (onTabSelect) or the current one again (onTabReselect). */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
