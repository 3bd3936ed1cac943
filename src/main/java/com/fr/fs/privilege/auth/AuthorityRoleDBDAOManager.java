/*
 * Computes and stores a custom role's template privileges, keyed by paths relative to the
 * environment's reportlets directory, through CustomRoleControl. updateOrAddAuthorityRole removes
 * the role's current privileges, then runs three passes into one in-memory map for each view,
 * write and design path. bubblePrivilege marks every ancestor directory as partial (2),
 * sinkPrivilege marks the path and everything beneath it on disk as full (1), and bubble promotes
 * a parent to full once enough of its entries carry the flag. The map is turned into JSON, parsed
 * back into a set and written. Every public method is synchronized on the class, and roles are
 * looked up by name through getCustomRole.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthorityRoleDBDAOManager {
	/**
	 * view sets the page flag, write sets the write flag and design sets the design flag. When
	 * marking full, design also sets write and page.
	 */
	enum AuthType{
		view,
		write,
		design
	}
	public static synchronized void updateOrAddAuthorityRole(String roleName, String[] viewRoleTemplatePrivilege, String[] writeRoleTemplatePrivilege, String[] designRoleTemplatePrivilege) throws Exception{
		// An empty role name, or a name that matches no custom role, leaves storage untouched.
		if (StringUtils.isEmpty(roleName)){
			return;
		}

		CustomRole role = getCustomRole(roleName);
		if(role == null){
			return;
		}
		long roleId = role.getId();
		
		// Privileges the role already has are removed by name before the new ones are computed.
		if(!CustomRoleControl.getInstance().getAllTemplatePrivileges(roleId).isEmpty()){
			removeAuthorityRole(roleName);
		}
		// The map is shared by all three passes, and existing entries are reused, so a path listed
		// for both view and write ends up with both flags.
		Map<String, RoleTemplatePrivilege> templateMap = new HashMap<String, RoleTemplatePrivilege>();
		for (int i = 0; i < viewRoleTemplatePrivilege.length; i++) {
			// The order per path matters: ancestors first, then the path itself, then bubble.
			// bubble counts entries that the first two steps have just added, and it updates the
			// parent entry that bubblePrivilege created.
			bubblePrivilege(templateMap, viewRoleTemplatePrivilege[i], AuthType.view);
			sinkPrivilege(templateMap, viewRoleTemplatePrivilege[i], AuthType.view);
			bubble(templateMap, viewRoleTemplatePrivilege[i], AuthType.view);
		}
		for (int i = 0; i < writeRoleTemplatePrivilege.length; i++) {
			bubblePrivilege(templateMap, writeRoleTemplatePrivilege[i], AuthType.write);
			sinkPrivilege(templateMap, writeRoleTemplatePrivilege[i], AuthType.write);
			bubble(templateMap, writeRoleTemplatePrivilege[i], AuthType.write);
		}
		for (int i = 0; i < designRoleTemplatePrivilege.length; i++) {
			bubblePrivilege(templateMap, designRoleTemplatePrivilege[i], AuthType.design);
			sinkPrivilege(templateMap, designRoleTemplatePrivilege[i], AuthType.design);
			bubble(templateMap, designRoleTemplatePrivilege[i], AuthType.design);
		}
		// The map values become a JSON array under "add". That text is parsed back by
		// string2TemplateSet into the set passed with an empty second set, and the same text is
		// logged.
		JSONObject privilege = JSONObject.create();
 		JSONArray add = JSONArray.create();
 		privilege.put("add", add);
		for (Object key : templateMap.keySet()) {
			RoleTemplatePrivilege templatePrivilege = templateMap.get(key);
			add.put(templatePrivilege.toJSONObject());
		}
		Set privileges = string2TemplateSet(privilege.getString("add"));
		CustomRoleControl.getInstance().updateTemplatePrivileges(roleId, privileges, new HashSet());
		FRLogger.getLogger().info(privilege.getString("add"));
	}

	/**
	 * For a directory, getFileList yields absolute paths that are made relative by switching
	 * backslashes to "/" and cutting out the joined environment path plus "reportlets/". For
	 * example, ".../reportlets/sales/q1.cpt" becomes "sales/q1.cpt", and the directory itself
	 * becomes "sales".
	 */
	private static void sinkPrivilege(Map<String, RoleTemplatePrivilege> templateMap, String templatePath, AuthType type) {
		if (StringUtils.isEmpty(templatePath)){
			return;
		}
		String path = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", templatePath});
		File file = new File(path);
		if (file.isDirectory()){
			List<String> filelist = getFileList(path);
			for (String f : filelist){
				f = f.replace("\\", "/");
				initAndPutPrivilege(templateMap, f.replace(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath().replace("\\", "/"), "reportlets/"}),""), type);
			}
		}
		// The given path is marked last, so it is full even when it is a plain file or does not
		// exist on disk.
		initAndPutPrivilege(templateMap, templatePath, type);
	}

	/**
	 * Any existing entry is reused so that flags from earlier passes survive. Only the flag or
	 * flags for this type are set to 1.
	 */
	private static void initAndPutPrivilege(Map<String, RoleTemplatePrivilege> templateMap, String privilegePath,
			AuthType type) {
		RoleTemplatePrivilege templatePrivilege = templateMap.get(privilegePath) == null ? new RoleTemplatePrivilege() : templateMap.get(privilegePath);
		templatePrivilege.setPath(privilegePath);
		switch (type){
		case view:
			templatePrivilege.setPage(1);
			break;
		case write:
			templatePrivilege.setWrite(1);
			break;
		case design:
			templatePrivilege.setDesign(1);
			templatePrivilege.setWrite(1);
			templatePrivilege.setPage(1);
			break;
		}
		templateMap.put(privilegePath, templatePrivilege);
	}

	/**
	 * Walks up one "/" segment at a time and sets the type's flag to 2 on each ancestor. For
	 * example, "a/b/c.cpt" with view sets page 2 on "a/b" and then on "a". A path with no "/", or
	 * whose parent part is empty such as "/x", stops at once. Unlike the full marking, design sets
	 * only the design flag here.
	 */
	private static void bubblePrivilege(Map<String, RoleTemplatePrivilege> templateMap, String templatePath, AuthType type) {
		if (StringUtils.isEmpty(templatePath) || !templatePath.contains("/")){
			return;
		}
		String path = templatePath.substring(0,templatePath.lastIndexOf("/"));
		if (StringUtils.isEmpty(path)){
			return;
		}
		RoleTemplatePrivilege templatePrivilege = templateMap.get(path) == null ? new RoleTemplatePrivilege() : templateMap.get(path);
		templatePrivilege.setPath(path);
		switch (type){
		case view:
			templatePrivilege.setPage(2);
			break;
		case write:
			templatePrivilege.setWrite(2);
			break;
		case design:
			templatePrivilege.setDesign(2);
			break;
		}
		templateMap.put(path, templatePrivilege);
		if (path.contains("/")){
			bubblePrivilege(templateMap, path,type);
		}
	}
	
	/**
	 * 上一级目录下已登记的条目数达到其文件数时，设置完整权限并继续向上一级处理
	 */
	private static void bubble(Map<String, RoleTemplatePrivilege> templateMap, String templatePath, AuthType type) {
		// Only paths that exist on disk are considered. A top-level path with no "/" returns
		// before any counting, which ends the upward recursion.
		if (StringUtils.isEmpty(templatePath)){
			return;
		}
		String path = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", templatePath});
		File file = new File(path);
		if (!file.exists()){
			return;
		}
		// getFileList counts the parent directory itself plus every file and subdirectory beneath
		// it.
		List<String> filelist = getFileList(file.getParent());
		int sum = 0;
		Set<String> keySet = templateMap.keySet();
		if (!templatePath.contains("/")){
			return;
		}
		boolean parentComplete = false;
		for (String privilegePath : keySet) {
			// Counted keys are the parent itself and anything beneath it. Appending "/" to both
			// sides keeps "ab/x" from counting under "a".
			if (!(privilegePath + "/").startsWith(templatePath.substring(0,templatePath.lastIndexOf("/")) + "/")){
				continue;
			}
			RoleTemplatePrivilege registered = templateMap.get(privilegePath);
			// Both partial (2) and full (1) count, and only 0 is skipped.
			if ((type == AuthType.view ? registered.getPage() : type == AuthType.write ? registered.getWrite() : registered.getDesign()) == 0){
				continue;
			}
			sum++;
			// Stops at the first point where the count equals the disk count. For example, a
			// parent "a" holding x.cpt and y.cpt lists 3 entries, so "a", "a/x.cpt" and "a/y.cpt"
			// all flagged make "a" full.
			if (sum != filelist.size()){
				continue;
			}
			parentComplete = true;
			privilegePath = templatePath.substring(0,templatePath.lastIndexOf("/"));
			switch (type){
			case view:
				templateMap.get(privilegePath).setPage(1);
				break;
			case write:
				templateMap.get(privilegePath).setWrite(1);
				break;
			case design:
				templateMap.get(privilegePath).setDesign(1);
				templateMap.get(privilegePath).setWrite(1);
				templateMap.get(privilegePath).setPage(1);
				break;
			}
			break;
		}
		if (parentComplete){
			bubble(templateMap, templatePath.substring(0, templatePath.lastIndexOf("/")),type);
		}
	}

	/**
	 * Returns strPath itself, then for a directory every file and subdirectory beneath it depth
	 * first, all as absolute paths with "/" separators. An empty string gives an empty list, and a
	 * path that is not a directory gives just that one entry.
	 */
	private static List<String> getFileList(String strPath) {
		List<String> filelist = new ArrayList<String>();
		if (StringUtils.isEmpty(strPath)){
			return filelist;
		}
		filelist.add(new File(strPath).getAbsolutePath().replace("\\", "/"));
        File dir = new File(strPath);
        if (dir.isDirectory()){
        	File[] files = dir.listFiles();
        	// listFiles returns null for an unreadable directory, and such a directory adds no
        	// children.
        	if (null != files && files.length > 0){
        		for (File file : files) {

                    if (file.isDirectory()) {
                        filelist.addAll(getFileList(file.getAbsolutePath()));
                    } else {
                    	filelist.add(file.getAbsolutePath().replace("\\", "/"));
                    }
                }
        	}
        }
        return filelist;
    }
	
	/**
	 * Rebuilds privileges from a JSON array of objects that each carry a path. A missing page,
	 * write or design value defaults to 0.
	 */
	private static Set string2TemplateSet(String str) throws JSONException {
		Set privileges = new HashSet();
		JSONArray jsa = (JSONArray) BaseUtils.jsonDecode(str);
		for (int i = 0, size = jsa.length(); i < size; i++) {
			JSONObject jo = jsa.getJSONObject(i);
			String path = jo.getString("path");
			long page = jo.has("page") ? jo.getLong("page") : 0;
			long write = jo.has("write") ? jo.getLong("write") : 0;
			long design = jo.has("design") ? jo.getLong("design") : 0;
			privileges.add(new RoleTemplatePrivilege(path, page, write, design));
		}
		return privileges;
	}

	public static synchronized void removeAllAuthorityRole() throws Exception{
		CustomRoleControl.getInstance().removeAllTemplatePrivileges();
	}

	public static synchronized void removeAuthorityRole(String roleName) throws Exception{
		// An unknown role name is ignored silently.
		CustomRole custom = getCustomRole(roleName);
		if(custom == null){
			return;
		}
		CustomRoleControl.getInstance().removeTemplatePrivileges(custom.getId());
	}

	public static synchronized boolean changeAuthorityRoleName(String oldRoleName, String newRoleName) throws Exception{
		// Returns false for an unknown old name, otherwise the result of the rename in
		// CustomRoleControl.
		CustomRole custom = getCustomRole(oldRoleName);
		if(custom == null){
			return false;
		}
		return CustomRoleControl.getInstance().updateCustomRoleName(custom.getId(),newRoleName);
	}

	public static synchronized List<RoleTemplatePrivilege> getAuthorityAllocation(String roleName) throws Exception{
		// Returns null, not an empty list, when no role has this name.
		CustomRole custom = getCustomRole(roleName);
		if(custom == null){
			return null;
		}
		return CustomRoleControl.getInstance().getAllTemplatePrivileges(custom.getId());
	}

	public static synchronized void clearAuthorityAllocation() throws Exception{
	}
	
	private static CustomRole getCustomRole(String roleName) throws Exception{
		// Linear search in which the first name match wins, so duplicate names resolve to
		// whichever role getAllCustomRole lists first.
		List<CustomRole> customRoles = CustomRoleControl.getInstance().getAllCustomRole();
		for(CustomRole c : customRoles){
			if(ComparatorUtils.equals(c.getRolename(),roleName)){
				return c;
			}
		}
		return null;
	}

}
