/*
 * Builds the column mappers of the two role tables and registers the platform's object-table
 * mappers. Each getter returns a new array: its fixed columns first, then the columns added
 * through addColumnFieldMappers4Company or putColumnFieldMappers4Custom. The two static lists are
 * shared state and are only touched inside synchronized static methods, so additions and reads are
 * serialised on the class. Columns should be added before a getter is called, because arrays that
 * were already returned are not updated. registerPlatformMappers registers the platform's entity
 * and privilege table mappers once per load of this class.
 */
package com.fr.fs;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.EntityDAOConstants;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 平台的对象表映射:角色表的列与平台加上的列,以及会话所用映射的注册
 */
public class FSHelper {

    /**
     * Plate columns for the company role table, kept in the order they were added, with no nulls
     * and no equal duplicates (see addMappers).
     */
    private static final List<FieldColumnMapper> COMPANY_PLATE_MAPPERS = new ArrayList<FieldColumnMapper>();

    private static final List<FieldColumnMapper> CUSTOM_PLATE_MAPPERS = new ArrayList<FieldColumnMapper>();

    /**
     * Set on the first call of registerPlatformMappers and never cleared, so every later call
     * returns without registering anything.
     */
    private static boolean platformRegistered = false;

    /**
     * 职位角色表的列:部门与职务, 描述, 排序, 权限关系, 以及平台加上的列
     */
    public static synchronized FieldColumnMapper[] getCompanyFieldColumnMapper() {
        // Six fixed columns, in this order: id, department, post, description, sortindex and the
        // entry relation. A fresh list is built on every call, so the static plate list is never
        // handed out.
        List<FieldColumnMapper> list = new ArrayList<FieldColumnMapper>(Arrays.asList(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(EntityDAOConstants.COMPANYROLECONSTANTS.FIELD_DEPARTMENT, Types.BIGINT,
                        "departmentid", new ColumnSize(10), false),
                new CommonFieldColumnMapper(EntityDAOConstants.COMPANYROLECONSTANTS.FIELD_POST, Types.BIGINT,
                        "postid", new ColumnSize(10), false),
                new CommonFieldColumnMapper(EntityDAOConstants.COMPANYROLECONSTANTS.DESCRIPTION, Types.VARCHAR,
                        new ColumnSize(255)),
                new CommonFieldColumnMapper(EntityDAOConstants.COMPANYROLECONSTANTS.SORTINDEX, Types.BIGINT,
                        new ColumnSize(10)),
                EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY}));
        // Plate columns follow the fixed ones. For example, with two added columns the returned
        // array has 6 + 2 = 8 entries.
        list.addAll(COMPANY_PLATE_MAPPERS);
        return list.toArray(new FieldColumnMapper[list.size()]);
    }

    /**
     * 自定义角色表的列:角色名, 描述, 排序, 权限与用户关系, 以及平台加上的列
     */
    public static synchronized FieldColumnMapper[] getCustomFieldColumnMapper() {
        // Six fixed columns for the custom role table: id, rolename, description, sortindex and
        // two relations, one to entries and one to users.
        List<FieldColumnMapper> list = new ArrayList<FieldColumnMapper>(Arrays.asList(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(255), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("sortindex", Types.BIGINT, new ColumnSize(10)),
                EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY,
                EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER}));
        list.addAll(CUSTOM_PLATE_MAPPERS);
        return list.toArray(new FieldColumnMapper[list.size()]);
    }

    /**
     * 平台加到职位角色表上的列
     */
    public static synchronized void addColumnFieldMappers4Company(FieldColumnMapper[] mappers) {
        // Runs under the class lock, so it cannot interleave with getCompanyFieldColumnMapper.
        addMappers(COMPANY_PLATE_MAPPERS, mappers);
    }

    /**
     * 平台加到自定义角色表上的列
     */
    public static synchronized void putColumnFieldMappers4Custom(FieldColumnMapper[] mappers) {
        addMappers(CUSTOM_PLATE_MAPPERS, mappers);
    }

    /**
     * A null array adds nothing, and null elements are skipped. An element that equals one already
     * in the list is skipped too, so passing the same array twice adds it only once.
     */
    private static void addMappers(List<FieldColumnMapper> list, FieldColumnMapper[] mappers) {
        if (mappers != null) {
            for (FieldColumnMapper mapper : mappers) {
                if (mapper != null && !list.contains(mapper)) {
                    list.add(mapper);
                }
            }
        }
    }

    /**
     * 注册映射, 会话按类找到它们
     */
    public static void registerNecessaryMappers(ObjectTableMapper[] mappers) {
        // A null array does nothing. Otherwise each mapper is registered in array order. Unlike
        // registerPlatformMappers, this method is not synchronized.
        if (mappers != null) {
            for (ObjectTableMapper mapper : mappers) {
                ObjectTableMapper.register(mapper);
            }
        }
    }

    /**
     * 注册平台自己的映射, 只做一次
     */
    public static synchronized void registerPlatformMappers() {
        if (platformRegistered) {
            return;
        }
        // The flag is set before registering, so any later call returns at once, even one made
        // while this call is still registering.
        platformRegistered = true;
        // Registers the entity tables first, then the privilege tables in company and custom pairs
        // for each privilege kind.
        registerNecessaryMappers(new ObjectTableMapper[]{
                EntityDAOConstants.USER.TABLE_MAPPER,
                EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
                EntityDAOConstants.POST.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER,
                EntityDAOConstants.FAVORITENODE.TABLE_MAPPER,
                EntityDAOConstants.LOGINUSER.TABLE_MAPPER,
                EntityDAOConstants.MODULE.TABLE_MAPPER,
                EntityDAOConstants.HOMEPAGE.TABLE_MAPPER,
                EntityDAOConstants.USERENTRYNOTIFICATION.TABLE_MAPPER,
                EntityDAOConstants.REPORTPROCESSENTRY.TABLE_MAPPER,
                EntityDAOConstants.URLENTRY.TABLE_MAPPER,
                EntityDAOConstants.FILEENTRY.TABLE_MAPPER,
                EntityDAOConstants.REPORTLETENTRY.TABLE_MAPPER,
                EntityDAOConstants.FOLDERENTRY.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLEENTRYPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLEENTRYPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLEESPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLEESPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLEMODULEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLEMODULEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLEHOMEPAGEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLEHOMEPAGEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.COMPANYROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
                EntityDAOConstants.CUSTOMROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER});
    }
}
