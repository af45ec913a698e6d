package com.renleria.vgmagazine.interf;

/**
 * Hook invoked when an already selected main tab is tapped again.
 */
public interface OnTabReselectListener {
    /**
     * On tab reselect when click fragment main tab reselect
     */
    void onTabReselect();
}
