/*
 * Contract for a plate that PlateController creates by class name, stores under getSimpleName and
 * starts with initData. It also supplies the plate's services, mappers, web resources and
 * privilege objects.
 */
package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.load.LazyExecutionJob;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * 平台:由PlateController启动,注册自己的映射、服务与权限
 */
public interface FSPlate extends LazyExecutionJob {

    /**
     * Called once, just after the plate is put in PlateController's map, so the plate can already
     * be found by name while it initialises.
     */
    void initData();

    /**
     * When this is false, PlateController.supportModules skips the plate's management modules.
     */
    boolean isSupport();

    void release();

    void releasePluginListener();

    String[] getPlateJavaScriptFiles4WebClient();

    String[] getPlateStyleFiles4WebClient();

    String[] getLocaleFile();

    /**
     * The ids of these modules are collected by PlateController.supportModules.
     */
    PlatformManageModule[] supportPlatformManageModules();

    boolean shouldOverrideEntrance();

    /**
     * The key under which PlateController stores the plate. A second plate with the same name is
     * not started.
     */
    String getSimpleName();

    String getVersion();

    String getBuildNO();

    Service[] service4Register();

    ObjectTableMapper[] mappers4Register();

    FieldColumnMapper[] columnMappers4Company();

    FieldColumnMapper[] columnMappers4Custom();

    /**
     * 平台权限对象的类
     */
    Class getRelationClass();

    TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    RelationFCMapper getRelationFCMapper4Custom();

    RelationFCMapper getRelationFCMapper4Company();

    /**
     * 由权限ID生成平台权限对象
     */
    Object createPrivilegeObject(long id);

    List<String> getAllPrivilegesID();
}
