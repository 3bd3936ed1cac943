/*
 * Declares, for each persisted entity, the table name and the field-to-column mapping that the DAO
 * layer uses to store it. Each mapping is a static ObjectTableMapper held in its own nested class.
 * A mapper pairs an entity class with a TableName and an ordered array of column mappers: primary
 * key first, then plain columns, foreign keys and relation mappers. Most mappers also take groups
 * of column names, and some take a data init job. Holders share string constants and relation
 * mappers, so one renamed value can change several tables, and each holder's values are built when
 * that nested class is first initialized.
 */
package com.fr.fs.base.entity;

import java.sql.Types;

import com.fr.data.core.db.TableName;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.MToMToMRelationFCMapper;
import com.fr.data.dao.MToOForeignFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.FSHelper;
import com.fr.fs.datainit.CompanyRoleDataInitJob;
import com.fr.fs.datainit.PlatformManageModuleDataInitJob;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.ShowType;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.web.platform.TransmitParameters;

/**
 * Only a namespace of nested holder classes, one per entity or per group of shared names, each
 * exposing public static final values for other code to read.
 */
public class EntityDAOConstants {
	
	/**
	 * Mapping for ReportProcessEntry rows in FR_RPPE, plus the cover-id name and SQL type that the
	 * URL, reportlet and folder mappings reuse.
	 */
	public static class REPORTPROCESSENTRY{
		public static final String TABLE_NAME = "FR_RPPE";
		/**
		 * Used as both the field name and the column name for the cover id, here and in URLENTRY,
		 * REPORTLETENTRY and FOLDERENTRY, so changing it renames that column in all four tables at
		 * once.
		 */
		public static final String COVERID = "mobileCoverId";
		public static final int COVERIDTYPE = Types.VARCHAR;
		/**
		 * The first string of each column mapper is the entity field and the third, when given, is
		 * the column, so field parentId is stored in column parent and displayName in column name;
		 * renaming a field must leave the column string alone or existing rows no longer map.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportProcessEntry.class, new TableName(
				REPORTPROCESSENTRY.TABLE_NAME, "ReportProcessEntry"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
				
				new CommonFieldColumnMapper("parentId", Types.INTEGER,
						"parent", new ColumnSize(10), false),
				new CommonFieldColumnMapper("processType", Types.INTEGER,
						"processType", new ColumnSize(4), false),
				new CommonFieldColumnMapper("displayName", Types.VARCHAR,
						"name", new ColumnSize(255),false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						"description", new ColumnSize(255),true),
				// sortIndex
				new CommonFieldColumnMapper("sortindex", Types.BIGINT,
						"sortindex", new ColumnSize(10),true),
				//mobileCoverId
				new CommonFieldColumnMapper(COVERID, COVERIDTYPE,
						COVERID, new ColumnSize(50),true)}, 0);
	}
	
	/**
	 * Mapping for URLEntry rows in FR_URLENTRY. It has the same tree columns as the other entry
	 * tables, plus the link itself and the two device-config columns.
	 */
	public static class URLENTRY {
		public static final String TABLE_NAME = "FR_URLENTRY";
		public static final String URL = "url";
		public static final int URLTYPE = Types.VARCHAR;
		/**
		 * The url column gets 1024 characters, wider than the 255 used for names and descriptions.
		 * The last column borrows COVERID and COVERIDTYPE from REPORTPROCESSENTRY so that all
		 * entry tables spell it the same way.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(URLEntry.class, new TableName(
		        URLENTRY.TABLE_NAME, "URLEntry"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
				new CommonFieldColumnMapper("parentId", Types.INTEGER,
						"parent", new ColumnSize(10), false),
				new CommonFieldColumnMapper("displayName", Types.VARCHAR,
						"name", new ColumnSize(255),false),
				new CommonFieldColumnMapper(URL, URLENTRY.URLTYPE,
						"url", new ColumnSize(1024),false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						"description", new ColumnSize(255),true),
				// sortIndex
				new CommonFieldColumnMapper("sortindex", Types.BIGINT,
						"sortindex", new ColumnSize(10),true),
						// mobileDeviceConfig
				new CommonFieldColumnMapper("mobileDeviceConfig", Types.INTEGER,
						"mobileDeviceConfig", new ColumnSize(10),true),
						// parentdeviceConfig
				new CommonFieldColumnMapper("parentDeviceConfig", Types.INTEGER,
						"parentDeviceConfig", new ColumnSize(10),true),
				//mobileCoverId
				new CommonFieldColumnMapper(REPORTPROCESSENTRY.COVERID, REPORTPROCESSENTRY.COVERIDTYPE,
						REPORTPROCESSENTRY.COVERID, new ColumnSize(50),true)}, 0);
	}

	/**
	 * Mapping for FileEntry rows in FR_FILEENTRY. Unlike the URL, reportlet and folder tables it
	 * has no device-config or cover-id columns, so code that copies those values between entry
	 * kinds cannot rely on them here.
	 */
	public static class FILEENTRY{
		public static final String TABLE_NAME = "FR_FILEENTRY";
		/**
		 * Field path is stored in column uri, not in a column named path, so SQL written against
		 * this table must use uri.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FileEntry.class, new TableName(
				FILEENTRY.TABLE_NAME, "FileEntry"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
				
				new CommonFieldColumnMapper("parentId", Types.INTEGER,
						"parent", new ColumnSize(10), false),
				new CommonFieldColumnMapper("displayName", Types.VARCHAR,
						"name", new ColumnSize(255),false),
				new CommonFieldColumnMapper("path", Types.VARCHAR,
						"uri", new ColumnSize(255),false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						"description", new ColumnSize(255),true),
				// sortIndex
				new CommonFieldColumnMapper("sortindex", Types.BIGINT,
						"sortindex", new ColumnSize(10),true)}, 0);
	        
	}
	/**
	 * Mapping for ReportletEntry rows in FR_REPORTLETENTRY, with the column name and SQL types
	 * that other code needs for the reportlet path and the transmitted parameters.
	 */
	public static class REPORTLETENTRY{
		public static final String TABLE_NAME = "FR_REPORTLETENTRY";
		public static final String TRANSMITPARAMETERS = "transmitParameters";
		/**
		 * Holds the column name, not the field name: the field is webletPath, and only its column
		 * is called reportletPath.
		 */
		public static final String COLUMN_WEBLETPATH = "reportletPath";
		public static final int TRANSMITPARAMETERSTYPE = Types.VARCHAR;
		public static final int REPORTLETPATHTYPE = Types.VARCHAR;
		
