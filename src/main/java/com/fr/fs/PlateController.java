/*
 * Starts the plates named in PLATE_CLASSES and looks them up by simple name. Each class is loaded
 * by reflection, stored in an insertion-ordered map and then initialised. Once all classes have
 * been tried, FSContext is told that the plates have finished starting. The lookup helpers expect
 * a name already in the map: for an unknown name the map returns null, and dereferencing it throws
 * NullPointerException. This means startAllPlates must run before any lookup.
 */
package com.fr.fs;

import com.fr.data.dao.DAOBean;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台管理:启动所支持的平台,按名字(平台类的简名)找到它
 */
public class PlateController {

    /**
     * 随模块提供的平台
     */
    private static final String[] PLATE_CLASSES = new String[]{"com.fr.schedule.SchedulePlate"};

    /**
     * Insertion order is kept, so getAllPlates and supportModules follow the order in which plates
     * were started.
     */
    private static Map<String, FSPlate> plates = new LinkedHashMap<String, FSPlate>();

    /**
     * 登记并启动每个平台(平台自己的initData决定是否支持), 完成后通知平台监听
     */
    public static synchronized void startAllPlates() {
        for (String className : PLATE_CLASSES) {
            try {
                // The class needs a public no-argument constructor. Any failure, such as a missing
                // class, a failing constructor or a failing cast, is caught, logged, and then the
                // next class is tried.
                FSPlate plate = (FSPlate) GeneralUtils.classForName(className).newInstance();
                // If the name is already present, the new instance is dropped and neither replaces
                // nor restarts the stored plate, so a repeated startAllPlates starts each plate
                // once.
                if (!plates.containsKey(plate.getSimpleName())) {
                    plates.put(plate.getSimpleName(), plate);
                    plate.initData();
                }
            } catch (Throwable e) {
                FRLogger.getLogger().error("Plate " + className + " start failed: " + e.getMessage(), e);
            }
        }
        // Fired after the loop even if some plates failed to start.
        FSContext.fireAllPlateStartFinish();
    }

    public static FSPlate getPlateByName(String plateName) {
        return plates.get(plateName);
    }

    public static FSPlate[] getAllPlates() {
        return plates.values().toArray(new FSPlate[plates.size()]);
    }

    public static DAOBean createPrivilegeObject4Plate(long id, String plateName) {
        // The plate's object is cast to DAOBean, so a plate returning some other type causes a
        // ClassCastException here.
        return (DAOBean) getPlateByName(plateName).createPrivilegeObject(id);
    }

    public static Class getRelationClassByName(String plateName) {
        return getPlateByName(plateName).getRelationClass();
    }

    public static TableDataDAOControl.ColumnColumn[] getTableDataColumnsByName(String plateName) {
        return getPlateByName(plateName).getTableDataColumns();
    }

    /**
     * 所支持的平台所带的管理模块的ID
     */
    public static List<Long> supportModules() {
        // Ids are listed in plate order, then module order, without removing duplicates. The list
        // is empty when no plate is supported.
        List<Long> list = new ArrayList<Long>();
        for (FSPlate plate : getAllPlates()) {
            if (!plate.isSupport()) {
                continue;
            }
            for (PlatformManageModule module : plate.supportPlatformManageModules()) {
                list.add(module.getId());
            }
        }
        return list;
    }
}
