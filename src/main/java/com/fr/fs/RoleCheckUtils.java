package com.fr.fs;

/**
 * 角色ID的检查
 */
public class RoleCheckUtils {

    /**
     * 不是数据库中的普通角色:未保存的(-1)、超级角色(-999)与数据集用户组(<= -1000)的ID都为负
     *
     * @param roleId 角色ID
     * @return 是否不是普通角色
     */
    public static boolean isNotNormalID(long roleId) {
        return roleId < 0;
    }
}