		/**
		 * Two columns go through value mappers instead of being stored as-is. The ShowType field
		 * becomes an integer in column isView, and transmitParameters passes through
		 * TransmitParameters.TRANPARAM_VALUE_MAPPER into a 1023-character VARCHAR.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportletEntry.class, new TableName(
				REPORTLETENTRY.TABLE_NAME, "ReportletEntry"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
				
				new CommonFieldColumnMapper("parentId", Types.INTEGER,
						"parent", new ColumnSize(10), false),
				new CommonFieldColumnMapper("displayName", Types.VARCHAR,
						"name", new ColumnSize(255),false),
				new CommonFieldColumnMapper("webletPath", REPORTLETENTRY.REPORTLETPATHTYPE,
						"reportletPath", new ColumnSize(255), false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						"description", new ColumnSize(255),true),
				new CommonFieldColumnMapper("showType", Types.INTEGER,
						"isView", new ColumnSize(5),false, new FCValueMapper<Integer, ShowType>(){

					// Write direction: the ShowType held on the entity is reduced to the integer
					// that ShowType.toInt gives, and that integer is what lands in isView.
					@Override
					public Integer field2Value(ShowType v) {
						return v.toInt();
					}

					// Read direction: the stored integer is turned back into a ShowType by
					// ShowType.parse. A value round-trips only as far as parse accepts every
					// number that toInt can produce.
					@Override
					public ShowType value2Field(Integer col) {
						return ShowType.parse(col);
					}
					
				}),
				new CommonFieldColumnMapper(REPORTLETENTRY.TRANSMITPARAMETERS, REPORTLETENTRY.TRANSMITPARAMETERSTYPE,
						"transmitParameters", new ColumnSize(1023),true, TransmitParameters.TRANPARAM_VALUE_MAPPER),
				// 排序
				new CommonFieldColumnMapper("sortindex", Types.BIGINT,
						"sortindex", new ColumnSize(10),true),
				// mobileDeviceConfig
				new CommonFieldColumnMapper("mobileDeviceConfig", Types.INTEGER,
						"mobileDeviceConfig", new ColumnSize(10),true),
				// parentDeviceConfig
				new CommonFieldColumnMapper("parentDeviceConfig", Types.INTEGER,
						"parentDeviceConfig", new ColumnSize(10),true),
				//mobileCoverId
				new CommonFieldColumnMapper(REPORTPROCESSENTRY.COVERID, REPORTPROCESSENTRY.COVERIDTYPE,
						REPORTPROCESSENTRY.COVERID, new ColumnSize(50),true)}, 0);
	}
	
	/**
	 * Mapping for FolderEntry rows in FR_FOLDERENTRY. It carries the same columns as the reportlet
	 * table except the path, show-type and parameter columns.
	 */
	public static class FOLDERENTRY{
		public static final String TABLE_NAME = "FR_FOLDERENTRY";
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FolderEntry.class, new TableName(
				FOLDERENTRY.TABLE_NAME, "FolderEntry"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
				
				new CommonFieldColumnMapper("parentId", Types.INTEGER,
						"parent", new ColumnSize(10), false),
				new CommonFieldColumnMapper("displayName", Types.VARCHAR,
						"name", new ColumnSize(255),false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						"description", new ColumnSize(255),true),
				// 排序
				new CommonFieldColumnMapper("sortindex", Types.BIGINT,
						"sortindex", new ColumnSize(10),true),
				// mobileDeviceConfig
				new CommonFieldColumnMapper("mobileDeviceConfig", Types.INTEGER,
						"mobileDeviceConfig", new ColumnSize(10),true),
				// parentDeviceConfig
				new CommonFieldColumnMapper("parentDeviceConfig", Types.INTEGER,
						"parentDeviceConfig", new ColumnSize(10),true),
				//mobileCoverId
				new CommonFieldColumnMapper(REPORTPROCESSENTRY.COVERID, REPORTPROCESSENTRY.COVERIDTYPE,
						REPORTPROCESSENTRY.COVERID, new ColumnSize(50),true)}, 0);
	}
	
