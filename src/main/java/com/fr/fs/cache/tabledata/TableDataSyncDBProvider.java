/*
 * Declares the lookups and updates on the synced user, department, post, role and privilege data
 * that TableDataUser also reaches through the same-named methods of TableDataSyncDB. Each kind of
 * privilege comes as a find method per role kind and an update method taking one list to add and
 * one to remove. The SRole methods take or return CustomRole and the JRole methods CompanyRole, as
 * their signatures show, while the CompanyRole and CustomRole spellings name the same two kinds.
 * Many methods declare CloneNotSupportedException, which callers must handle.
 */
package com.fr.fs.cache.tabledata;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 表数据同步缓存的访问接口: 集群成员通过它访问主机上的缓存
 */
public interface TableDataSyncDBProvider {

    /**
     * Declares the broad Exception, so callers must handle any checked failure.
     */
    void reinit() throws Exception;

    CustomRole findSRoleBySRoleName(String roleName) throws CloneNotSupportedException;

    CustomRole findSRoleBySRoleID(long id) throws CloneNotSupportedException;

    /**
     * Returns RelationObject entries, not CustomRole objects, unlike the two lookups above.
     */
    Set<RelationObject> findSRoleByUserName(String userName) throws CloneNotSupportedException;

    User findUserByUserId(long uId);

    List<User> findAllUser();

    User findUserByUserName(String userName);

    User findUserByMobile(String mobile);

    /**
     * The Iterator is raw, so callers must cast each element themselves.
     */
    Iterator findJobsByUserId(long userId);

    String findPostNameById(long postId);

    /**
     * Takes the department as an object but the post by name, and yields plain Long values.
     */
    Set<Long> findUserSetByDpAndPost(Department department, String postName) throws CloneNotSupportedException;

    /**
     * The two-argument forms of addSRole and removeSRole take a user name as well as the role; the
     * one-argument forms take the role alone.
     */
    boolean addSRole(String userName, CustomRole role);

    boolean addSRole(CustomRole sRole);

    boolean updateSRole(CustomRole sRole);

    boolean resetSortIndex();

    boolean removeSRole(String userName, CustomRole role);

    boolean removeSRole(CustomRole sRole);

    boolean updateSRoleName(long id, String nameNew) throws CloneNotSupportedException;

    /**
     * Elements are typed only as Object.
     */
    List<Object> findAllSRole() throws CloneNotSupportedException;

    /**
     * The flag picks between the two role kinds, since one id alone does not say which kind is
     * meant.
     */
    Set<RelationObject> findUserSetBySRoleId(long sRoleId, boolean isCompanyRole) throws CloneNotSupportedException;

    void addUsersToSRole(CustomRole sRole, Set<User> users);

    void removeUsersFromSRole(Set<User> users, CustomRole sRole);

    /**
     * Unlike the overload above, this form names no role.
     */
    void removeUsersFromSRole(Set<User> users);

    Post findPostById(long postId);

    List<Post> findAllPost();

    Post findPostByPostName(String postName);

    Department findDepartmentByID(long id);

    /**
     * Like findDepartmentByDPNameAndPid, which TableDataUser.addJob calls with a name and a parent
     * id, this lookup declares CloneNotSupportedException.
     */
    List<Department> findAllDepartment() throws CloneNotSupportedException;

    Department findDepartmentByDPNameAndPid(String name, long pid) throws CloneNotSupportedException;

    void saveFavoriteNode(FavoriteNode favoriteNode);

    FavoriteNode findFavoriteById(long favoriteId);

    void deleteFavoriteNode(FavoriteNode favoriteNode);

    List<FavoriteNode> findFavoriteNodes(long userId);

    /**
     * Deletes by owner, an int type and an entry id instead of by node object.
     */
    void deleteFavoriteNode(long userId, int type, long entryid);

    CompanyRole findJRoleByCompanyRoleID(long roleId);

    List<CompanyRole> findAllJRole();

    void saveJRole(CompanyRole jrole);

    List<CompanyRole> findJRoleByPost(Post post);

    List<CompanyRole> findJRoleByDepartment(Long departmentId);

    /**
     * Takes departments as a Long[] array, the same form DepartmentControl.getDepartmentIDPath
     * returns.
     */
    List<CompanyRole> findJRoleByPostAndDepartment(Long postId, Long[] deps);

    Set<RoleTemplatePrivilege> findTemplatePrivilegeByCompanyRoleId(long roleID);

    Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleId(long roleID);

    /**
     * Each privilege kind below comes in up to three lookups: by company role id, by custom role
     * id and by custom role name.
     */
    Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleName(String roleName);

    Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCompanyRoleId(long roleId);

    Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleId(long roleId);

    Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleName(String roleName);

    Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCompanyRoleId(long roleID);

    Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleId(long roleID);

    Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleName(String roleName);

    Set<RoleEntryPrivilege> findEntryPrivilegesByJRoleId(long roleId);

    Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleId(long roleId);

    Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleName(String roleName);

    Set<RoleESPrivilege> findESPrivilegesByJRoleId(long roleId);

    Set<RoleESPrivilege> findESPrivilegesBySRoleId(long roleId);

    Set<RoleModulePrivilege> findModulePrivilegesByJRoleId(long roleId) throws CloneNotSupportedException;

    Set<RoleModulePrivilege> findModulePrivilegesBySRoleId(long roleId) throws CloneNotSupportedException;

    Set<RoleModulePrivilege> findModulePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException;

    Set<RoleHomePagePrivilege> findHomePagePrivilegesByJRoleId(long roleId) throws CloneNotSupportedException;

    Set<RoleHomePagePrivilege> findHomePagePrivilegesBySRoleId(long roleId) throws CloneNotSupportedException;

