/*
 * Manages company roles, each pairing a department ID with a post ID, and the privilege sets
 * attached to them. Writes go through the company role DAO, then the decision cache is brought
 * back in line with what was stored. Reads of role lists and privileges go to the cache executor.
 * Writes take the lock object for the role ID around the DAO call, then read the stored privileges
 * back into the cache, rebuilding or clearing the cache when that refresh throws. Two special
 * records, the all-department and all-post ones, are looked up lazily and let a role cover every
 * department or every post; one shared instance comes from getInstance and is dropped on each
 * user-control change.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.event.UserControlChangeListener;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds per-instance state: the lazily resolved special IDs and the lock creator, so callers share
 * them by going through getInstance.
 */
public class CompanyRoleControl {

	/**
	 * Created on the first getInstance call and set back to null by reset, which the listener
	 * below triggers on every user-control change.
	 */
	private static CompanyRoleControl instance = null;

	/**
	 * Supplies the object synchronized on for a given role ID during DAO writes; each getIDLock
	 * call in this class is paired with releaseIDLock in a finally block, so the release runs even
	 * when the DAO throws.
	 */
	private final IDLockCreator jroleDaoIDLockCreator = new IDLockCreator();

	// 查看无选择部门的id
	private long DEPARTMENT_ALL = -5L;

	// 查看无选择岗位的id
	private long POST_ALL = -5L;

	static {
		// Only change reacts, discarding the singleton so the special IDs are resolved afresh on
		// the next getInstance; afterChange is empty.
		FSContext.addUserControlChangeListener(new UserControlChangeListener() {
			public void afterChange(UserDataControl control) {
			}

			public void change(UserDataControl control) {
				CompanyRoleControl.getInstance().reset();
			}
		});
	}

	/**
	 * Synchronized so two threads racing on first use cannot each create an instance.
	 */
	public static synchronized CompanyRoleControl getInstance() {
		if (instance == null) {
			instance = new CompanyRoleControl();
		}
		return instance;
	}

	/**
	 * The field doubles as a state code: -5 to -2 mean not yet resolved with attempts left, -1
	 * means resolution failed for good, and a non-negative value is the resolved department ID.
	 * Each failed lookup adds one and throws, so from -5 the DAO is asked at most four times (at
	 * -5, -4, -3, -2); after the fourth failure the value sits at -1 and every later call throws
	 * at once without a query.
	 */
	public long getDepartmentAllID() {
		if (DEPARTMENT_ALL == -1l) {
			throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
		} else if (DEPARTMENT_ALL >= 0) {
			return DEPARTMENT_ALL;
		} else {
			// Only one thread queries the DAO at a time; the inner test repeats the range check
			// because another thread may have resolved or advanced the value while this one
			// waited.
			synchronized (FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME) {
				if (DEPARTMENT_ALL < -1) {
					try {
						Department d = 
							FSConfig.getProviderInstance().getControl()
							.getDepartmentDAO()
							.findByNameAndPid(
									FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME,
									DepartmentControl.DEPARTMENT_ALL_PID);
						// Starts at -1 so a missing row and a row with a negative ID both count as
						// not found.
						long departmentAllID = -1;
						if (d != null) {
							departmentAllID = d.getId();
						}
						if (departmentAllID < 0) {
							FRContext
									.getLogger()
									.error(
											"Can not find no-check-department!");
						} else {
							DEPARTMENT_ALL = departmentAllID;
						}
					} catch (Exception e) {
						// DAO exceptions are logged and swallowed here; the caller instead sees
						// the RuntimeException thrown by the counter step below.
						FRContext.getLogger().error(e.getMessage(), e);
					}
					// Reached both when the record is absent and when the query threw; the
					// increment moves one step toward the terminal -1.
					if(DEPARTMENT_ALL < 0) {
						DEPARTMENT_ALL += 1;
						throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
					}
				}
				return DEPARTMENT_ALL;
			}
		}
	}

