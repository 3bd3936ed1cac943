/*
 * Holds fixed names for the platform: the special node names for any department and any post among
 * company roles, and the super custom role's name.
 */
package com.fr.fs.web;

/**
 * 平台的常量
 */
public class FSConstants {

    /**
     * 职位角色: 不限部门与不限职务的特殊节点名
     */
    public static class COMPANYROLE {
        public static final String DEPARTMENT_ALL_NAME = "FR_DEPARTMENT_ALL";
        public static final String POST_ALL_NAME = "FR_POST_ALL";
    }

    /**
     * 自定义角色: 超级角色的描述
     */
    public static class CUSTOMROLE {
        public static final String COMPATIABLE_SUPER_SROLE_NAME = "superrole";
    }
}
