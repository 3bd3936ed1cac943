/*
 * Writes the sync store's table data into the settings first and then saves the settings resource,
 * so the saved file holds that data; failures are only logged.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;

/**
 * 把表数据同步缓存写回设置中的内置表数据, 并保存设置文件
 */
public class TableDataPersistenceAction implements Runnable {

    public void run() {
        work();
    }

    public void work() {
        try {
            TableDataSyncDB.getInstance().writeTableData();
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