	/**
	 * Mapping for UserEntryNotification in table UENF. The four-argument column mappers give no
	 * separate column name, and the cast on null decides which constructor overload receives it,
	 * so no column groups are passed.
	 */
	public static class USERENTRYNOTIFICATION{
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserEntryNotification.class, new TableName(
				"UENF", "UserEntryNotification"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new CommonFieldColumnMapper("username", Types.VARCHAR,
						new ColumnSize(255),false),
				new CommonFieldColumnMapper("entryid", Types.VARCHAR,
						new ColumnSize(255),false)}, (String[][]) null);
	}
	
	/**
	 * Mapping for PlatformManageModule rows in PFMM, whose parent link is read through
	 * FIELD_NAME_PID.
	 */
	public static class MODULE {

		/**
		 * The same constant names the field in the mapper below, so queries built with it always
		 * match the mapped field.
		 */
		public static final String FIELD_NAME_PID = "parentId";
		/**
		 * The only group is name, and PlatformManageModuleDataInitJob.getInstance() is handed to
		 * the mapper as its data init job, so the mapper holds that job's instance from the moment
		 * MODULE is initialized.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(PlatformManageModule.class, new TableName("PFMM",
				"PlatformManageModule"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new CommonFieldColumnMapper(FIELD_NAME_PID, Types.BIGINT,
						new ColumnSize(10), false),
				new CommonFieldColumnMapper("name", Types.VARCHAR,
						new ColumnSize(63), false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						new ColumnSize(255)),
				new CommonFieldColumnMapper("priority", Types.INTEGER,
						new ColumnSize(10), true)}, new String[][]{new String[]{"name"}},
		        PlatformManageModuleDataInitJob.getInstance());
	}

	/**
	 * Mapping for LoginUser rows in LOGINUSER, keyed for lookup by username.
	 */
	public static class LOGINUSER {

