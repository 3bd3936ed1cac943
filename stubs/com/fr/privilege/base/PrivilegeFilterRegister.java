/* Stand-in for the report server's privilege filter registration: starts a filter, or stops the one that retries. */
package com.fr.privilege.base;

import com.fr.privilege.filter.PrivilegeFilterManager;

public class PrivilegeFilterRegister {

    public static void registPrivilegeFilter(PrivilegeFilter filter) {
        removePrivilegeFilter();
        filter.init4Server();
    }

    public static void removePrivilegeFilter() {
        if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = null;
        }
    }
}