	/**
	 * Same state code as getDepartmentAllID: -5 to -2 allow another lookup, -1 is final failure
	 * and throws immediately, a non-negative value is the resolved post ID. The post is matched by
	 * name alone, while the department lookup also requires the parent ID
	 * DepartmentControl.DEPARTMENT_ALL_PID.
	 */
	public long getPostAllID() {
		if (POST_ALL == -1l) {
			throw new RuntimeException("[POST_ALL] inited failed!");
		} else if (POST_ALL >= 0) {
			return POST_ALL;
		} else {
			synchronized (FSConstants.COMPANYROLE.POST_ALL_NAME) {
				if (POST_ALL < -1) {
					try {
						Post p = FSConfig.getProviderInstance().getControl()
								.getPostDAO()
								.findByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME);
						long postAllID = -1;
						if (p != null) {
							postAllID = p.getId();
						}
						if (postAllID < 0) {
							FRContext.getLogger().error("Can not find no-check-post!");
						} else {
							POST_ALL = postAllID;
						}
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
					// After four failed lookups starting from -5 this leaves -1, and every later
					// call throws from the first branch.
					if(POST_ALL < 0) {
						POST_ALL += 1;
						throw new RuntimeException("[POST_ALL] inited failed!");
					}
				}
				return POST_ALL;
			}
		}
	}
	/**
	 * 获取所有企业角色
	 * 
	 * @throws Exception
	 */
	public List<CompanyRole> getAllCompanyRole() throws Exception {
		// Served from the decision cache rather than from the DAO.
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllCompanyRole();
	}
	/**
	 * 获取所有角色
	 * 
	 * @throws Exception
	 */
	public List<CustomRole> getAllCustomRole() throws Exception {
		return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().getAllCustomRole();
	}

	/**
	 * 获取所有岗位的权限控制的名称
	 * @throws Exception
	 */
	public String[] getAllCompanyRole4Designer() throws Exception {
		// Company roles are added first and custom roles after them, so the output keeps that
		// order; the raw list lets both types share one loop, told apart with instanceof.
		List roles = new ArrayList(128);
		roles.addAll(getAllCompanyRole());
		roles.addAll(getAllCustomRole());
		int len = roles.size();
		String[] destArray = new String[len];
		Object obj;
		for (int i = 0; i < len; i++) {
			obj = roles.get(i);
			if(obj instanceof CompanyRole) {
				CompanyRole jRole = (CompanyRole)obj;
				// 查询部门
				String departmentName = DepartmentControl.getInstance().getDepartmentShowName(jRole.getDepartmentId(), ",");

				// 查询岗位
				String postName = PostControl.getInstance().getPostName(jRole.getPostId());

				// The two names are joined with no separator: a department show name "A,B" and a
				// post name "C" give "A,BC", and a null part becomes the text null under Java
				// string concatenation.
				destArray[i] = departmentName + postName;
			} else {
				destArray[i] =  ((CustomRole)obj).getRolename();
			}
		}
		return destArray;
	}


	/**
	 * @throws Exception
	 * 返回所有企业角色，包括分管部门和任职岗位都是全部的
	 */
	public JSONArray getAllCompanyRoleInfoWithDepAll() throws Exception {
		// Unlike getAllCompanyRoleInfo, roles pointing at the all-department or all-post record
		// are kept; only roles whose department or post name resolves to null are dropped.
		JSONArray companyRoles = new JSONArray();
		List<CompanyRole> listJRole = this.getAllCompanyRole();
		if (listJRole != null) {
			int size = listJRole.size();
			for (int i = 0; i < size; i++) {
				CompanyRole jRole = listJRole.get(i);
				JSONObject jo = jRole.createJSONConfig();

				// 查询部门
				String departmentName = DepartmentControl.getInstance().getDepartmentShowName(jRole.getDepartmentId(), ",");

				// 查询岗位
				String postName = PostControl.getInstance().getPostName(jRole.getPostId());

				// A role is left out, rather than shown with a blank name, when either lookup
				// yields null.
				if (departmentName == null || postName == null) {
					continue;
				}
				jo.put("departmentname", departmentName);
				jo.put("postname", postName);
				companyRoles.put(jo);
			}
		}
		return companyRoles;
	}

	/**
	 * @throws Exception
	 * 返回所有企业角色，不包括分管部门或任职岗位为全部的
	 */
	public JSONArray getAllCompanyRoleInfo() throws Exception {
		// Drops roles using the all-department or all-post record before resolving names.
		// getDepartmentAllID and getPostAllID run for every role, so an unresolved special ID
		// makes the whole call throw rather than return a partial array.
		JSONArray companyRoles = new JSONArray();
		List<CompanyRole> listJRole = this.getAllCompanyRole();
		if (listJRole != null) {
			int size = listJRole.size();
			for (int i = 0; i < size; i++) {
				CompanyRole jRole = listJRole.get(i);
				if (jRole.getDepartmentId() == getInstance().getDepartmentAllID()
						|| jRole.getPostId() == getInstance().getPostAllID()) {
					continue;
				}
				JSONObject jo = jRole.createJSONConfig();

				// 查询部门
				String departmentName = DepartmentControl.getInstance().getDepartmentShowName(jRole.getDepartmentId(),",");

				// 查询岗位
				String postName = PostControl.getInstance().getPostName(jRole.getPostId());

				if (departmentName == null || postName == null) {
					continue;
				}
				jo.put("departmentname", departmentName);
				jo.put("postname", postName);
				companyRoles.put(jo);
			}
		}
		return companyRoles;
	}