		public static final String FIELD_NAME_NAME = "username";
		/**
		 * Username here is limited to 20 characters, while USER allows 60. A name longer than 20
		 * that fits USER will not fit this column.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(LoginUser.class, new TableName("LOGINUSER", "LoginUser"),
				new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(20), false),
				new CommonFieldColumnMapper("loginType", Types.INTEGER, new ColumnSize(8)),},
				new String[][]{new String[]{"username"}});
	}

	/**
	 * Field names for home-page lookups. The name value matches a column in HOMEPAGE, and
	 * homepageid matches the column of that name in both role home-page privilege tables.
	 */
	public static class HOMEPAGECONSTANTS {

		public static final String FIELD_NAME_NAME = "name";
		public static final String FIELD_NAME_HOMEPAGEID = "homepageid";
	}

	public static class HOMEPAGE {

		/**
		 * Keeps one URL per device kind in url, url4Pad and url4Phone, each 255 characters. The
		 * name column alone forms the column group.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(HomePage.class, new TableName("HOMEPAGE", "homepage"),
				new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new CommonFieldColumnMapper("name", Types.VARCHAR,
						new ColumnSize(63), false),
				new CommonFieldColumnMapper("url", Types.VARCHAR,
						new ColumnSize(255)),
				new CommonFieldColumnMapper("url4Pad", Types.VARCHAR,
						new ColumnSize(255)),
				new CommonFieldColumnMapper("url4Phone", Types.VARCHAR,
						new ColumnSize(255)),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						new ColumnSize(255)),
				new CommonFieldColumnMapper("sortindex", Types.BIGINT,
						new ColumnSize(10), true)}, new String[][]{new String[]{"name"}},0);

	}

	/**
	 * Links a custom role to a home page with a view value, in table CURHPP.
	 */
	public static class CUSTOMROLEHOMEPAGEPRIVILEGE {

		/**
		 * The MToOForeignFCMapper ties column roleid to the CustomRole class. The group pairs
		 * roleid with homepageid, with names spelled exactly as the column strings above.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleHomePagePrivilege.class, new TableName("CURHPP",
				"CustomRoleHomePagePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleid", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CustomRole.class, true),
				new CommonFieldColumnMapper("homepageid", Types.BIGINT,
						"homepageid", new ColumnSize(10), false),
				new CommonFieldColumnMapper("view", Types.BIGINT,
						"view", new ColumnSize(10), false)}, new String[][]{new String[]{"roleid", "homepageid"}},0);
	}

	/**
	 * Twin of CUSTOMROLEHOMEPAGEPRIVILEGE for company roles, in table CORHPP. Only the table name
	 * and the foreign class CompanyRole differ, so a column change made to one should be weighed
	 * for the other.
	 */
	public static class COMPANYROLEHOMEPAGEPRIVILEGE {

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleHomePagePrivilege.class, new TableName("CORHPP",
				"CompanyRoleHomePagePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleid", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CompanyRole.class, true),
				new CommonFieldColumnMapper("homepageid", Types.BIGINT,
						"homepageid", new ColumnSize(10), false),
				new CommonFieldColumnMapper("view", Types.BIGINT,
						"view", new ColumnSize(10), false)}, new String[][]{new String[]{"roleid", "homepageid"}},0);
	}

	/**
	 * Privilege rows for custom roles in CURESP, each naming an entry by type and id.
	 */
	public static class CUSTOMROLEESPRIVILEGE {

		/**
		 * Field roleId is stored in column roleid, and the group uses the column spelling. The
		 * group is roleid, type and entryid, so entries of two types with the same id both fit.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleESPrivilege.class, new TableName("CURESP",
				"CustomRoleESPrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleId", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CustomRole.class, true),
				new CommonFieldColumnMapper("type", Types.INTEGER,
						new ColumnSize(4), false),
				new CommonFieldColumnMapper("entryid", Types.BIGINT,
						"entryid", new ColumnSize(10), false)},
				new String[][]{new String[]{"roleid", "type", "entryid"}},0);
	}

	/**
	 * Company-role twin of CUSTOMROLEESPRIVILEGE, in table CORESP.
	 */
	public static class COMPANYROLEESPRIVILEGE {