    Set<RoleHomePagePrivilege> findHomePagePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException;

    /**
     * The plate name narrows the result to one plate's privileges, returned as RelationObject
     * entries.
     */
    Set<RelationObject> findPrivilegesByCompanyRoleIDWithPlateName(long roleId, String plateName) throws CloneNotSupportedException;

    Set<RelationObject> findPrivilegesByCustomRoleIDWithPlateName(long roleId, String plateName) throws CloneNotSupportedException;

    /**
     * Each update below takes the entries to add and the entries to remove as two separate lists.
     */
    boolean updateSRoleTemplatePrivileges(String roleName, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList) throws CloneNotSupportedException;

    boolean updateJRoleTemplatePrivileges(long roleId, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList);

    /**
     * These removals take no lists and clear a whole role kind at once.
     */
    boolean removeAllJRoleTemplatePrivileges();

    boolean removeAllSRoleTemplatePrivileges();

    boolean removeSRoleTemplatePrivileges(long sRoleId);

    /**
     * Takes a company role id despite the parameter name sRoleId.
     */
    boolean removeJRoleTemplatePrivileges(long sRoleId);

    boolean updateSRoleTemplatePrivileges(long sRoleId, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList) throws CloneNotSupportedException;

    /**
     * Data connection privileges are passed as name strings, not privilege objects.
     */
    boolean updateJRoleDataConnectionPrivileges(long jRoleId, List<String> privilegeNameList, List<String> removePrivilegeNameList);

    boolean updateSRoleDataConnectionPrivileges(long sRoleId, List<String> privilegeNameList, List<String> removePrivilegeNameList) throws CloneNotSupportedException;

    boolean updateSRoleDataConnectionPrivileges(String nameSRole, List<String> privilegeNameList, List<String> removePrivilegeNameList) throws CloneNotSupportedException;

    /**
     * Entry and ES privileges are passed as EntryTypeAndID values.
     */
    boolean updateSRoleEntryPrivileges(long sRoleId, List<EntryTypeAndID> addPrivilegeList, List<EntryTypeAndID> removePrivilegeList) throws CloneNotSupportedException;

    boolean updateJRoleEntryPrivileges(long jRoleId, List<EntryTypeAndID> addPrivilegeList, List<EntryTypeAndID> removePrivilegeList);

    boolean updateSRoleEntryPrivileges(String nameSRole, List<EntryTypeAndID> addPrivilegeList, List<EntryTypeAndID> removePrivilegeList) throws CloneNotSupportedException;

    boolean updateJRoleESPrivileges(long jRoleId, List<EntryTypeAndID> addPrivilegeList, List<EntryTypeAndID> removePrivilegeList);

    boolean updateSRoleESPrivileges(long sRoleId, List<EntryTypeAndID> addPrivilegeList, List<EntryTypeAndID> removePrivilegeList) throws CloneNotSupportedException;

    boolean updateCompanyRoleDepAndCRolePrivileges(long id, List<String> addDepOrCRole, List<String> removeDepOrCRole);

    boolean updateCustomRoleDepAndCRolePrivileges(long id, List<String> addDepOrCRole, List<String> removeDepOrCRole) throws CloneNotSupportedException;

    /**
     * Unlike the id form, this overload declares the broad Exception.
     */
    boolean updateCustomRoleDepAndCRolePrivileges(String roleName, List<String> addDepOrCRole, List<String> removeDepOrCRole) throws Exception;

    boolean updateJRoleModulePrivileges(long id, List<RoleModulePrivilege> addList, List<RoleModulePrivilege> removeList);

    boolean updateSRoleModulePrivileges(long sRoleId, List<RoleModulePrivilege> addList, List<RoleModulePrivilege> removeList) throws CloneNotSupportedException;

    boolean updateSRoleModulePrivileges(String roleName, List<RoleModulePrivilege> addList, List<RoleModulePrivilege> removeList) throws CloneNotSupportedException;

    /**
     * The plate name selects which plate the added and removed entry privileges belong to.
     */
    boolean updateCompanyRolePlatePrivileges(long roleID, List<RoleEntryPrivilege> addList, List<RoleEntryPrivilege> removeList, String plateName);

    boolean updateCustomRolePlatePrivileges(long sRoleId, List<RoleEntryPrivilege> addList, List<RoleEntryPrivilege> removeList, String plateName) throws CloneNotSupportedException;

    boolean updateJRoleHomePagePrivileges(long id, List<RoleHomePagePrivilege> addList, List<RoleHomePagePrivilege> removeList);

    boolean updateSRoleHomePagePrivileges(long sRoleId, List<RoleHomePagePrivilege> addList, List<RoleHomePagePrivilege> removeList) throws CloneNotSupportedException;

    boolean updateSRoleHomePagePrivileges(String roleName, List<RoleHomePagePrivilege> addList, List<RoleHomePagePrivilege> removeList) throws CloneNotSupportedException;

    /**
     * Takes a role id with no flag for its kind, unlike findUserSetBySRoleId.
     */
    boolean isUserInRole(long userId, long roleId);

    boolean updateJRole(long roleId, Department department, Post post);

    void deleteJRole(long roleId);

    void addUser(User user);

    void deleteUser(long userId);

    /**
     * A job pairs one department id with one post id.
     */
    boolean addJob2User(long userId, long departmentId, long postId);

    /**
     * Passes the same fields that TableDataUser holds as separate strings.
     */
    boolean updateTableDataUser(long userId, String userName, String password, String name, String mobile, String email);

    void removeJobFromUser(long userId, RelationObject object);

    /**
     * Takes no arguments and returns nothing.
     */
    void writeTableData();

}