	/**
	 * 所有岗位为一个jrole 根据部门ID 获得该角色
	 * 
	 * @param departmentID
	 * @return
	 * @throws Exception
	 */
	public JSONObject getAllPostitonRoleInfoByDepartment(long departmentID) throws Exception {
		// Gives the role pairing the given department with the all-post record, creating and
		// saving it when none exists.
		return getOrCreateAllRole(departmentID, getPostAllID()).createJSONConfig();
	}

	/**
	 * 所有部门为一个jrole 根据岗位ID 获得该角色
	 * 
	 * @param positionID
	 * @return
	 * @throws Exception
	 */
	public JSONObject getAllDepartmentRoleInfoByPosition(long positionID) throws Exception {
		// Mirror of the method above: the given post paired with the all-department record.
		return getOrCreateAllRole(getDepartmentAllID(), positionID).createJSONConfig();
	}
	
	/**
	 * 寻找或创建所有角色
	 * 
	 * @param departmentID
	 * @param positionID
	 * @return
	 * @throws Exception
	 */
	public CompanyRole getOrCreateAllRole(long departmentID, long positionID) throws Exception {
		// getJRole may return several candidates, including roles for parent departments or for
		// the special records, so the loop keeps only the one whose department and post both equal
		// the arguments.
		List<CompanyRole> tempJRoles = getJRole(departmentID, positionID);
		CompanyRole role = null;
		for (CompanyRole r : tempJRoles) {
			if (r.getDepartmentId() == departmentID && r.getPostId() == positionID) {
				role = r;
				break;
			}
		}
		
		// Creation is limited to pairs involving a special ID; for two ordinary IDs with no exact
		// match, null is returned and nothing is saved. The CompanyRole constructor is given the
		// post ID before the department ID.
		if (role == null) {
			if (departmentID == getDepartmentAllID() || positionID == getPostAllID()) {
				role = new CompanyRole(positionID, departmentID,"");
				// 立即保存
				addCompanyRole(role);
			}
		}
		
		return role;
	}

	/**
	 * @declare 通过部门号和岗位号去获得与之匹配的角色，但目前其中的部门/岗位参数可添**
	 * @param departmentID
	 * @param positionID
	 * @return
	 * @throws Exception
	 */
	public List<CompanyRole> getJRole(long departmentID, long positionID) throws Exception {
		// Three cases: two ordinary non-negative IDs, a pair where either side is a special ID,
		// and anything else, which returns null. The first case merges two DAO queries into one
		// list.
		if (positionID >= 0
				&& positionID != getPostAllID()
				&& departmentID >= 0
				&& departmentID != getDepartmentAllID()) {
			// 岗位号和部门号都不等于空的情况，获得完全匹配此部门、岗位条件的角色。
			// 还应查找 非无限制与无限制的情况的匹配
			// 俩类： 部门为所有或多个， 岗位为所有或多个
			// 可以支持特定岗位与所有部门的匹配
			List<CompanyRole> returnList = new ArrayList();
			// 逻辑为： 获取其最小部门树的所有id（自身 + 父级），然后组合而成卡片部门，
			// 查询其岗位为特定岗位，部门为卡片部门，与部门为全部，岗位为全部 的二类情况
			Long[] departmentPathIds = DepartmentControl.getInstance()
					.getDepartmentIDPath(departmentID);
			// 考虑到custom中没有
			Long[] departments = null;
			// With no department path the array still gets one slot, filled with the
			// all-department ID below, so the second query then matches only all-post roles on the
			// all-department record.
			if (departmentPathIds == null) {
				departments = new Long[1];
			} else {
				// One extra slot is kept at the end for the all-department ID; with path [1, 3, 7]
				// and all-department ID D, departments becomes [1, 3, 7, D].
				departments = new Long[departmentPathIds.length + 1];
				for (int i = 0; i < departmentPathIds.length; i++) {
					departments[i] = departmentPathIds[i];
				}
			}
			// 且部门为ALL的情况也加入
			departments[departments.length - 1] = new Long(
					getDepartmentAllID());
			List<CompanyRole> postRoles;
			// 情况一：
			Long[] ownAndAllDepartments = new Long[2];
			// First query: roles with exactly this post in this department or in the
			// all-department record; for department 7, post 4 and all-department D it asks for
			// post 4 in [7, D].
			ownAndAllDepartments[0] = departmentID;
			ownAndAllDepartments[1] = new Long(getDepartmentAllID());
			postRoles = FSConfig.getProviderInstance().getControl()
					.getCompanyRoleDAO().findByPostAndDepartment(
							new Long(positionID), ownAndAllDepartments);
			if (postRoles != null) {
				returnList.addAll(postRoles);
			}
			// 情况二：
			List<CompanyRole> allPostRoles = FSConfig.getProviderInstance().getControl()
			.getCompanyRoleDAO().findByPostAndDepartment(
					new Long(getPostAllID()),
					departments);
			// The second query asked for all-post roles in any department of the path plus D, for
			// example post P in [1, 3, 7, D]. The two result sets cannot overlap because
			// positionID differs from the all-post ID.
			if (allPostRoles != null) {
				returnList.addAll(allPostRoles);
			}
			// Unsorted: roles from the first query come before those from the second.
			return returnList;
		} else if (positionID == getInstance().getPostAllID()
				|| departmentID == getInstance().getDepartmentAllID()) {
			// 部门号或岗位号中有空的情况，获得空匹配到的部门、岗位角色(目前为了防止错误以及简便实现，此空为单个的，不能传Array[]).
			Long[] departments = {departmentID};
			// Only the exact pair is queried, with a one-element department array; no parent
			// departments are added in this case.
			return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
					.findByPostAndDepartment(positionID, departments);
		}
		// Reached for negative IDs that are not the special ones, so callers can receive null as
		// well as an empty list.
		return null;
	}