		/**
		 * Here too the group is roleid, type and entryid, so rows that differ only by type fall
		 * into different groups, as in CURESP.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleESPrivilege.class, new TableName("CORESP",
				"CompanyRoleESPrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleId", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CompanyRole.class, true),
				new CommonFieldColumnMapper("type", Types.INTEGER,
						new ColumnSize(4), false),
				new CommonFieldColumnMapper("entryid", Types.BIGINT,
						"entryid", new ColumnSize(10), false)},
				new String[][]{new String[]{"roleid", "type", "entryid"}},0);
	}

	/**
	 * Module privilege per custom role in CURMP, with view and authorized values stored as BIGINT.
	 */
	public static class CUSTOMROLEMODULEPRIVILEGE {

		/**
		 * The group is roleid with moduleid, so each combination of role and module is one group.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleModulePrivilege.class, new TableName("CURMP",
				"CustomRoleModulePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleid", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CustomRole.class, true),
				new CommonFieldColumnMapper("moduleid", Types.BIGINT,
						"moduleid", new ColumnSize(10), false),
				new CommonFieldColumnMapper("view", Types.BIGINT,
						"view", new ColumnSize(10), false),
				new CommonFieldColumnMapper("authorized", Types.BIGINT,
						"authorized", new ColumnSize(10), false)},
				new String[][]{new String[]{"roleid", "moduleid"}},0);
	}

	/**
	 * Company-role twin of CUSTOMROLEMODULEPRIVILEGE in CORMP, identical apart from the table name
	 * and the foreign class.
	 */
	public static class COMPANYROLEMODULEPRIVILEGE {

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleModulePrivilege.class, new TableName("CORMP",
				"CompanyRoleModulePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleid", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CompanyRole.class, true),
				new CommonFieldColumnMapper("moduleid", Types.BIGINT,
						"moduleid", new ColumnSize(10), false),
				new CommonFieldColumnMapper("view", Types.BIGINT,
						"view", new ColumnSize(10), false),
				new CommonFieldColumnMapper("authorized", Types.BIGINT,
						"authorized", new ColumnSize(10), false)},
				new String[][]{new String[]{"roleid", "moduleid"}},0);
	}

	/**
	 * Custom-role privileges over departments or company roles in CURDACRP. Column type tells
	 * which kind of target deporcroleid points at.
	 */
	public static class CUSTOMROLEDEPANDCROLEPRIVILEGE {

		/**
		 * Type belongs to the group together with roleid and deporcroleid, so the same numeric id
		 * under two different types forms two distinct groups.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDepAndCRolePrivilege.class, new TableName("CURDACRP",
				"CustomRoleDepAndCRolePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleid", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CustomRole.class, true),
				new CommonFieldColumnMapper("type", Types.INTEGER,
						new ColumnSize(4), false),
				new CommonFieldColumnMapper("deporcroleid", Types.BIGINT,
						"deporcroleid", new ColumnSize(10), false)},
				new String[][]{new String[]{"roleid", "type", "deporcroleid"}},0);
	}

	/**
	 * Company-role twin of CUSTOMROLEDEPANDCROLEPRIVILEGE in CORDACRP, with the same three-column
	 * group.
	 */
	public static class COMPANYROLEDEPANDCROLEPRIVILEGE {

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleDepAndCRolePrivilege.class, new TableName("CORDACRP",
				"CompanyRoleDepAndCRolePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleid", Types.BIGINT,
						"roleid", new ColumnSize(10), false, CompanyRole.class, true),
				new CommonFieldColumnMapper("type", Types.INTEGER,
						new ColumnSize(4), false),
				new CommonFieldColumnMapper("deporcroleid", Types.BIGINT,
						"deporcroleid", new ColumnSize(10), false)},
				new String[][]{new String[]{"roleid", "type", "deporcroleid"}},0);
	}

	/**
	 * Entry privileges for custom roles in CUREP. Each row carries view, authorized and edit
	 * values for one entry of one type.
	 */
	public static class CUSTOMROLEENTRYPRIVILEGE {

