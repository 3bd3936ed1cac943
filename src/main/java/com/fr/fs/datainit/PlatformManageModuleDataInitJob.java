/*
 * Writes the platform management modules into their table, first the fixed entries below and then
 * the modules each supported plate declares. Each module is handed to session.transfer one at a
 * time.
 */
package com.fr.fs.datainit;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.FSPlate;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.PlatformManageModule;

/**
 * 平台管理模块表的初始数据:各个web命令所检查的模块, 以及已启动平台所带的模块
 */
public class PlatformManageModuleDataInitJob implements DataInitJob {

    /**
     * Fixed modules are written on every run, before any plate's own modules.
     */
    private static final PlatformManageModule[] MODULES = new PlatformManageModule[]{
            new PlatformManageModule("FS-Module-Manage", "", 1L, -1L, 0),
            new PlatformManageModule("FS-Module-Authentication_Setting", "", 3L, 1L, 1),
            new PlatformManageModule("FS-Module-Register", "", 8L, 1L, 2),
            new PlatformManageModule("FS-Module-Visitor_Statistics", "", 9L, 1L, 3),
            new PlatformManageModule("FS-Module-Privilege_Manage", "", 18L, 1L, 5)
    };

    private static PlatformManageModuleDataInitJob instance = new PlatformManageModuleDataInitJob();

    public static PlatformManageModuleDataInitJob getInstance() {
        return instance;
    }

    public void initData(DataAccessObjectSession session) throws Exception {
        // Every run transfers every module again; how an existing row is treated is up to
        // transfer.
        for (PlatformManageModule module : MODULES) {
            session.transfer(module);
        }
        for (FSPlate plate : PlateController.getAllPlates()) {
            // Plates whose isSupport is false are skipped, so their modules are not written.
            if (!plate.isSupport()) {
                continue;
            }
            for (PlatformManageModule module : plate.supportPlatformManageModules()) {
                session.transfer(module);
            }
        }
    }
}
