/*
 * Decides template and folder access from role template privileges. toTemplatePath reduces raw
 * file paths to paths relative to reportlets, and isPermitted scans the privilege set, choosing
 * the page, write or design level by check type. isUnder compares paths by whole segments.
 * filterFile applies this to each file node, hasDesignPrivilege to a single path, and
 * getEntryPrivilege finds directory entry privileges by type and id.
 */
package com.fr.fs.privilege.base;

import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.stable.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 权限判断工具：目录入口权限与模板权限（查看0、填报2、设计3）
 * 权限值：0 无权限，1 全部权限，2 部分权限（目录下只有部分条目有权限）
 */
public class FSPrivilegeTools {

    /**
     * Only the no and full levels are named here; any other non-zero value reaches only the
     * directory test in isPermitted.
     */
    public enum PRIVILEGE_LEVEL {
        NOT_PRIVILEGE(0L),
        ALL_PRIVILEGE(1L);

        private final long level;

        PRIVILEGE_LEVEL(long level) {
            this.level = level;
        }

        public long getLevel() {
            return level;
        }
    }

    private static FSPrivilegeTools instance = new FSPrivilegeTools();

    public static FSPrivilegeTools getInstance() {
        return instance;
    }

    /**
     * 权限集合中与entry同类型同id的入口权限，没有时为各项都无权限的入口
     */
    public EntryTypeAndID getEntryPrivilege(Set<EntryTypeAndID> privileges, EntryTypeAndID entry) {
        for (EntryTypeAndID privilege : privileges) {
            if (privilege.getType() == entry.getType() && privilege.getId() == entry.getId()) {
                return privilege;
            }
        }
        long not = PRIVILEGE_LEVEL.NOT_PRIVILEGE.getLevel();
        // Fallback when nothing matches: the same type and id, with page, write and design all set
        // to no privilege.
        return EntryTypeAndID.getInstance(entry.getType(), entry.getId(), not, not, not);
    }

    /**
     * 模板权限中是否有一项给了path或其上级目录全部设计权限
     */
    public boolean hasDesignPrivilege(String path, Set privileges) {
        // Passes isDirectory as false, so only a full design privilege on the path or on a folder
        // above it counts.
        return isPermitted(toTemplatePath(path), false, privileges, 3);
    }

    /**
     * 把sources中有checkType所指权限的文件与目录加入children
     */
    public void filterFile(FileNode[] sources, Set privileges, List children, int checkType) {
        for (int i = 0; i < sources.length; i++) {
            if (isPermitted(toTemplatePath(sources[i].getEnvPath()), sources[i].isDirectory(), privileges, checkType)) {
                children.add(sources[i]);
            }
        }
    }

    /**
     * 文件在有全部权限的路径下时有权限；目录自身有部分权限或其下有条目有权限时也可见
     */
    private boolean isPermitted(String path, boolean isDirectory, Set privileges, int checkType) {
        if (privileges == null) {
            return false;
        }
        for (Iterator it = privileges.iterator(); it.hasNext(); ) {
            RoleTemplatePrivilege tp = (RoleTemplatePrivilege) it.next();
            long level = getLevel(tp, checkType);
            if (level == PRIVILEGE_LEVEL.NOT_PRIVILEGE.getLevel()) {
                continue;
            }
            String tpPath = StringUtils.cutStringStartWith(tp.getPath(), "/");
            // Full privilege on a folder covers everything beneath it: privilege path "a" permits
            // both "a" and "a/b.cpt".
            if (level == PRIVILEGE_LEVEL.ALL_PRIVILEGE.getLevel() && isUnder(path, tpPath)) {
                return true;
            }
            // Any non-zero level at or below a directory keeps that directory visible so its
            // permitted children can be reached; for example privilege "a/b/c.cpt" makes directory
            // "a" visible.
            if (isDirectory && isUnder(tpPath, path)) {
                return true;
            }
        }
        return false;
    }

    private static long getLevel(RoleTemplatePrivilege tp, int checkType) {
        switch (checkType) {
            case 0:
                return tp.getPage();
            case 2:
                return tp.getWrite();
            case 3:
                return tp.getDesign();
            default:
                // Unknown check types give no privilege, so nothing passes.
                return PRIVILEGE_LEVEL.NOT_PRIVILEGE.getLevel();
        }
    }

    private static boolean isUnder(String path, String folder) {
        // An empty folder matches every path; the added slash stops "ab/c" from counting as under
        // "a".
        return folder.length() == 0 || path.equals(folder) || path.startsWith(folder + "/");
    }

    /**
     * 模板相对reportlets目录的路径："reportlets/a/b.cpt"、"/env/reportlets/a/b.cpt"、"/a/b.cpt"均为"a/b.cpt"
     */
    private static String toTemplatePath(String path) {
        String p = "/" + (path == null ? StringUtils.EMPTY : path.replace("\\", "/"));
        int index = p.indexOf("/reportlets/");
        if (index >= 0) {
            p = p.substring(index + "/reportlets/".length());
        }
        p = StringUtils.cutStringStartWith(p, "/");
        // The trailing slash is removed so a directory path such as "a/" compares equal to
        // privilege path "a".
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