	/**
	 * 通过角色号获得角色
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public CompanyRole getJRole(long id) throws Exception {
		// Negative IDs count as absent and never reach the DAO.
		if (id < 0) {
			return null;
		}
		return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
				.findByID(id);
	}

	/**
	 * 通过报表平台名字添加 角色并赋予权限
	 * @param companyRole
	 *          角色
	 * @param privileges
	 *          角色权限
	 * @param plateName
	 *          平台名字
	 * @return 角色的id
	 * @throws Exception
	 */
	public long addCompanyRole4WithPlateName(CompanyRole companyRole, Set privileges, String plateName)
			throws Exception {
		// An ID of zero or below is taken as an unsaved role and inserted first; a failed insert
		// returns -1 before any privilege is written.
		if (companyRole.getId() <= 0) {
			if (!this.addCompanyRole(companyRole)) {
				return -1;
			}
		}
		if (null != privileges) {
			// toArray into a RoleEntryPrivilege array requires every element of the raw set to be
			// a RoleEntryPrivilege; any other element type makes Java throw ArrayStoreException.
			List list = Arrays.asList(privileges.toArray(new RoleEntryPrivilege[privileges
					.size()]));
			// null is passed as the removal list, so this call only adds privileges for the named
			// plate.
			FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
					.updatePlatePrivileges(companyRole.getId(), list, null, plateName);

			// 刷新
			try {
				// The cache is refreshed from what the DAO now returns for this role and plate,
				// not from the passed set; if that throws, the whole company role cache is rebuilt
				// instead.
				DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().refreshPrivilegesWithPlateName(companyRole.getId(),
						FSConfig.getProviderInstance().getControl()
								.getCompanyRoleDAO().getPrivilegesWithPlateName(
												companyRole.getId(), plateName), plateName);
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
				DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
			}
		}
		return companyRole.getId();
	}

