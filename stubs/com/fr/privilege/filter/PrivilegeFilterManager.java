/* Stand-in for the report server's privilege filter manager: holds the timer that privilege filters retry on. */
package com.fr.privilege.filter;

import java.util.Timer;

public class PrivilegeFilterManager {

    public static Timer PRIVILEGE_FILTER_TIMER = null;
}
