/* Stand-in: FlycoTabLayout's tab entity (com.flyco.tablayout.listener.CustomTabEntity), the members the app calls. */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