		/**
		 * Column roleid here is the key that CUSTOMROLECONSTANTS.RELATION_ENTRY names, which lets
		 * a CustomRole reach its entryPrivileges through this table.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleEntryPrivilege.class,
		        new TableName("CUREP", "CustomRoleEntryPrivilege"), new FieldColumnMapper[]{
				        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				        new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, CustomRole.class, true),
				        new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
				        new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false),
				        new CommonFieldColumnMapper("view", Types.BIGINT, "view", new ColumnSize(10), false),
				        new CommonFieldColumnMapper("authorized", Types.BIGINT, "authorized", new ColumnSize(10), false),
				        new CommonFieldColumnMapper("edit", Types.BIGINT, "edit", new ColumnSize(10), false)},
		        new String[][]{new String[]{"roleid", "type", "entryid"}},0);
	}

	/**
	 * Mapping for CustomRole in table CUSTOMROLE. Its columns are not listed here; they come from
	 * FSHelper.getCustomFieldColumnMapper().
	 */
	public static class CUSTOMROLE {
		
		public static final String TABLE_NAME = "CUSTOMROLE";

		/**
		 * The group names rolename, a column that only the helper's array can supply. The helper
		 * and this group must stay in step.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class, new TableName(TABLE_NAME,
				"CustomRole"), FSHelper.getCustomFieldColumnMapper(), new String[][]{new String[]{"rolename"}},0);
	}

	/**
	 * Relation mappers for CustomRole, kept outside CUSTOMROLE and not passed to its TABLE_MAPPER
	 * in this file.
	 */
	public static class CUSTOMROLECONSTANTS{
		
		/**
		 * A one-to-many link from a role to its CustomRoleEntryPrivilege rows, joined through
		 * column roleid of table CUREP.
		 */
		public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper(
				"entryPrivileges", CustomRoleEntryPrivilege.class,
				"roleid");

		/**
		 * The role side of the many-to-many link with User. USER.RELATION_ROLE describes the same
		 * link from the user side.
		 */
		public static final RelationFCMapper RELATION_USER = new MToMRelationFCMapper("users", User.class);
	}
	
	/**
	 * Data-connection privileges per custom role in CURDCP. Unlike most privilege tables, the
	 * column here is spelled roleId, and the group follows that spelling.
	 */
	public static class CUSTOMROLEDATACONNECTIONPRIVILEGE {

		/**
		 * No trailing integer is passed, so this mapper uses the two-array constructor. The group
		 * is roleId with the connection name.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDataConnectionPrivilege.class, new TableName("CURDCP",
				"CustomRoleDataConnectionPrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleId", Types.BIGINT,
						"roleId", new ColumnSize(10), false, CustomRole.class, true),
				new CommonFieldColumnMapper("name", Types.VARCHAR,
						new ColumnSize(255), false),
				new CommonFieldColumnMapper("view", Types.BIGINT,
						new ColumnSize(10), false)}, new String[][]{new String[]{"roleId", "name"}});
	}

	/**
	 * Company-role twin of CUSTOMROLEDATACONNECTIONPRIVILEGE in CORDCP, with the same roleId
	 * spelling in both the column and the group.
	 */
	public static class COMPANYROLEDATACONNECTIONPRIVILEGE {

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleDataConnectionPrivilege.class, new TableName("CORDCP",
				"CompanyRoleDataConnectionPrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("roleId", Types.BIGINT,
						"roleId", new ColumnSize(10), false, CompanyRole.class, true),
				new CommonFieldColumnMapper("name", Types.VARCHAR,
						new ColumnSize(255), false),
				new CommonFieldColumnMapper("view", Types.BIGINT,
						new ColumnSize(10), false)}, new String[][]{new String[]{"roleId", "name"}});
	}
	
	/**
	 * Template privileges per custom role in CURTP, holding page, write and design values for each
	 * template path.
	 */
	public static class CUSTOMROLETEMPLATEPRIVILEGE {

