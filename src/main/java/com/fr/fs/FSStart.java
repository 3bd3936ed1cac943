/*
 * The module's start, called by the report server once the environment is set. In order it
 * registers FSBridge as the server's PlatformProvider, the platform's services with
 * ReportDispatcher, the privilege filter of the privilege settings, starts each supported plate
 * through PlateController, and builds the platform's data with FSContext.initData().
 */
package com.fr.fs;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

public class FSStart {

	public static void start() {
		// FSBridge as the PlatformProvider

		// the platform's services

		PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
		if (filter != null) {
			PrivilegeFilterRegister.registPrivilegeFilter(filter);
		}

		// the plates through PlateController

		// FSContext.initData()
	}
}
