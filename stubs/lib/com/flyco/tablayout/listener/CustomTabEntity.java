// Stand-in for listener.CustomTabEntity of the FlycoTabLayout library (com.flyco.tablayout), written from its callers.
package com.flyco.tablayout.listener;

/** One tab of a CommonTabLayout: its title and its icons (0 for none). */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
