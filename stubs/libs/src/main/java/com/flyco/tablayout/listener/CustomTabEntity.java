// Stand-in for FlycoTabLayout (com.flyco.tablayout:FlycoTabLayout_Lib, not served by any registry): only the members this app calls.
package com.flyco.tablayout.listener;

/**
 * One tab of a tab bar: its title and its icons when selected and not.
 */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