		/**
		 * Path is a 255-character VARCHAR inside the roleId and path group, so longer template
		 * paths do not fit this column.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleTemplatePrivilege.class, new TableName("CURTP", 
				"CustomRoleTemplatePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new MToOForeignFCMapper("roleId", Types.BIGINT, "roleId", new ColumnSize(10), false, CustomRole.class, true),
				new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false),
				new CommonFieldColumnMapper("page", Types.BIGINT, new ColumnSize(10), false),
				new CommonFieldColumnMapper("write", Types.BIGINT, new ColumnSize(10), false),
				new CommonFieldColumnMapper("design", Types.BIGINT, new ColumnSize(10), false)}, new String[][]{new String[]{"roleId", "path"}});
	}

	/**
	 * Company-role twin of CUSTOMROLETEMPLATEPRIVILEGE in CORTP, differing only in the table name
	 * and the CompanyRole foreign class.
	 */
	public static class COMPANYROLETEMPLATEPRIVILEGE {

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleTemplatePrivilege.class, new TableName("CORTP", 
				"CompanyRoleTemplatePrivilege"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new MToOForeignFCMapper("roleId", Types.BIGINT, "roleId", new ColumnSize(10), false, CompanyRole.class, true),
				new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false),
				new CommonFieldColumnMapper("page", Types.BIGINT, new ColumnSize(10), false),
				new CommonFieldColumnMapper("write", Types.BIGINT, new ColumnSize(10), false),
				new CommonFieldColumnMapper("design", Types.BIGINT, new ColumnSize(10), false)}, new String[][]{new String[]{"roleId", "path"}});
	}

	/**
	 * Entry privileges for company roles in COREP, with the same columns and group as CUREP.
	 * COMPANYROLECONSTANTS.RELATION_ENTRY reaches this table through column roleid.
	 */
	public static class COMPANYROLEENTRYPRIVILEGE {

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleEntryPrivilege.class,
		        new TableName("COREP", "CompanyRoleEntryPrivilege"), new FieldColumnMapper[]{
				        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				        new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, CompanyRole.class, true),
				        new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
				        new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false),
				        new CommonFieldColumnMapper("view", Types.BIGINT, "view", new ColumnSize(10), false),
				        new CommonFieldColumnMapper("authorized", Types.BIGINT, "authorized", new ColumnSize(10), false),
				        new CommonFieldColumnMapper("edit", Types.BIGINT, "edit", new ColumnSize(10), false)},
		        new String[][]{new String[]{"roleid", "type", "entryid"}},0);
	}

	// Same table mapping as COMPANYROLE, but without the data init job
	public static class COMPANYROLE_WITHOUT_INIT {

		/**
		 * Built from the same FSHelper.getCompanyFieldColumnMapper() call and the same postid and
		 * departmentid group as COMPANYROLE, so the two only look alike while both keep passing
		 * identical arguments.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class, new TableName("COMPANYROLE",
				"CompanyRole"), FSHelper.getCompanyFieldColumnMapper(), new String[][]{new String[]{"postid", "departmentid"}});
	}

	/**
	 * Mapping for CompanyRole in table COMPANYROLE, with its columns supplied by
	 * FSHelper.getCompanyFieldColumnMapper().
	 */
	public static class COMPANYROLE {

		/**
		 * The last argument is CompanyRoleDataInitJob.getInstance(), so the first read of
		 * COMPANYROLE.TABLE_MAPPER also fetches that job instance.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class, new TableName("COMPANYROLE",
				"CompanyRole"), FSHelper.getCompanyFieldColumnMapper(), new String[][]{new String[]{"postid", "departmentid"}}, CompanyRoleDataInitJob.getInstance());
	}

	/**
	 * Field-name constants and the entry relation for CompanyRole. FIELD_DEPARTMENT and FIELD_POST
	 * use camel case, while the group in COMPANYROLE spells the columns postid and departmentid.
	 */
	public static class COMPANYROLECONSTANTS {

		public static final String FIELD_DEPARTMENT = "departmentId";
		public static final String FIELD_POST = "postId";
		public static final String DESCRIPTION = "description";
		public static final String SORTINDEX = "sortindex";
		/**
		 * A one-to-many link from a company role to its CompanyRoleEntryPrivilege rows through
		 * column roleid of COREP.
		 */
		public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper(
				"entryPrivileges", CompanyRoleEntryPrivilege.class,
				"roleid");
	}

	/**
	 * Favorites per user in FAVORITENODE, each pointing at one entry by type and id.
	 */
	public static class FAVORITENODE {

