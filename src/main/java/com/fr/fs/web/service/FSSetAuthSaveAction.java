/*
 * Saves role privilege changes posted by the management page. After a module privilege check,
 * actionCMD decodes two JSON arrays: one of department and post role changes and one of custom
 * role changes, applied in that order. Each array entry carries add and remove lists for five
 * privilege kinds. The string2* helpers turn these lists into sets of EntryTypeAndID,
 * RoleModulePrivilege, RoleTemplatePrivilege or plain strings. Company roles and most custom roles
 * are updated through their control singletons. Custom roles with ids at or below -1000 go through
 * the addSync* methods, which write via TableDataCustomRoleDAO under a shared lock and then
 * refresh the decision cache.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限保存
 */

public class FSSetAuthSaveAction extends ActionNoSessionCMD {
    public static String modules = "modules";
    public static String reports = "reports";
    public static String add = "add";
    public static String remove = "remove";
    /**
     * Guards the TableDataCustomRoleDAO update calls in the addSync* methods, so DAO writes made
     * through one instance of this action run one at a time; the cache refresh that follows each
     * write runs outside it.
     */
    private final Object lock = new Object();
    /**
     * Token that string2Set drops from every dependent-role and data-connection set before the set
     * reaches an update call.
     */
    private static String customRoleRootID = "-99";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The caller must hold module privilege 18; otherwise NoPrivilegeException is thrown
        // before any parameter is read or any output is written.
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 18L)) {
            throw new NoPrivilegeException();
        }

        JSONArray companyRole = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "companyRole"));
        JSONArray customRole = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "customRole"));

        PrintWriter w = WebUtils.createPrintWriter(res);
        // Company roles are applied before custom roles. Any exception from either, including
        // malformed JSON in a nested list, becomes the bare text error with no detail, and entries
        // handled before the failure are not undone here.
        try {
            addCompanyRolePrivilege(companyRole);
            addCustomRolePrivilege(customRole);
        } catch (Exception e) {
            w.print("error");
            w.flush();
            w.close();
            return;
        }
        w.print("success");
        w.flush();
        w.close();
    }

    @Override
    public String getCMD() {
        return "auth_save";
    }

    /**
     * 设置部门职位角色权限
     *
     * @param companyRole 部门职位角色权限变更
     * @throws Exception
     */
    private void addCompanyRolePrivilege(JSONArray companyRole) throws Exception {
        // Each entry needs departmentId plus modules, entries, templates, depandcroles and
        // dataconnections objects, each holding add and remove strings; getJSONObject and
        // getString throw if one is missing, which aborts the whole save.
        int jsLen = companyRole.length();
        JSONObject roleChange;
        for (int i = 0; i < jsLen; i++) {
            roleChange = companyRole.getJSONObject(i);
            // Without postId the role is looked up with the post id from getPostAllID, so
            // {"departmentId":5} maps to department 5 paired with that id.
            long departmentId = roleChange.getLong("departmentId"), postId = CompanyRoleControl.getInstance().getPostAllID();
            if (roleChange.has("postId")) {
                postId = roleChange.getLong("postId");
            }

            JSONObject modulejo = roleChange.getJSONObject("modules");
            Set addModuleSet = string2ModuleSet(modulejo.getString("add"));
            Set removeModuleSet = string2ModuleSet(modulejo.getString("remove"));

            JSONObject entryjo = roleChange.getJSONObject("entries");
            Set addSet = string2EntrySet(entryjo.getString("add"));
            Set removeSet = string2EntrySet(entryjo.getString("remove"));

            JSONObject templatejo = roleChange.getJSONObject("templates");
            Set addTmpSet = string2TemplateSet(templatejo.getString("add"));
            Set removeTmpSet = string2TemplateSet(templatejo.getString("remove"));

            JSONObject depandCRolesjo = roleChange.getJSONObject("depandcroles");
            Set addSetdep = string2Set(depandCRolesjo.getString("add"));
            Set removeSetdep = string2Set(depandCRolesjo.getString("remove"));

            JSONObject dataconnjo = roleChange.getJSONObject("dataconnections");
            Set addDataSet = string2Set(dataconnjo.getString("add"));
            Set removeDataSet = string2Set(dataconnjo.getString("remove"));
            // All ten sets are parsed before the role is fetched, so bad input fails the entry
            // even when no role would come back.
            CompanyRole role = CompanyRoleControl.getInstance().getOrCreateAllRole(departmentId, postId);
            // A null role skips only this entry; later entries in the company array are still
            // applied, and custom roles are processed afterwards by actionCMD.
            if (role == null) {
                continue;
            }
            // Each update receives the role's own id, not the department or post id, with the add
            // and remove sets of one privilege kind.
            CompanyRoleControl.getInstance().updateEntryPrivileges(role.getId(), addSet, removeSet);
            CompanyRoleControl.getInstance().updateModulePrivileges(role.getId(), addModuleSet, removeModuleSet);
            CompanyRoleControl.getInstance().updateTemplatePrivileges(role.getId(), addTmpSet, removeTmpSet);
            CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), addSetdep, removeSetdep);
            CompanyRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), addDataSet, removeDataSet);
        }
    }

    /**
     * 设置自定义角色权限
     *
     * @param customRole 自定义角色权限变更
     */
    private void addCustomRolePrivilege(JSONArray customRole) throws Exception {
        int jsLen = customRole.length();
        JSONObject roleChange;
        for (int i = 0; i < jsLen; i++) {
            roleChange = customRole.getJSONObject(i);
            JSONObject modulejo = roleChange.getJSONObject("modules");
            Set addModuleSet = string2ModuleSet(modulejo.getString("add"));
            Set removeModuleSet = string2ModuleSet(modulejo.getString("remove"));

            JSONObject entryjo = roleChange.getJSONObject("entries");
            Set addSet = string2EntrySet(entryjo.getString("add"));
            Set removeSet = string2EntrySet(entryjo.getString("remove"));

            JSONObject templatejo = roleChange.getJSONObject("templates");
            Set addTmpSet = string2TemplateSet(templatejo.getString("add"));
            Set removeTmpSet = string2TemplateSet(templatejo.getString("remove"));

            JSONObject depandCRolesjo = roleChange.getJSONObject("depandcroles");
            Set addSetdep = string2Set(depandCRolesjo.getString("add"));
            Set removeSetdep = string2Set(depandCRolesjo.getString("remove"));

            JSONObject dataconnjo = roleChange.getJSONObject("dataconnections");
            Set addDataSet = string2Set(dataconnjo.getString("add"));
            Set removeDataSet = string2Set(dataconnjo.getString("remove"));
            CustomRole role;
            // roleId is read only after all sets are parsed; the threshold below picks only which
            // writer stores the changes, and both branches fetch the role the same way.
            long roleId = roleChange.getLong("roleId");
            if (roleId <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                //该范围的角色通过TableDataCustomRoleDAO保存并同步缓存
                role = CustomRoleControl.getInstance().getCustomRole(roleId);
                // The five sync calls run in sequence, each taking and releasing the lock and
                // refreshing its own part of the cache; a DAO write that throws leaves the loop
                // before the remaining kinds for this role are written.
                addSyncCustomRoleEntryPrivilege(role, addSet, removeSet);
                addSyncCustomRoleModulePrivilege(role, addModuleSet, removeModuleSet);
                addSyncCustomRoleTemplatePrivilege(role, addTmpSet, removeTmpSet);
                addSyncCustomRoleDepAndCRolePrivilege(role, addSetdep, removeSetdep);
                addSyncCustomRoleDataConnectionPrivilege(role, addDataSet, removeDataSet);
            } else {
                // Roles above -1000 are updated by id through CustomRoleControl, with no lock and
                // no explicit cache refresh in this class.
                role = CustomRoleControl.getInstance().getCustomRole(roleId);
                CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), addSet, removeSet);
                CustomRoleControl.getInstance().updateModulePrivileges(role.getId(), addModuleSet, removeModuleSet);
                CustomRoleControl.getInstance().updateTemplatePrivileges(role.getId(), addTmpSet, removeTmpSet);
                CustomRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), addSetdep, removeSetdep);
                CustomRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), addDataSet, removeDataSet);
            }
        }
    }

    /**
     * Writes template privilege changes for a role by its name, then reloads that role's template
     * privileges into the decision cache. A role with an empty name is skipped without error. The
     * sets are copied into lists inside the lock, and a null set becomes an empty list. The
     * refresh reads the full stored list back by name and stores it under the role id.
     */
    private void addSyncCustomRoleTemplatePrivilege(CustomRole role, Set<RoleTemplatePrivilege> addSet, Set<RoleTemplatePrivilege> removeSet) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }
        synchronized (lock) {
            List tmpAddList = new ArrayList();
            if (addSet != null) {
                tmpAddList.addAll(addSet);
            }
            List tmpRemoveList = new ArrayList();
            if (removeSet != null) {
                tmpRemoveList.addAll(removeSet);
            }

            TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(roleName, tmpAddList, tmpRemoveList);
        }

        try {
            DecisionCacheManager.getCacheExecutor()
                    .getCustomRoleExecutor()
                    .refreshTemplatePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
        } catch (Exception e) {
            // Any exception from the read-back or the refresh is swallowed and replaced by
            // rebuildCache, so it never reaches actionCMD; an exception from rebuildCache itself
            // still propagates.
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same steps as the template variant, for dependent department and custom role ids: a DAO
     * update by role name under the lock, then the cache entry for the role id refreshed from a
     * fresh read, with rebuildCache if that fails.
     */
    private void addSyncCustomRoleDepAndCRolePrivilege(CustomRole role, Set<String> addSet, Set<String> removeSet) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }
        synchronized (lock) {
            List tmpAddList = new ArrayList();
            if (addSet != null) {
                tmpAddList.addAll(addSet);
            }
            List tmpRemoveList = new ArrayList();
            if (removeSet != null) {
                tmpRemoveList.addAll(removeSet);
            }

            TableDataCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(roleName, tmpAddList, tmpRemoveList);
        }

        try {
            DecisionCacheManager.getCacheExecutor()
                    .getCustomRoleExecutor()
                    .refreshDepAndCRolePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(roleName));
        } catch (Exception e) {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same write-then-refresh sequence for data connection names; null sets become empty lists.
     */
    private void addSyncCustomRoleDataConnectionPrivilege(CustomRole role, Set<String> addSet, Set<String> removeSet) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }
        synchronized (lock) {
            List tmpAddList = new ArrayList();
            if (addSet != null) {
                tmpAddList.addAll(addSet);
            }

            List tmpRemoveList = new ArrayList();
            if (removeSet != null) {
                tmpRemoveList.addAll(removeSet);
            }

            TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(roleName, tmpAddList, tmpRemoveList);
        }

        try {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshDataConnectionPrivileges(role.getId(),
                    TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
        } catch (Exception e) {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same sequence for module privileges; the sets hold RoleModulePrivilege values from
     * string2ModuleSet.
     */
    private void addSyncCustomRoleModulePrivilege(CustomRole role, Set addSet, Set removeSet) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }
        synchronized (lock) {
            List tmpAddList = new ArrayList();
            if (addSet != null) {
                tmpAddList.addAll(addSet);
            }
            List tmpRemoveList = new ArrayList();
            if (removeSet != null) {
                tmpRemoveList.addAll(removeSet);
            }

            TableDataCustomRoleDAO.getInstance().updateModulePrivileges(roleName, tmpAddList, tmpRemoveList);
        }

        try {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshModulePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName));
        } catch (Exception e) {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same sequence for entry privileges, whose sets hold EntryTypeAndID values from either parse
     * path of string2EntrySet.
     */
    private void addSyncCustomRoleEntryPrivilege(CustomRole role, Set addSet, Set removeSet) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }
        synchronized (lock) {
            List tmpAddList = new ArrayList();
            if (addSet != null) {
                tmpAddList.addAll(addSet);
            }
            List tmpRemoveList = new ArrayList();
            if (removeSet != null) {
                tmpRemoveList.addAll(removeSet);
            }

            TableDataCustomRoleDAO.getInstance().updateEntryPrivileges(roleName, tmpAddList, tmpRemoveList);
        }

        try {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshEntryPrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName));
        } catch (Exception e) {
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }


    /**
     * Splits a bracketed list string into tokens without JSON parsing. Every double quote is
     * removed, then the first and last characters are dropped and the rest is split on commas. For
     * ["12","34"] the steps give [12,34], then 12,34, then {"12","34"}. A null string, or one of
     * two characters or fewer after quote removal and trimming (such as [] or [""]), gives an
     * empty array. Spaces after commas stay in the tokens.
     */
    private static String[] dealWithStringArray(String arrayText) {
        if (arrayText == null) {
            return new String[0];
        }
        arrayText = arrayText.replaceAll("\"", "");
        if (arrayText.trim().length() <= 2) {
            return new String[0];
        }
        arrayText = arrayText.substring(1, arrayText.length() - 1);
        return arrayText.split(",");
    }

    /**
     * Parses entry privileges, preferring a JSON array of objects with type and id. view defaults
     * to 1 while design and edit default to 0, so {"type":1,"id":7} yields view 1, design 0, edit
     * 0. When the JSON path throws for any reason, the string is re-read as a plain list of
     * tokens.
     */
    private static Set string2EntrySet(String listText) throws JSONException {
        Set set = new HashSet();
        try {
            JSONArray jsonArray = (JSONArray) BaseUtils.jsonDecode(listText);
            int length = jsonArray.length();
            JSONObject jsonObj;
            for (int i = 0; i < length; i++) {
                jsonObj = jsonArray.getJSONObject(i);
                int type = jsonObj.getInt("type");
                long id = jsonObj.getLong("id");
                long view = 1;
                if (jsonObj.has("view")) {
                    view = jsonObj.getLong("view");
                }
                long design = 0;
                if (jsonObj.has("design")) {
                    design = jsonObj.getLong("design");
                }
                long edit = 0;
                if (jsonObj.has("edit")) {
                    edit = jsonObj.getLong("edit");
                }

                set.add(EntryTypeAndID.getInstance(type, id, view, design, edit));
            }
            return set;
        } catch (Exception e) {
            // A two-character string such as [] is taken as an empty list. Otherwise
            // dealWithEntryInfo splits each token into a one-digit type and an id, so ["31024"]
            // becomes type 3, id 1024.
            if (listText.length() == 2) {
                return new HashSet();
            }
            String[] tokens = dealWithStringArray(listText);
            int length = tokens.length;
            for (int i = 0; i < length; i++) {
                if (Pattern.compile("^\".+\"$").matcher(tokens[i]).find()) {
                    tokens[i] = tokens[i].substring(1, tokens[i].length() - 1);
                }
            }
            return dealWithEntryInfo(tokens);
        }
    }

    /**
     * Module privileges must arrive as a JSON array of objects with an id. Unlike entries, a
     * missing view defaults to 0, so {"id":4} gives view 0, design 0. There is no fallback parse:
     * malformed input throws out to actionCMD, which answers error.
     */
    private static Set string2ModuleSet(String listText) throws JSONException {
        Set set = new HashSet();
        JSONArray jsonArray = (JSONArray) BaseUtils.jsonDecode(listText);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            long id = jsonObj.getLong("id");
            long view = 0;
            if (jsonObj.has("view")) {
                view = jsonObj.getLong("view");
            }
            long design = 0;
            if (jsonObj.has("design")) {
                design = jsonObj.getLong("design");
            }

            set.add(new RoleModulePrivilege(id, view, design));
        }

        return set;
    }

    /**
     * Template privileges are objects keyed by path, with page, write and design each defaulting
     * to 0, so {"path":"a.cpt","page":1} gives page 1, write 0, design 0. As with modules, a parse
     * failure propagates.
     */
    private static Set string2TemplateSet(String listText) throws JSONException {
        Set set = new HashSet();
        JSONArray jsonArray = (JSONArray) BaseUtils.jsonDecode(listText);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String path = jsonObj.getString("path");
            long page = 0;
            if (jsonObj.has("page")) {
                page = jsonObj.getLong("page");
            }
            long write = 0;
            if (jsonObj.has("write")) {
                write = jsonObj.getLong("write");
            }
            long design = 0;
            if (jsonObj.has("design")) {
                design = jsonObj.getLong("design");
            }

            set.add(new RoleTemplatePrivilege(path, page, write, design));
        }

        return set;
    }

    /**
     * Builds a set of plain string ids for dependent roles and data connections. A null or
     * two-character string gives an empty set. Otherwise the tokens from dealWithStringArray are
     * added, with duplicates collapsed and the root token removed, so ["-99","5","5"] yields
     * {"5"}.
     */
    private static Set<String> string2Set(String listText) {
        if (listText == null || listText.length() == 2) {
            return new HashSet();
        }
        String[] tokens = dealWithStringArray(listText);
        Set set = new HashSet();
        for (String token : tokens) {
            if (ComparatorUtils.equals(token, customRoleRootID)) {
                continue;
            }
            set.add(token);
        }
        return set;
    }

    /**
     * The first character of each token is parsed as the entry type and the rest as its id,
     * through the two-argument EntryTypeAndID.getInstance. An empty token throws
     * StringIndexOutOfBoundsException and non-digit text throws NumberFormatException; either
     * propagates out of string2EntrySet to actionCMD.
     */
    private static Set dealWithEntryInfo(String[] tokens) {
        if (tokens == null) {
            return null;
        }
        Set entries = new HashSet();
        for (int i = 0; i < tokens.length; i++) {
            entries.add(EntryTypeAndID.getInstance(Integer.parseInt(tokens[i].substring(0, 1)), Long.parseLong(tokens[i].substring(1))));
        }
        return entries;
    }
}
