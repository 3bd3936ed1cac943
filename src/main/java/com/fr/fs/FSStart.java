/*
 * The module's start, called by the report server once the environment is set. In order it
 * registers FSBridge as the server's PlatformProvider, the platform's services with
 * ReportDispatcher, the privilege filter of the privilege settings, starts each supported plate
 * through PlateController, starts the user control that the settings name, and builds the
 * platform's data with FSContext.initData().
 */
package com.fr.fs;

import com.fr.base.platform.PlatformProvider;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSSetService;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportDispatcher;

public class FSStart {

	public static void start() {
		StableFactory.registerMarkedObject(PlatformProvider.MARK_STRING, FSBridge.getInstance());
		ReportDispatcher.registerGroupService(new Service[]{new FSManagerService(), new FSSetService()});
		PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
		if (filter != null) {
			PrivilegeFilterRegister.registPrivilegeFilter(filter);
		}
		PlateController.startAllPlates();
		FSConfig.getProviderInstance().getControl().init();
		FSContext.initData();
	}
}