	/**
	 * 添加角色并赋予权限
	 * 
	 * @param companyRole
	 *          角色
	 * @param modulePrivileges
	 *          角色权限
	 * @param entryPrivileges
	 *          实例权限
	 * @return 角色的id
	 * @throws Exception
	 */
	public long addCompanyRole(CompanyRole companyRole,
			Set<RoleModulePrivilege> modulePrivileges,
			Set<EntryTypeAndID> entryPrivileges,
			Set<String> depAndCRolePrivileges) throws Exception {

		// Forcing -1 means this overload always inserts a new role, even when the object already
		// carried an ID.
		companyRole.setId(-1);

		// 保存角色
		if (addCompanyRole(companyRole)) {
			// Each privilege kind is optional: a null set skips its DAO write and cache refresh,
			// while an empty set still triggers both.
			if (null != modulePrivileges) {
				List<RoleModulePrivilege> list = Arrays.asList(modulePrivileges
						.toArray(new RoleModulePrivilege[modulePrivileges.size()]));

				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
						.updateModulePrivileges(companyRole.getId(), list, null);

				// 刷新
				try {
					// Module privileges are read back from the DAO so the cache mirrors stored
					// state; on failure the full company role cache is rebuilt and the method goes
					// on to the next kind.
					DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().refreshModulePrivileges(companyRole.getId(),
									FSConfig.getProviderInstance().getControl()
											.getCompanyRoleDAO()
											.getModulePrivileges(companyRole.getId()));
				} catch (Exception ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
					DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
				}
			}
			if (null != entryPrivileges) {
				List<EntryTypeAndID> list = Arrays.asList(entryPrivileges
						.toArray(new EntryTypeAndID[entryPrivileges.size()]));

				FSConfig.getProviderInstance().getControl()
						.getCompanyRoleDAO().updateEntryPrivileges(companyRole.getId(), list,
								null);

				// 刷新
				try {
					// Same write-then-read-back pattern as for module privileges, applied to entry
					// privileges.
					DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
							.refreshEntryPrivileges(companyRole.getId(),
									FSConfig.getProviderInstance().getControl()
											.getCompanyRoleDAO()
											.getEntryPrivileges(companyRole.getId()));
				} catch (Exception ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
					DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
				}
			}
			if (null != depAndCRolePrivileges) {
				List<String> list = Arrays.asList(depAndCRolePrivileges
						.toArray(new String[depAndCRolePrivileges.size()]));

				// These links are stored as strings; null is again passed for the removal list, so
				// only additions are written.
				FSConfig.getProviderInstance().getControl()
						.getCompanyRoleDAO().updateDepAndCrolePrivilege(companyRole.getId(),
								list, null);

				// 刷新
				try {
					DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
							.refreshDepAndCrolePrivileges(companyRole.getId(),
									FSConfig.getProviderInstance().getControl()
											.getCompanyRoleDAO()
											.getDepAndCrolePrivileges(companyRole.getId()));
				} catch (Exception ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
					DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
				}
			}
			// The ID assigned by save, returned even when one of the cache refreshes fell back to
			// a rebuild.
			return companyRole.getId();
		}

		return -1;
	}

	/**
	 * 
	 * @param companyRole
	 *          角色
	 * @throws Exception
	 */
	public boolean addCompanyRole(CompanyRole companyRole) throws Exception {
		// A null role is rejected without touching the DAO.
		if (null == companyRole) {
			return false;
		}
		// The ID is cleared before save, and success is then judged only by whether save left a
		// non-negative ID on the object.
		companyRole.setId(-1);
		// 保存角色
		FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().save(companyRole);
		if (companyRole.getId() >= 0) {
			// 刷新
			try {
				// The new role is added to the company role cache and the user cache is told about
				// it. A failure in either step rebuilds only the company role cache, and true is
				// still returned because the row was saved.
				DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().cacheNew(companyRole);
				DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshAfterUpdateJRole(companyRole);
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
				DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
			}
			return true;
		}

		return false;
	}

	/**
	 * 删除角色
	 * 
	 * @param id
	 *          该角色id
	 * @return 是否删除成功。
	 * @throws Exception
	 */
	public boolean deleteCompanyRole(long id) throws Exception {
		// Negative IDs return false without taking a lock.
		boolean result = false;
		if (id < 0) {
			return false;
		}
		// The delete runs while holding the object getIDLock returns for this ID, the same call
		// the update methods use for their writes.
		Object idLock = jroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (idLock) {
				result = FSConfig.getProviderInstance().getControl()
						.getCompanyRoleDAO().deleteByID(id);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}

		// Cache cleanup runs only after a successful delete and outside the lock. A failed removal
		// rebuilds the company role cache without logging; a failed user refresh is logged and
		// empties the user cache.
		if (result) {
			// 清除缓存
			try {
				DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().removeCache(id);
			} catch (Exception ex) {
				DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
			}
			// 刷新用户操作
			try {
				DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshAfterDeleteCompanyRole(id);
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
				DecisionCacheManager.getCacheExecutor().getUserExecutor().clearCache();
			}
		}

		return result;
	}

	/**
	 * Passes a null description on to updateDepartAndPostWithDescription.
	 */
	public boolean updateDepartmentAndPost(long jroleID, long departmentID,
			long postID) throws Exception {
		return updateDepartAndPostWithDescription(jroleID, departmentID, postID, null);
	}