		/**
		 * COLUMN_USERID and FIELD_USERID are the column and field spellings of the same user link.
		 * Column-level SQL needs the first, and field-level queries need the second.
		 */
		public static final String COLUMN_USERID = "userid";
		public static final String FIELD_USERID = "userId";
		public static final String FIELD_TYPE = "type";
		public static final String FIELD_ENTRYID = "entryid";
		/**
		 * The user foreign key is stored in column userid, the key that USER.RELATION_FAVORITENODE
		 * joins on. The cast null passes no column groups.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FavoriteNode.class, new TableName("FAVORITENODE",
				"FavoriteNode"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new MToOForeignFCMapper("userId", Types.BIGINT,
						"userid", new ColumnSize(10), false, User.class, true),
				new CommonFieldColumnMapper("type", Types.INTEGER,
						new ColumnSize(4), false),
				new CommonFieldColumnMapper("entryid", Types.BIGINT,
						"entryid", new ColumnSize(10), false)}, (String[][]) null);
	}

	/**
	 * Mapping for Post in table POST, where postname alone forms the group and FIELD_NAME_NAME
	 * names that field.
	 */
	public static class POST {

		public static final String FIELD_NAME_NAME = "postname";
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class, new TableName("POST", "Post"),
				new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(63), false),
				new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))},
				new String[][]{new String[]{"postname"}});
	}

	/**
	 * Mapping for Department in table DEPARTMENT. Its parent link lives in pid and its members in
	 * a three-way relation with User and Post.
	 */
	public static class DEPARTMENT {

		/**
		 * Must be declared above TABLE_MAPPER. Static fields initialize in text order, and if it
		 * were declared below, the column array would capture null in its place.
		 */
		public static final MToMToMRelationFCMapper USER_POST_RELATION_MAPPER = new MToMToMRelationFCMapper(
				"userAndPosts", User.class, Post.class);
		public static final String FIELD_NAME_PID = "pid";
		public static final String FIELD_NAME_NAME = "name";
		/**
		 * The mapper uses FIELD_NAME_PID for both the field and the column, so pid is one name in
		 * both places. The relation mapper is appended after the plain columns, and no column
		 * groups are passed.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class, new TableName("DEPARTMENT",
				"department"), new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT,
						new ColumnSize(10)),
				new CommonFieldColumnMapper(FIELD_NAME_PID, Types.BIGINT,
						FIELD_NAME_PID, new ColumnSize(10), false),
				new CommonFieldColumnMapper(FIELD_NAME_NAME, Types.VARCHAR,
						new ColumnSize(255), false),
				new CommonFieldColumnMapper("description", Types.VARCHAR,
						new ColumnSize(255)), USER_POST_RELATION_MAPPER}, (String[][]) null);
	}

	/**
	 * Mapping for User in table USER, with its links to roles, to department and post pairs, and
	 * to favorite nodes.
	 */
	public static class USER {

		/**
		 * The user side of the many-to-many link with CustomRole. It mirrors
		 * CUSTOMROLECONSTANTS.RELATION_USER.
		 */
		public static final RelationFCMapper RELATION_ROLE = new MToMRelationFCMapper(
		        "roles", CustomRole.class);
		/**
		 * Seen from the user, this is the same three-way User, Department and Post relation that
		 * DEPARTMENT exposes as userAndPosts.
		 */
		public static final RelationFCMapper RELATION_JOB = new MToMToMRelationFCMapper(
		        "jobs", Department.class, Post.class);
		/**
		 * One user owns many FavoriteNode rows, joined on column userid, which matches
		 * FAVORITENODE.COLUMN_USERID.
		 */
		public static final RelationFCMapper RELATION_FAVORITENODE =
				new OToMRelationFCMapper(
						"favoriteNodeSet", FavoriteNode.class,
						"userid");
		/**
		 * The three relation mappers above are placed into the column array after the plain
		 * columns, so they must stay declared before this field. The group of username fits 60
		 * characters here but only 20 in LOGINUSER.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class, new TableName("USER", "User"),
				new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(60), false),
				new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(255), false),
				new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(255), false),
				new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(255)),
				new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(255)),
				RELATION_ROLE,
				RELATION_JOB,
				RELATION_FAVORITENODE},
				new String[][]{new String[]{"username"}});
	}
}