	/**
	 * Returns false for a negative role ID or when the DAO reports no update; the department and
	 * post reach the DAO as new Department and Post objects built from the bare IDs.
	 */
	public boolean updateDepartAndPostWithDescription(long jroleID, long departmentID,
			long postID, String description) throws Exception {
		boolean result = false;
		if (jroleID < 0) {
			return result;
		}
		CompanyRole jRole = null;
		Object idLock = jroleDaoIDLockCreator.getIDLock(jroleID);
		try {
			synchronized (idLock) {
				result = FSConfig.getProviderInstance().getControl()
						.getCompanyRoleDAO().update(jroleID, new Department(departmentID), new Post(postID), description);

				if (result) {
					// The role is re-read inside the lock, so the user cache refresh below works
					// from stored values rather than from the arguments.
					jRole = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByID(jroleID);
				}
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		if (result) {

			// 刷新用户
			try {
				// Only the user cache is refreshed here; if that throws, the error is logged and
				// the user cache is cleared.
				DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshAfterUpdateJRole(jRole);
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
				DecisionCacheManager.getCacheExecutor().getUserExecutor().clearCache();
			}
		}

		return result;
	}

	/**
	 * 实例权限数据
	 * 角色号
	 *
	 */
	public List<EntryTypeAndID> getAllEntryPrivileges(long jroleid) {
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllEntryPrivileges(jroleid);
	}
	/**
	 * 实例权限数据
	 *
	 * @param jroleid
	 * @return
	 */
	public List<JSONObject> getAllEntryPrivilegesJO(long jroleid) {
		// Entries that fail to convert are logged by message only and left out, so the result can
		// be shorter than the entry list.
		List<JSONObject> jsons = new ArrayList<JSONObject>();
		List <EntryTypeAndID> entries = getAllEntryPrivileges(jroleid);
		for (EntryTypeAndID entry : entries) {
			try{
				jsons.add(entry.toJSONObject());
			} catch (JSONException e){
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return jsons;
	}
	
	/**
	 * Explain System 权限数据
	 * 角色号
	 */
	public List<String> getAllESPrivileges(long jroleid) {
		// Returns descriptions taken from the cache rather than privilege objects.
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllESPrivilegeDescriptions(jroleid);
	}

	/**
	 * 模块权限数据
	 * 
	 * @return
	 */
	public List<JSONObject> getAllModulePrivilegesJO(long roleID) {
		// One JSON object per module privilege, in the order of the cached list.
		List<JSONObject> arrayList = new ArrayList<JSONObject>();
		List<RoleModulePrivilege> modulePrivileges = getAllModulePrivileges(roleID);
		for (RoleModulePrivilege modulePrivilege : modulePrivileges) {
			arrayList.add(modulePrivilege.toJSONObject());
		}
		return arrayList;
	}

	/**
	 * 模块权限数据
	 * 
	 * @return
	 */
	public List<RoleModulePrivilege> getAllModulePrivileges(long roleID) {
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllModulePrivileges(roleID);
	}

	/**
	 * 首页权限数据
	 *
	 * @return
	 */
	public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleID) {
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllHomePagePrivileges(roleID);
	}

	/**
	 * 角色间的联系
	 * 
	 * @return
	 */
	public List<String> getAllDepAndCRolePrivileges(long jroleID) {
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllDepAndCRolePrivilegeDescriptions(jroleID);
	}

	/**
	 * 
	 * 数据权限数据
	 * 
	 * @return
	 */
	public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleID) {
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllTemplatePrivileges(roleID);
	}

	/**
	 * 数据连接权限数据
	 * 
	 * @return
	 */
	public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleID) {
		return DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllDataConnectionPrivileges(roleID);
	}

	/**
	 * 角色间联系 - 用于授权过程中导致的角色失去或者新得父子关系
	 * 类型：1 企业角色，2 自定义角色，-1 所有企业角色，-2 所有自定义角色
	 * 
	 * @param jroleID
	 * @throws Exception
	 */
	public JSONArray getAllDepAndCRoleInfo(long jroleID) throws Exception {
		// Expands each link by its type code (1 one company role, 2 one custom role, -1 every
		// company role, -2 every custom role); other codes are ignored. Nothing is deduplicated,
		// so a role listed by ID and also covered by -1 appears twice.
		JSONArray roleInfos = new JSONArray();
		Set<RoleDepAndCRolePrivilege> privileges = DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().getAllDepAndCRolePrivileges(jroleID);
		for (RoleDepAndCRolePrivilege priv : privileges) {
			if (priv.getType() == 1) {
				// The role is fetched through the DAO; company roles whose department or post name
				// is null are skipped, as in the list methods above.
				CompanyRole jrole = getInstance().getJRole(
						priv.getDeporcroleid());
				JSONObject jo = jrole.createJSONConfig();

				// 查询部门
				String departmentName = DepartmentControl.getInstance()
						.getDepartmentShowName(jrole.getDepartmentId(), ",");

				// 查询岗位
				String postName = PostControl.getInstance().getPostName(
						jrole.getPostId());

				if (departmentName == null || postName == null) {
					continue;
				}
				jo.put("departmentname", departmentName);
				jo.put("postname", postName);
				roleInfos.put(jo);
			} else if (priv.getType() == 2) {
				CustomRole cRole = CustomRoleControl.getInstance()
						.getCustomRole(priv.getDeporcroleid());
				roleInfos.put(cRole.createJSONConfig());
			} else if (priv.getType() == -1) {
				// getAllCompanyRoleInfo leaves out roles using the all-department or all-post
				// record, so -1 expands to ordinary roles only.
				JSONArray jroles = getInstance().getAllCompanyRoleInfo();
				int len = jroles.length();
				for (int i = 0; i < len; i++) {
					roleInfos.put(jroles.get(i));
				}
			} else if (priv.getType() == -2) {
				JSONArray croles = CustomRoleControl.getInstance()
						.getAllCustomRoleInfo();
				int len = croles.length();
				for (int i = 0; i < len; i++) {
					roleInfos.put(croles.get(i));
				}
			}
		}
		return roleInfos;
	}

	/**
	 * 模块权限数据
	 * 角色号
	 * 新增权限，删除权限
	 * @throws Exception
	 */
	public void updateModulePrivileges(long roleID, Set<RoleModulePrivilege> add,
			Set<RoleModulePrivilege> remove) throws Exception {
		// Negative IDs are ignored. The sets are copied into lists inside the role lock, with null
		// becoming an empty list, so the DAO always gets two non-null lists.
		if (roleID < 0) {
			return;
		}
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<RoleModulePrivilege> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<RoleModulePrivilege> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(roleID, addRefList,
						removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		// 刷新
		try {
			// The refresh runs after the lock is released and uses the module privileges the DAO
			// now holds; if it throws, the error is logged and the whole company role cache is
			// rebuilt.
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
					.refreshModulePrivileges(roleID,
							FSConfig.getProviderInstance().getControl()
									.getCompanyRoleDAO()
									.getModulePrivileges(roleID));
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}

	}

	/**
	 * 首页权限数据
	 *
	 * 角色号
	 * 新增权限，删除权限
	 * @throws Exception
	 */
	public void updateHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> add, Set<RoleHomePagePrivilege> remove) throws Exception {
		// Same lock, copy and read-back pattern as updateModulePrivileges, applied to home page
		// privileges.
		if (roleID < 0) {
			return;
		}
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<RoleHomePagePrivilege> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<RoleHomePagePrivilege> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateHomePagePrivileges(roleID, addRefList,
						removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		// 刷新
		try {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
					.refreshHomePagePrivileges(roleID,
							FSConfig.getProviderInstance().getControl()
									.getCompanyRoleDAO()
									.getHomePagePrivileges(roleID));
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}

	}

	/**
	 * 数据权限数据
	 * 新增权限，删除权限
	 * @throws Exception
	 */
	public void updateTemplatePrivileges(long roleID,
                                         Set<RoleTemplatePrivilege> add,
                                         Set<RoleTemplatePrivilege> remove) throws Exception {
		// Same lock, copy and read-back pattern, applied to template privileges.
		if (roleID < 0) {
			return;
		}
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<RoleTemplatePrivilege> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<RoleTemplatePrivilege> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
						.updateTemplatePrivileges(roleID, addRefList, removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		// 刷新
		try {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
					.refreshTemplatePrivileges(roleID,
							FSConfig.getProviderInstance().getControl()
									.getCompanyRoleDAO()
									.getTemplatePrivileges(roleID));
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}

	}

	/**
	 * 删除所有数据权限列表
	 */
	public void removeAllTemplatePrivileges() throws Exception {
		// Writes only through the DAO, with no role lock and no cache refresh or rebuild in this
		// method.
		FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
				.removeAllTemplatePrivileges();
	}

	/**
	 * 删除数据权限列表中指定角色的数据权限
	 */
	public void removeTemplatePrivileges(long roleID) throws Exception {
		// As above for one role, and the ID is passed to the DAO without a range check.
		FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
				.removeTemplatePrivileges(roleID);
	}

	/**
	 * 实例权限数据
	 * 角色号
	 * 新增权限，删除权限
	 *
	 */
	public void updateEntryPrivileges(long roleID,
                                      Set<EntryTypeAndID> add,
                                      Set<EntryTypeAndID> remove) throws Exception {
		// Same lock, copy and read-back pattern, applied to entry privileges.
		if (roleID < 0) {
			return;
		}
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<EntryTypeAndID> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<EntryTypeAndID> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
						.updateEntryPrivileges(roleID, addRefList, removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		// 刷新
		try {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
					.refreshEntryPrivileges(roleID,
							FSConfig.getProviderInstance().getControl()
									.getCompanyRoleDAO()
									.getEntryPrivileges(roleID));
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}
	}

	/**
	 * 角色间的联系
	 * 
	 * @param add
	 * @param remove
	 * @throws Exception
	 */
	public void updateDepAndCRolePrivileges(long roleID, Set<String> add,
			Set<String> remove) throws Exception {
		// Same pattern as updateModulePrivileges, except that a failed cache refresh rebuilds the
		// cache without logging the exception.
		if (roleID < 0) {
			return;
		}
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<String> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<String> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
						.updateDepAndCrolePrivilege(roleID, addRefList, removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		// 刷新
		try {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
					.refreshDepAndCrolePrivileges(roleID,
							FSConfig.getProviderInstance().getControl()
									.getCompanyRoleDAO()
									.getDepAndCrolePrivileges(roleID));
		} catch (Exception ex) {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}
	}

	/**
	 * 数据连接权限数据
	 * 
	 * @param add
	 * @param remove
	 * @throws Exception
	 */
	public void updateDataConnectionPrivileges(long roleID, Set<String> add, Set<String> remove) throws Exception {
		// Same as updateDepAndCRolePrivileges, for data connection names.
		if (roleID < 0) {
			return;
		}
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<String> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<String> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO()
						.updateDataConnectionPrivileges(roleID, addRefList, removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor()
					.refreshDataConnectionPrivileges(roleID,
							FSConfig.getProviderInstance().getControl()
									.getCompanyRoleDAO()
									.getDataConnectionPrivileges(roleID));
		} catch (Exception ex) {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}
	}
	
	/**
	 * Explain System 权限修改
	 */
	public void updateESPrivileges(long roleID, Set<EntryTypeAndID> add,
			Set<EntryTypeAndID> remove) throws Exception {
		// Takes the role lock without first checking for a negative ID; the rest follows the same
		// copy, write and unlogged read-back refresh.
		Object idLock = jroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (idLock) {
				List<EntryTypeAndID> addRefList = new ArrayList();
				if (add != null) {
					addRefList.addAll(add);
				}
				List<EntryTypeAndID> removeRefList = new ArrayList();
				if (remove != null) {
					removeRefList.addAll(remove);
				}
				FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateESPrivileges(
						roleID, addRefList, removeRefList);
			}
		} finally {
			jroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().refreshESPrivileges(roleID,
							FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getESPrivileges(roleID));
		} catch (Exception ex) {
			DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().rebuildCache();
		}
	}

	/**
	 * 
	 * @param jroleid
	 *          该角色id
	 * @return 所有在该角色的用户id
	 * @throws Exception
	 */
	public Set getUsersID(long jroleid) throws Exception {
		// 控制类型 1：按部门岗位控制
		if (FSConfig.getProviderInstance().getControl().getControlType() == 1) {
			// Under control type 1, membership comes from the role's department and post pair, so
			// the role must exist and a missing one gives an empty set; any other control type
			// asks UserControl for the users linked to the role ID.
			CompanyRole jRole = getJRole(jroleid);
			if (jRole == null) {
				return new HashSet();
			}
			return UserControl.getInstance().getDepartPostUsers(
					jRole.getDepartmentId(), jRole.getPostId());
		} else {
			return UserControl.getInstance().getUsersByJRoleID(jroleid);
		}
	}
	
	/**
	 * Resolves each role ID linked to the user and drops IDs with no stored role; a null ID set
	 * gives an empty result.
	 */
	public Set<CompanyRole> getCompanyRoleSet(long userID) throws Exception {
		Set<CompanyRole> roleSet = new HashSet<CompanyRole>();
		Set<Long> roleIDSet = UserControl.getInstance().getAllCompanyRoleIDs(userID);
		if (roleIDSet != null) {
			for (long roleID : roleIDSet) {
				CompanyRole role = getInstance().getJRole(roleID);
				if (role != null) {
					roleSet.add(role);
				}

			}
		}
		return roleSet;
	}

	/**
	 * Only clears the static reference: objects already obtained keep their resolved IDs, while
	 * the next getInstance builds a new instance whose special IDs start again at -5.
	 */
	public void reset() {
		instance = null;
	}
}
