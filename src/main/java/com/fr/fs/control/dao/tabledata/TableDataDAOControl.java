/*
 * Holds the platform's user, department, post, role and privilege data as in-memory
 * EmbeddedTableData tables, together with the column-index settings that map an external user data
 * source onto them, and persists all of it to and from XML and JSON. Each table field starts null
 * and is created on demand by its getter, with a fixed column layout from one of the nested column
 * classes. The write...TableData methods rebuild a table wholesale from a set of entity map
 * entries. readChild sends each XML child tag to the matching getter so the table is filled in
 * place, and writeXML emits only tables whose fields are non-null, under the same tag names. init
 * resets the sync database, runs or schedules a TableDataSyncAction, and restarts the timer at the
 * configured rate.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataFavoriteNode;
import com.fr.fs.cache.tabledata.TableDataJRole;
import com.fr.fs.cache.tabledata.TableDataSRole_User;
import com.fr.fs.cache.tabledata.TableDataSyncAction;
import com.fr.fs.cache.tabledata.TableDataSyncAndPersistenceThreadHolder;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.cache.tabledata.TableDataUser;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.fun.FSConfigCompatibleProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.sql.DATE;

public class TableDataDAOControl implements UserDataControl {
	private static final long serialVersionUID = 1192378177381723817L;
	/**
	 * Lazily created by getInstance and reset to null by clearData, so the next getInstance call
	 * after clearData builds a fresh, empty control.
	 */
	private static TableDataDAOControl instance = null;
	/**
	 * Every table field below stays null until its getter or its write method creates it. writeXML
	 * tests the fields directly rather than calling the getters, so a table that was never touched
	 * produces no XML section.
	 */
	private EmbeddedTableData userTableData;
	private EmbeddedTableData postTableData;
	private EmbeddedTableData departmentTableData;
	private EmbeddedTableData companyRoleAndUserRelation;
	private EmbeddedTableData customRoleAndUserRelation;
	private EmbeddedTableData jRoleTableData;
	private EmbeddedTableData jRolePrivilegeTableData;
	private EmbeddedTableData jRoleESPrivilegeTableData;
	private EmbeddedTableData jRole_ModuleTableData;
	private EmbeddedTableData jRole_HomePageTableData;
	private EmbeddedTableData jRole_TemplatePrivilegeTableData;
	private EmbeddedTableData sRole_TemplatePrivilegeTableData;
	private EmbeddedTableData jRole_DataConnectionPrivilegeTableData;
	private EmbeddedTableData sRole_DataConnectionPrivilegeTableData;
	/**
	 * Per-plate privilege tables keyed by plate name. getCompanyRoleTableDataByPlateName creates
	 * and registers an entry on first lookup, and writeJRole_PlatePrivilegeTableData replaces an
	 * entry. A ConcurrentHashMap rejects null keys and values, so plate names must be non-null.
	 */
	private Map<String, EmbeddedTableData> companyRole_PlateTableData = new ConcurrentHashMap<>();
	private EmbeddedTableData sRoleTableData;
	private EmbeddedTableData sRolePrivilegeTableData;
	private EmbeddedTableData sRoleESPrivilegeTableData;
	private EmbeddedTableData sRole_ModuleTableData;
	private EmbeddedTableData sRole_HomePageTableData;
	private EmbeddedTableData sRole_UserTableData;
	private EmbeddedTableData companyRole_DepAndCRolePrivilegeTableData;
	private EmbeddedTableData customRole_DepAndCRolePrivilegeTableData;
	private Map<String, EmbeddedTableData> customRole_PlateTableData = new ConcurrentHashMap<>();
	private EmbeddedTableData favoriteNodeTableData;
	private EmbeddedTableData ADHOCReportTableData;
	private EmbeddedTableData BIReportTableData;
	private EmbeddedTableData BISharedReportTableData;
	/**
	 * Name of the data source whose table supplies user rows; hasSetTableDataSync requires it to
	 * be non-null and resolvable through DatasourceManager.
	 */
	private String dsName;
	/**
	 * Column indexes into the source table, with -1 meaning "not mapped", which is what
	 * setTableDataParameter stores for a missing JSON key. readChild defaults a missing XML
	 * attribute to 0 instead, so a configuration read from XML without these attributes maps them
	 * to the first column.
	 */
	private int userNameIndex = -1;
	private int passwordIndex = -1;
	private int departmentIndex = -1;
	private int postIndex = -1;
	private int roleIndex = -1;
	private int nameIndex = -1;
	private int emailIndex = -1;
	private int mobileIndex = -1;
	/**
	 * Selects the configuration format. When false, getInitGapTime ignores initGapTime and returns
	 * DEFAULT_RATE, and init runs the sync action on the calling thread instead of handing it to
	 * the sync thread.
	 */
	private boolean newVersion = false;
	/**
	 * Stays null until setPv is called or the XML supplies a PasswordValidator section. getPv
	 * substitutes the empty validator, and writeRoles skips both null and that empty validator.
	 */
	private PasswordValidator pv;
	/**
	 * Sync interval in seconds. getInitGapTimeAsMillisecond multiplies by THOUSAND, so the default
	 * of 600 becomes 600000 ms, a ten-minute timer period.
	 */
	protected static final long DEFAULT_RATE = 600L;
	private static final long THOUSAND = 1000L;
	/**
	 * Read from the "timeout" XML attribute (default 60) and written back by writeXML; neither
	 * JSON method touches it.
	 */
	private int timeout = 60;
	/**
	 * Declared volatile so that a rate set through setInitGapTime or readChild is seen by threads
	 * that later read getInitGapTime.
	 */
	private volatile long initGapTime = DEFAULT_RATE;

	/**
	 * The null check and assignment are not synchronized, so concurrent first calls can each
	 * construct an instance and the last assignment wins. When the provider config reports the
	 * sync as transferred, the caller receives SyncDaoControl's instance instead, although this
	 * class's own instance is still created.
	 */
	public static TableDataDAOControl getInstance() {
		if (instance == null) {
			instance = new TableDataDAOControl();
		}

		return FSConfig.getProviderInstance().isSyncTransferred() ? SyncDaoControl.getInstance() : instance;
	}

	/**
	 * Reports whether user sync is configured. It needs all of: a data source name, a table of
	 * that name in DatasourceManager, and a mapped user-name column. The password column is
	 * required only when the authentication type needs a password. For example, with passwordless
	 * authentication and passwordIndex -1 the result can still be true, while with password
	 * authentication the same settings give false.
	 */
	public boolean hasSetTableDataSync() {
		boolean needPassword = !FSConfig.getProviderInstance().getAuthenticateObjectType().authenticationWithoutPassword();
		return getDsName() != null && DatasourceManager.getProviderInstance().getTableData(getDsName()) != null && getUserNameIndex() > -1 && (!needPassword || getPasswordIndex() > -1);
	}

	public int getControlType() {
		return 1;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Converts the effective rate from seconds to milliseconds; for example, a rate of 30 gives
	 * 30000. The rate comes from getInitGapTime, so an old-format control always yields 600000
	 * here.
	 */
	public long getInitGapTimeAsMillisecond() {
		return this.getInitGapTime() * THOUSAND;
	}

	// Configurations of the old format always use the default rate.
	public long getInitGapTime() {
		return this.newVersion ? this.initGapTime : DEFAULT_RATE;
	}

	public void setInitGapTime(long time) {
		this.initGapTime = time;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	public boolean isNewVersion() {
		return this.newVersion;
	}

	/**
	 * A compatibility processor registered under "FSConfigCompatibleProcessor" gets the first look
	 * at the reader so it can adapt this control. readChild then handles the node the reader is
	 * positioned at. If no processor is registered, the processor step is skipped.
	 */
	public void readXML(XMLableReader reader) {
		FSConfigCompatibleProcessor processor = (FSConfigCompatibleProcessor)ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
		if (processor != null) {
			processor.compatibleWithDataControl(this, reader);
		}

		this.readChild(reader);
	}

	/**
	 * Reads the entries that writeCustomPlate emits. The inner reader keeps etd across callbacks,
	 * so within each CustomRoleWithPlate the PlateName element must come before EmbededTableData;
	 * that is the order writeCustomPlate produces. Looking the plate name up through
	 * getCustomRoleTableDataByPlateName first creates and registers an empty table with that
	 * plate's columns, which the following element then fills in place. The tag spellings must
	 * stay identical to the writer's.
	 */
	protected void readCustomRolesWithPlate(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && reader.getTagName().equals("CustomRoleWithPlate")) {
					reader.readXMLObject(new XMLReadable() {
						EmbeddedTableData etd = null;
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()) {
								if (ComparatorUtils.equals(reader.getTagName(), "PlateName")) {
									this.etd = TableDataDAOControl.this.getCustomRoleTableDataByPlateName(reader.getElementValue());
								} else if (ComparatorUtils.equals(reader.getTagName(), "EmbededTableData")) {
									reader.readXMLObject(this.etd);
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Company-role counterpart of readCustomRolesWithPlate, with the same rule that PlateName
	 * precedes EmbededTableData. It registers each table in companyRole_PlateTableData through
	 * getCompanyRoleTableDataByPlateName before filling it.
	 */
	protected void readCompanyRolesWithPlate(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && reader.getTagName().equals("CompanyRoleWithPlate")) {
					reader.readXMLObject(new XMLReadable() {
						EmbeddedTableData etd = null;
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()) {
								if (ComparatorUtils.equals(reader.getTagName(), "PlateName")) {
									this.etd = TableDataDAOControl.this.getCompanyRoleTableDataByPlateName(reader.getElementValue());
								} else if (ComparatorUtils.equals(reader.getTagName(), "EmbededTableData")) {
									reader.readXMLObject(this.etd);
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Serializes the mapping settings for the configuration page. The "rate" value is the
	 * effective rate, so an old-format control reports DEFAULT_RATE. "newVersion" is always true,
	 * because parseJSON marks any control configured through JSON as new-format. The password
	 * validator's own JSON fields are merged into the same object through join.
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("dsName", this.getDsName());
		jo.put("userName", this.getUserNameIndex());
		jo.put("password", this.getPasswordIndex());
		jo.put("department", this.getDepartmentIndex());
		jo.put("post", this.getPostIndex());
		jo.put("role", this.getRoleIndex());
		jo.put("name", this.getNameIndex());
		jo.put("rate", this.getInitGapTime());
		jo.put("newVersion", true);
		jo.join(this.getPv().toJSONObject());
		jo.put("email", this.getEmailIndex());
		jo.put("mobile", this.getMobileIndex());
		return jo;
	}

	/**
	 * Applies settings from JSON and always switches the control to the new format, which makes
	 * the parsed rate take effect. The mobile index is handled here rather than in
	 * setTableDataParameter. "encrypt" selects the validator: 0 gives the empty validator, 1 gives
	 * a ClassPasswordValidator named by "myencrypt", and any other number gives the MD5 validator.
	 * For example, encrypt 2 selects MD5, and a missing key gives the empty validator.
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		this.setTableDataParameter(jo);
		this.setNewVersion(true);
		if (jo.has("mobile")) {
			this.setMobileIndex(jo.getInt("mobile"));
		} else {
			this.setMobileIndex(-1);
		}

		if (jo.has("encrypt")) {
			int encrypt = jo.getInt("encrypt");
			if (encrypt == 0) {
				this.setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
			} else if (encrypt == 1) {
				ClassPasswordValidator cpv = new ClassPasswordValidator();
				cpv.setClassName(jo.getString("myencrypt"));
				this.setPv(cpv);
			} else {
				this.setPv(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);
			}
		} else {
			this.setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
		}
	}

	/**
	 * Each setting is either taken from the JSON or reset to its unset value (null, -1 or
	 * DEFAULT_RATE), so a partial JSON clears earlier settings rather than keeping them. For
	 * example, JSON holding only dsName and userName leaves every other index at -1 and the rate
	 * at 600. The "rate" value is in seconds.
	 */
	protected void setTableDataParameter(JSONObject jo) throws Exception {
		if (jo.has("dsName")) {
			this.setDsName(jo.getString("dsName"));
		} else {
			this.setDsName(null);
		}

		if (jo.has("userName")) {
			this.setUserNameIndex(jo.getInt("userName"));
		} else {
			this.setUserNameIndex(-1);
		}

		if (jo.has("password")) {
			this.setPasswordIndex(jo.getInt("password"));
		} else {
			this.setPasswordIndex(-1);
		}

		if (jo.has("department")) {
			this.setDepartmentIndex(jo.getInt("department"));
		} else {
			this.setDepartmentIndex(-1);
		}

		if (jo.has("post")) {
			this.setPostIndex(jo.getInt("post"));
		} else {
			this.setPostIndex(-1);
		}

		if (jo.has("name")) {
			this.setNameIndex(jo.getInt("name"));
		} else {
			this.setNameIndex(-1);
		}

		if (jo.has("role")) {
			this.setRoleIndex(jo.getInt("role"));
		} else {
			this.setRoleIndex(-1);
		}

		if (jo.has("email")) {
			this.setEmailIndex(jo.getInt("email"));
		} else {
			this.setEmailIndex(-1);
		}

		if (jo.has("rate")) {
			this.setInitGapTime(jo.getLong("rate"));
		} else {
			this.setInitGapTime(DEFAULT_RATE);
		}

	}

	public String getDsName() {
		return this.dsName;
	}

	protected void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public int getUserNameIndex() {
		return this.userNameIndex;
	}

	protected void setUserNameIndex(int userNameIndex) {
		this.userNameIndex = userNameIndex;
	}

	public int getPasswordIndex() {
		return this.passwordIndex;
	}

	protected void setPasswordIndex(int passwordIndex) {
		this.passwordIndex = passwordIndex;
	}

	public int getPostIndex() {
		return this.postIndex;
	}

	protected void setPostIndex(int postIndex) {
		this.postIndex = postIndex;
	}

	public int getRoleIndex() {
		return this.roleIndex;
	}

	protected void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
	}

	public int getNameIndex() {
		return this.nameIndex;
	}

	protected void setNameIndex(int nameIndex) {
		this.nameIndex = nameIndex;
	}

	public int getDepartmentIndex() {
		return this.departmentIndex;
	}

	protected void setDepartmentIndex(int departmentIndex) {
		this.departmentIndex = departmentIndex;
	}

	public int getEmailIndex() {
		return this.emailIndex;
	}

	protected void setEmailIndex(int emailIndex) {
		this.emailIndex = emailIndex;
	}

	public int getMobileIndex() {
		return this.mobileIndex;
	}

	protected void setMobileIndex(int mobileIndex) {
		this.mobileIndex = mobileIndex;
	}

	/**
	 * Same lazy pattern as every table getter: the first call creates an empty table with the
	 * UserTable columns, and later calls return that same object, which is what lets readChild
	 * fill it through reader.readXMLObject. Creation is not synchronized.
	 */
	public EmbeddedTableData getUserTableData() {
		if (this.userTableData == null) {
			this.userTableData = this.initEmbeddedTableData(TableDataDAOControl.UserTable.USERCOLUMN);
		}

		return this.userTableData;
	}

	/**
	 * The table setters replace a table wholesale without checking its columns. A non-null value
	 * makes writeXML emit that section, and a null value makes the next getter call create an
	 * empty one.
	 */
	public void setUserTableData(EmbeddedTableData userTableData) {
		this.userTableData = userTableData;
	}

	public void setPostTableData(EmbeddedTableData postTableData) {
		this.postTableData = postTableData;
	}

	public void setDepartmentTableData(EmbeddedTableData departmentTableData) {
		this.departmentTableData = departmentTableData;
	}

	public void setCompanyRoleAndUserRelation(EmbeddedTableData companyRoleAndUserRelation) {
		this.companyRoleAndUserRelation = companyRoleAndUserRelation;
	}

	public void setCustomRoleAndUserRelation(EmbeddedTableData customRoleAndUserRelation) {
		this.customRoleAndUserRelation = customRoleAndUserRelation;
	}

	public void setjRoleTableData(EmbeddedTableData jRoleTableData) {
		this.jRoleTableData = jRoleTableData;
	}

	public void setjRolePrivilegeTableData(EmbeddedTableData jRolePrivilegeTableData) {
		this.jRolePrivilegeTableData = jRolePrivilegeTableData;
	}

	public void setjRoleESPrivilegeTableData(EmbeddedTableData jRoleESPrivilegeTableData) {
		this.jRoleESPrivilegeTableData = jRoleESPrivilegeTableData;
	}

	public void setjRole_ModuleTableData(EmbeddedTableData jRole_ModuleTableData) {
		this.jRole_ModuleTableData = jRole_ModuleTableData;
	}

	public void setjRole_HomePageTableData(EmbeddedTableData jRole_HomePageTableData) {
		this.jRole_HomePageTableData = jRole_HomePageTableData;
	}

	public void setjRole_TemplatePrivilegeTableData(EmbeddedTableData jRole_TemplatePrivilegeTableData) {
		this.jRole_TemplatePrivilegeTableData = jRole_TemplatePrivilegeTableData;
	}

	public void setsRole_TemplatePrivilegeTableData(EmbeddedTableData sRole_TemplatePrivilegeTableData) {
		this.sRole_TemplatePrivilegeTableData = sRole_TemplatePrivilegeTableData;
	}

	public void setjRole_DataConnectionPrivilegeTableData(EmbeddedTableData jRole_DataConnectionPrivilegeTableData) {
		this.jRole_DataConnectionPrivilegeTableData = jRole_DataConnectionPrivilegeTableData;
	}

	public void setsRole_DataConnectionPrivilegeTableData(EmbeddedTableData sRole_DataConnectionPrivilegeTableData) {
		this.sRole_DataConnectionPrivilegeTableData = sRole_DataConnectionPrivilegeTableData;
	}

	/**
	 * Replaces the whole plate map. writeCompanyPlate checks the map for null and skips the
	 * CompanyRolesWithPlate section when it is null.
	 */
	public void setCompanyRole_PlateTableData(Map<String, EmbeddedTableData> companyRole_PlateTableData) {
		this.companyRole_PlateTableData = companyRole_PlateTableData;
	}

	public void setsRoleTableData(EmbeddedTableData sRoleTableData) {
		this.sRoleTableData = sRoleTableData;
	}

	public void setsRolePrivilegeTableData(EmbeddedTableData sRolePrivilegeTableData) {
		this.sRolePrivilegeTableData = sRolePrivilegeTableData;
	}

	public void setsRoleESPrivilegeTableData(EmbeddedTableData sRoleESPrivilegeTableData) {
		this.sRoleESPrivilegeTableData = sRoleESPrivilegeTableData;
	}

	public void setsRole_ModuleTableData(EmbeddedTableData sRole_ModuleTableData) {
		this.sRole_ModuleTableData = sRole_ModuleTableData;
	}

	public void setsRole_HomePageTableData(EmbeddedTableData sRole_HomePageTableData) {
		this.sRole_HomePageTableData = sRole_HomePageTableData;
	}

	public void setsRole_UserTableData(EmbeddedTableData sRole_UserTableData) {
		this.sRole_UserTableData = sRole_UserTableData;
	}

	public void setCompanyRole_DepAndCRolePrivilegeTableData(EmbeddedTableData companyRole_DepAndCRolePrivilegeTableData) {
		this.companyRole_DepAndCRolePrivilegeTableData = companyRole_DepAndCRolePrivilegeTableData;
	}

	public void setCustomRole_DepAndCRolePrivilegeTableData(EmbeddedTableData customRole_DepAndCRolePrivilegeTableData) {
		this.customRole_DepAndCRolePrivilegeTableData = customRole_DepAndCRolePrivilegeTableData;
	}

	/**
	 * Replaces the whole custom-role plate map; writeCustomPlate skips its section when this map
	 * is null.
	 */
	public void setCustomRole_PlateTableData(Map<String, EmbeddedTableData> customRole_PlateTableData) {
		this.customRole_PlateTableData = customRole_PlateTableData;
	}

	public void setFavoriteNodeTableData(EmbeddedTableData favoriteNodeTableData) {
		this.favoriteNodeTableData = favoriteNodeTableData;
	}

	public void setADHOCReportTableData(EmbeddedTableData data) {
		this.ADHOCReportTableData = data;
	}

	public void setBIReportTableData(EmbeddedTableData data) {
		this.BIReportTableData = data;
	}

	public void setBISharedReportTableData(EmbeddedTableData data) {
		this.BISharedReportTableData = data;
	}

	public EmbeddedTableData getPostTableData() {
		if (this.postTableData == null) {
			this.postTableData = this.initEmbeddedTableData(TableDataDAOControl.PostTable.POSTCOLUMN);
		}

		return this.postTableData;
	}

	public EmbeddedTableData getDepartmentTableData() {
		if (this.departmentTableData == null) {
			this.departmentTableData = this.initEmbeddedTableData(TableDataDAOControl.DepartmentTable.DEPARTMENTCOLUMN);
		}

		return this.departmentTableData;
	}

	public EmbeddedTableData getCompanyRoleAndUserRelation() {
		if (this.companyRoleAndUserRelation == null) {
			this.companyRoleAndUserRelation = this.initEmbeddedTableData(TableDataDAOControl.CompanyRoleForeignKeyToUserTable.USERCOMPANYROLERELATIONCOLUMN);
		}

		return this.companyRoleAndUserRelation;
	}

	public EmbeddedTableData getCustomRoleAndUserRelation() {
		if (this.customRoleAndUserRelation == null) {
			this.customRoleAndUserRelation = this.initEmbeddedTableData(TableDataDAOControl.CustomRoleForeignKeyToUserTable.USERCUSTOMROLERELATIONCOLUMN);
		}

		return this.customRoleAndUserRelation;
	}

	public EmbeddedTableData getJRoleTableData() {
		if (this.jRoleTableData == null) {
			this.jRoleTableData = this.initEmbeddedTableData(TableDataDAOControl.JRoleTable.COLUMNS);
		}

		return this.jRoleTableData;
	}

	public EmbeddedTableData getSRoleTableData() {
		if (this.sRoleTableData == null) {
			this.sRoleTableData = this.initEmbeddedTableData(TableDataDAOControl.SRoleTable.COLUMNS);
		}

		return this.sRoleTableData;
	}

	/**
	 * Entry privileges use RolePrivilegeTable: the company variant has seven columns, and the
	 * custom variant adds srolename as an eighth.
	 */
	public EmbeddedTableData getJRolePrivilegeTableData() {
		if (this.jRolePrivilegeTableData == null) {
			this.jRolePrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RolePrivilegeTable.COMPANYCOLUMNS);
		}

		return this.jRolePrivilegeTableData;
	}

	public EmbeddedTableData getJRoleTemplatePrivilegeTableData() {
		if (this.jRole_TemplatePrivilegeTableData == null) {
			this.jRole_TemplatePrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RoleTemplatePrivilegeTable.COMPANYCOLUMNS);
		}

		return this.jRole_TemplatePrivilegeTableData;
	}

	public EmbeddedTableData getSRoleTemplatePrivilegeTableData() {
		if (this.sRole_TemplatePrivilegeTableData == null) {
			this.sRole_TemplatePrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RoleTemplatePrivilegeTable.CUSTOMROLECOLUMNS);
		}

		return this.sRole_TemplatePrivilegeTableData;
	}

	public EmbeddedTableData getJRoleDataConnectionPrivilegeTableData() {
		if (this.jRole_DataConnectionPrivilegeTableData == null) {
			this.jRole_DataConnectionPrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RoleDataConnectionPrivilegeTable.COMPANYCOLUMNS);
		}

		return this.jRole_DataConnectionPrivilegeTableData;
	}

	public EmbeddedTableData getSRoleDataConnectionPrivilegeTableData() {
		if (this.sRole_DataConnectionPrivilegeTableData == null) {
			this.sRole_DataConnectionPrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RoleDataConnectionPrivilegeTable.CUSTOMROLECOLUMNS);
		}

		return this.sRole_DataConnectionPrivilegeTableData;
	}

	/**
	 * The ES privilege tables reuse RolePrivilegeTable's column arrays instead of a layout of
	 * their own.
	 */
	public EmbeddedTableData getJRoleESPrivilegeTableData() {
		if (this.jRoleESPrivilegeTableData == null) {
			this.jRoleESPrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RolePrivilegeTable.COMPANYCOLUMNS);
		}

		return this.jRoleESPrivilegeTableData;
	}

	public EmbeddedTableData getSRolePrivilegeTableData() {
		if (this.sRolePrivilegeTableData == null) {
			this.sRolePrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RolePrivilegeTable.CUSTOMROLECOLUMNS);
		}

		return this.sRolePrivilegeTableData;
	}

	public EmbeddedTableData getSRoleESPrivilegeTableData() {
		if (this.sRoleESPrivilegeTableData == null) {
			this.sRoleESPrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.RolePrivilegeTable.CUSTOMROLECOLUMNS);
		}

		return this.sRoleESPrivilegeTableData;
	}

	public EmbeddedTableData getCompanyRoleDepAndCRolePrivilegeTableData() {
		if (this.companyRole_DepAndCRolePrivilegeTableData == null) {
			this.companyRole_DepAndCRolePrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.Role_DepAndCRolePrivilegeTable.COMPANYCOLUMNS);
		}

		return this.companyRole_DepAndCRolePrivilegeTableData;
	}

	public EmbeddedTableData getCustomRoleDepAndCRolePrivilegeTableData() {
		if (this.customRole_DepAndCRolePrivilegeTableData == null) {
			this.customRole_DepAndCRolePrivilegeTableData = this.initEmbeddedTableData(TableDataDAOControl.Role_DepAndCRolePrivilegeTable.CUSTOMROLECOLUMNS);
		}

		return this.customRole_DepAndCRolePrivilegeTableData;
	}

	public EmbeddedTableData getSRole_UserTableData() {
		if (this.sRole_UserTableData == null) {
			this.sRole_UserTableData = this.initEmbeddedTableData(TableDataDAOControl.SRole_UserTable.COLUMNS);
		}

		return this.sRole_UserTableData;
	}

	public EmbeddedTableData getSRole_ModuleTableData() {
		if (this.sRole_ModuleTableData == null) {
			this.sRole_ModuleTableData = this.initEmbeddedTableData(TableDataDAOControl.Role_ModuleTable.CUSTOMROLECOLUMNS);
		}

		return this.sRole_ModuleTableData;
	}

	/**
	 * The custom-role home page table is held in sRole_HomePageTableData, and the company one in
	 * jRole_HomePageTableData.
	 */
	public EmbeddedTableData getCustomRoleHomePageTableData() {
		if (this.sRole_HomePageTableData == null) {
			this.sRole_HomePageTableData = this.initEmbeddedTableData(TableDataDAOControl.Role_HomePageTable.CUSTOMROLECOLUMNS);
		}

		return this.sRole_HomePageTableData;
	}

	/**
	 * Returns the registered table for the plate, or creates one with the columns PlateController
	 * reports for that plate name and registers it. For example, a first call with "A" creates and
	 * stores the table, and a second call with "A" returns that same object.
	 */
	public EmbeddedTableData getCustomRoleTableDataByPlateName(String plateName) {
		if (this.customRole_PlateTableData.get(plateName) != null) {
			return this.customRole_PlateTableData.get(plateName);
		} else {
			EmbeddedTableData etd = this.initEmbeddedTableData(PlateController.getTableDataColumnsByName(plateName));
			this.customRole_PlateTableData.put(plateName, etd);
			return etd;
		}
	}

	public EmbeddedTableData getJRole_ModuleTableData() {
		if (this.jRole_ModuleTableData == null) {
			this.jRole_ModuleTableData = this.initEmbeddedTableData(TableDataDAOControl.Role_ModuleTable.COMPANYCOLUMNS);
		}

		return this.jRole_ModuleTableData;
	}

	public EmbeddedTableData getCompanyRoleHomePageTableData() {
		if (this.jRole_HomePageTableData == null) {
			this.jRole_HomePageTableData = this.initEmbeddedTableData(TableDataDAOControl.Role_HomePageTable.COMPANYCOLUMNS);
		}

		return this.jRole_HomePageTableData;
	}

	public Map<String, EmbeddedTableData> getCompanyRole_PlateTableData() {
		return this.companyRole_PlateTableData;
	}

	public Map<String, EmbeddedTableData> getCustomRole_PlateTableData() {
		return this.customRole_PlateTableData;
	}

	/**
	 * Company-role counterpart of getCustomRoleTableDataByPlateName; it registers new tables in
	 * companyRole_PlateTableData.
	 */
	public EmbeddedTableData getCompanyRoleTableDataByPlateName(String plateName) {
		if (this.companyRole_PlateTableData.get(plateName) != null) {
			return this.companyRole_PlateTableData.get(plateName);
		} else {
			EmbeddedTableData etd = this.initEmbeddedTableData(PlateController.getTableDataColumnsByName(plateName));
			this.companyRole_PlateTableData.put(plateName, etd);
			return etd;
		}
	}

	public EmbeddedTableData getFavoriteNodeTableData() {
		if (this.favoriteNodeTableData == null) {
			this.favoriteNodeTableData = this.initEmbeddedTableData(TableDataDAOControl.FavoriteNodeTable.COLUMNS);
		}

		return this.favoriteNodeTableData;
	}

	public EmbeddedTableData getADHOCReportTabledata() {
		if (this.ADHOCReportTableData == null) {
			this.ADHOCReportTableData = this.initEmbeddedTableData(TableDataDAOControl.ADHOCReportTable.COLUMNS);
		}

		return this.ADHOCReportTableData;
	}

	public EmbeddedTableData getBIReportTabledata() {
		if (this.BIReportTableData == null) {
			this.BIReportTableData = this.initEmbeddedTableData(TableDataDAOControl.BIReportTable.COLUMNS);
		}

		return this.BIReportTableData;
	}

	public EmbeddedTableData getBISharedReportTableData() {
		if (this.BISharedReportTableData == null) {
			this.BISharedReportTableData = this.initEmbeddedTableData(TableDataDAOControl.BISharedReportTable.COLUMNS);
		}

		return this.BISharedReportTableData;
	}

	/**
	 * Each DAO getter returns the singleton of the matching table-data DAO class. No state from
	 * this control is passed along; those classes reach the tables through getInstance.
	 */
	public CompanyRoleDAO getCompanyRoleDAO() {
		return TableDataCompanyRoleDAO.getInstance();
	}

	public CustomRoleDAO getCustomRoleDAO() {
		return TableDataCustomRoleDAO.getInstance();
	}

	public UserDAO getUserDAO() {
		return TableDataUserDAO.getInstance();
	}

	public FavoriteNodeDAO getFavoriteNodeDAO() {
		return TableDataFavoriteNodeDAO.getInstance();
	}

	public DepartmentDAO getDepartmentDAO() {
		return TableDataDepartmentDAO.getInstance();
	}

	public PostDAO getPostDAO() {
		return TableDataPostDAO.getInstance();
	}

	/**
	 * Looks up the object registered in StableFactory under this class's name for the requested
	 * DAO type. The cast to T is unchecked, so a registration of the wrong type fails only where
	 * the caller uses the result.
	 */
	public <T> T getOpenDAO(Class<? extends T> dao) {
		return (T) StableFactory.getMarkedObject(TableDataDAOControl.class.getName(), dao);
	}

	/**
	 * The order matters: the sync database is reinitialized before any sync action runs. A
	 * new-format control hands the action to the sync thread and returns without waiting, while an
	 * old-format one runs it on the calling thread. The timer is then reset with both initial
	 * delay and period equal to the rate in milliseconds (600 seconds becomes 600000). The rate is
	 * read through getInstance(), so it comes from SyncDaoControl when the sync is transferred.
	 */
	public boolean init() {
		try {
			TableDataSyncDB.getInstance().reinit();
			if (this.newVersion) {
				TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataSyncThread().triggerWork(new TableDataSyncAction());
			} else {
				(new TableDataSyncAction()).work();
			}

			TableDataSyncAndPersistenceThreadHolder.getInstance().resetTimer(getInstance().getInitGapTimeAsMillisecond(), getInstance().getInitGapTimeAsMillisecond());
			return true;
		} catch (Exception e) {
			// Any exception, including one from a synchronously run action, is logged and reported
			// as false, and the timer reset is then skipped.
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Adds the columns in array order. Every write method builds its row lists in the same
	 * positional order, so changing a column array means changing the matching write method too.
	 */
	private EmbeddedTableData initEmbeddedTableData(TableDataDAOControl.ColumnColumn[] columns) {
		EmbeddedTableData tableData = new EmbeddedTableData();
		int length = columns.length;

		for(int i = 0; i < length; ++i) {
			TableDataDAOControl.ColumnColumn col = columns[i];
			tableData.addColumn(col.getName(), col.getClazz());
		}

		return tableData;
	}

	/**
	 * Discards the previous table and builds a new one, so rows not in the set disappear. An empty
	 * set still leaves a non-null table with columns, which writeXML then emits. Each row is id,
	 * role name and description, matching SRoleTable.
	 */
	public void writeSRoleTableData(Set<Map.Entry<Long, CustomRole>> set) {
		this.sRoleTableData = this.initEmbeddedTableData(TableDataDAOControl.SRoleTable.COLUMNS);
		Iterator<Map.Entry<Long, CustomRole>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, CustomRole> e = iterator.next();
			CustomRole role = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(role.getId()));
			list.add(role.getRolename());
			list.add(role.getDescription());
			this.sRoleTableData.addRow(list);
		}

	}

	/**
	 * The map key is the post name and the value is its id. For example, an entry ("Manager", 7)
	 * becomes the row ["Manager", "7"], matching PostTable's postname, postid order.
	 */
	public void writePostTableData(Set<Map.Entry<String, Long>> set) {
		this.postTableData = this.initEmbeddedTableData(TableDataDAOControl.PostTable.POSTCOLUMN);
		Iterator<Map.Entry<String, Long>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<String, Long> e = iterator.next();
			List<String> list = new ArrayList();
			list.add(e.getKey());
			list.add(String.valueOf(e.getValue()));
			this.postTableData.addRow(list);
		}

	}

	/**
	 * Each row holds department id, parent id, name and description, in DepartmentTable order. Ids
	 * pass through String.valueOf, so a null parent id is stored as the text "null".
	 */
	public void writeDepartmentTableData(Set<Map.Entry<String, Department>> set) {
		this.departmentTableData = this.initEmbeddedTableData(TableDataDAOControl.DepartmentTable.DEPARTMENTCOLUMN);
		Iterator<Map.Entry<String, Department>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<String, Department> e = iterator.next();
			List<String> list = new ArrayList();
			list.add(String.valueOf(e.getValue().getId()));
			list.add(String.valueOf(e.getValue().getPid()));
			list.add(e.getValue().getName());
			list.add(e.getValue().getDescription());
			this.departmentTableData.addRow(list);
		}

	}

	/**
	 * Rebuilds three tables together: the user table, the user-to-job relation and the
	 * user-to-custom-role relation. Each user adds one user row, one (userid, departmentid,
	 * postid) row per job and one (userid, customroleid) row per custom role. For example, a user
	 * with two jobs and one role yields one, two and one rows. The password is stored exactly as
	 * the user object returns it.
	 */
	public void writeUserTableData(Set<Map.Entry<Long, TableDataUser>> set) {
		this.userTableData = this.initEmbeddedTableData(TableDataDAOControl.UserTable.USERCOLUMN);
		this.companyRoleAndUserRelation = this.initEmbeddedTableData(TableDataDAOControl.CompanyRoleForeignKeyToUserTable.USERCOMPANYROLERELATIONCOLUMN);
		this.customRoleAndUserRelation = this.initEmbeddedTableData(TableDataDAOControl.CustomRoleForeignKeyToUserTable.USERCUSTOMROLERELATIONCOLUMN);
		Iterator<Map.Entry<Long, TableDataUser>> iterator = set.iterator();

		// The outer while(true) runs its body once: the inner loop consumes every entry and the
		// return follows.
		while(true) {
			while(iterator.hasNext()) {
				Map.Entry<Long, TableDataUser> e = iterator.next();
				TableDataUser user = e.getValue();
				List<String> list = new ArrayList();
				list.add(String.valueOf(user.getId()));
				list.add(user.getUserName());
				list.add(user.getPassword());
				list.add(user.getName());
				list.add(user.getEmail());
				list.add(user.getMobile());
				this.userTableData.addRow(list);
				Iterator subIterator = user.getJobIterator();

				while(subIterator.hasNext()) {
					Job job = (Job)subIterator.next();
					List<String> relationRow = new ArrayList();
					relationRow.add(String.valueOf(user.getId()));
					relationRow.add(String.valueOf(job.getDepartmentID()));
					relationRow.add(String.valueOf(job.getPostID()));
					this.companyRoleAndUserRelation.addRow(relationRow);
				}

				subIterator = user.getSroleIterator();

				while(subIterator.hasNext()) {
					CustomRole role = (CustomRole)subIterator.next();
					List<String> relationRow = new ArrayList();
					relationRow.add(String.valueOf(user.getId()));
					relationRow.add(String.valueOf(role.getId()));
					this.customRoleAndUserRelation.addRow(relationRow);
				}
			}

			return;
		}
	}

	/**
	 * Each row is the link id, the custom role id and the user name.
	 */
	public void writeSRole_UserTableData(Set<Map.Entry<Long, TableDataSRole_User>> set) {
		this.sRole_UserTableData = this.initEmbeddedTableData(TableDataDAOControl.SRole_UserTable.COLUMNS);
		Iterator<Map.Entry<Long, TableDataSRole_User>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, TableDataSRole_User> e = iterator.next();
			TableDataSRole_User role = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(role.getId()));
			list.add(String.valueOf(role.getsRoleId()));
			list.add(role.getUserName());
			this.sRole_UserTableData.addRow(list);
		}

	}

	/**
	 * Each row is id, user name, type and entry id. The type becomes text even though
	 * FavoriteNodeTable declares that column as Integer.
	 */
	public void writeTableDataFavoriteMap(Set<Map.Entry<Long, TableDataFavoriteNode>> set) {
		this.favoriteNodeTableData = this.initEmbeddedTableData(TableDataDAOControl.FavoriteNodeTable.COLUMNS);
		Iterator<Map.Entry<Long, TableDataFavoriteNode>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, TableDataFavoriteNode> e = iterator.next();
			TableDataFavoriteNode node = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(node.getId()));
			list.add(node.getUserName());
			list.add(String.valueOf(node.getType()));
			list.add(String.valueOf(node.getEntryid()));
			this.favoriteNodeTableData.addRow(list);
		}

	}

	/**
	 * Six values per row, matching JRoleTable's column order: id, department name, post name,
	 * description, department id and the department mark value.
	 */
	public void writeJRoleTableData(Set<Map.Entry<Long, TableDataJRole>> set) {
		this.jRoleTableData = this.initEmbeddedTableData(TableDataDAOControl.JRoleTable.COLUMNS);
		Iterator<Map.Entry<Long, TableDataJRole>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, TableDataJRole> e = iterator.next();
			TableDataJRole jrole = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(jrole.getId()));
			list.add(jrole.getDpName());
			list.add(jrole.getPostName());
			list.add(jrole.getDescription());
			list.add(String.valueOf(jrole.getDpId()));
			list.add(jrole.getDpMarkValue());
			this.jRoleTableData.addRow(list);
		}

	}

	/**
	 * The company/custom method pairs differ only in the column array and the isCompany flag. With
	 * false, the helper casts each privilege to its CustomRole subclass to append the role name,
	 * so custom sets must hold those subclasses or a ClassCastException ends the rebuild.
	 */
	public void writeJRoleEnrtyPrivilegeTableData(Set<Map.Entry<Long, RoleEntryPrivilege>> set) {
		this.jRolePrivilegeTableData = this.writeRolePrivilegeTableData(set, TableDataDAOControl.RolePrivilegeTable.COMPANYCOLUMNS, true);
	}

	public void writeSRoleEnrtyPrivilegeTableData(Set<Map.Entry<Long, RoleEntryPrivilege>> set) {
		this.sRolePrivilegeTableData = this.writeRolePrivilegeTableData(set, TableDataDAOControl.RolePrivilegeTable.CUSTOMROLECOLUMNS, false);
	}

	public void writeJRoleDataConnectionPrivilegeTableData(Set<Map.Entry<Long, RoleDataConnectionPrivilege>> set) {
		this.jRole_DataConnectionPrivilegeTableData = this.writeRoleDataConnectionPrivilegeTableData(set, TableDataDAOControl.RoleDataConnectionPrivilegeTable.COMPANYCOLUMNS, true);
	}

	public void writeSRoleDataConnectionPrivilegeTableData(Set<Map.Entry<Long, RoleDataConnectionPrivilege>> set) {
		this.sRole_DataConnectionPrivilegeTableData = this.writeRoleDataConnectionPrivilegeTableData(set, TableDataDAOControl.RoleDataConnectionPrivilegeTable.CUSTOMROLECOLUMNS, false);
	}

	public void writeJRoleTemplatePrivilegeTableData(Set<Map.Entry<Long, RoleTemplatePrivilege>> set) {
		this.jRole_TemplatePrivilegeTableData = this.writeRoleTemplatePrivilegeTableData(set, TableDataDAOControl.RoleTemplatePrivilegeTable.COMPANYCOLUMNS, true);
	}

	public void writeSRoleTemplatePrivilegeTableData(Set<Map.Entry<Long, RoleTemplatePrivilege>> set) {
		this.sRole_TemplatePrivilegeTableData = this.writeRoleTemplatePrivilegeTableData(set, TableDataDAOControl.RoleTemplatePrivilegeTable.CUSTOMROLECOLUMNS, false);
	}

	public void writeCompanyRoleDepAndCRolePrivilegeTableData(Set<Map.Entry<Long, RoleDepAndCRolePrivilege>> set) {
		this.companyRole_DepAndCRolePrivilegeTableData = this.writeRoleDepAndCRolePrivilegeTableData(set, TableDataDAOControl.Role_DepAndCRolePrivilegeTable.COMPANYCOLUMNS, true);
	}

	public void writeCustomRoleDepAndCRolePrivilegeTableData(Set<Map.Entry<Long, RoleDepAndCRolePrivilege>> set) {
		this.customRole_DepAndCRolePrivilegeTableData = this.writeRoleDepAndCRolePrivilegeTableData(set, TableDataDAOControl.Role_DepAndCRolePrivilegeTable.CUSTOMROLECOLUMNS, false);
	}

	/**
	 * ES rows carry four values (id, role id, type, entry id) and take no company/custom flag,
	 * because no role name is appended.
	 */
	public void writeJRoleESPrivilegeTableData(Set<Map.Entry<Long, RoleESPrivilege>> set) {
		this.jRoleESPrivilegeTableData = this.writeRoleESPrivilegeTableData(set, TableDataDAOControl.RolePrivilegeTable.COMPANYCOLUMNS);
	}

	public void writeSRoleESPrivilegeTableData(Set<Map.Entry<Long, RoleESPrivilege>> set) {
		this.sRoleESPrivilegeTableData = this.writeRoleESPrivilegeTableData(set, TableDataDAOControl.RolePrivilegeTable.CUSTOMROLECOLUMNS);
	}

	public void writeJRole_ModulePrivilegeTableData(Set<Map.Entry<Long, RoleModulePrivilege>> set) {
		this.jRole_ModuleTableData = this.writeRoleModulePrivilegeTableData(set, TableDataDAOControl.Role_ModuleTable.COMPANYCOLUMNS, true);
	}

	public void writeSRole_ModulePrivilegeTableData(Set<Map.Entry<Long, RoleModulePrivilege>> set) {
		this.sRole_ModuleTableData = this.writeRoleModulePrivilegeTableData(set, TableDataDAOControl.Role_ModuleTable.CUSTOMROLECOLUMNS, false);
	}

	public void writeJRole_HomePagePrivilegeTableData(Set<Map.Entry<Long, RoleHomePagePrivilege>> set) {
		this.jRole_HomePageTableData = this.writeRoleHomePagePrivilegeTableData(set, TableDataDAOControl.Role_HomePageTable.COMPANYCOLUMNS, true);
	}

	public void writeSRole_HomePagePrivilegeTableData(Set<Map.Entry<Long, RoleHomePagePrivilege>> set) {
		this.sRole_HomePageTableData = this.writeRoleHomePagePrivilegeTableData(set, TableDataDAOControl.Role_HomePageTable.CUSTOMROLECOLUMNS, false);
	}

	/**
	 * Builds a fresh table with the plate's columns from PlateController and stores it under the
	 * plate name, replacing any table already registered for that plate.
	 */
	public void writeJRole_PlatePrivilegeTableData(Set<Map.Entry<Long, RoleEntryPrivilege>> set, String plateName) {
		this.companyRole_PlateTableData.put(plateName, this.writeRolePrivilegeTableData(set, PlateController.getTableDataColumnsByName(plateName), true));
	}

	public void writeSRole_PlatePrivilegeTableData(Set<Map.Entry<Long, RoleEntryPrivilege>> set, String plateName) {
		this.customRole_PlateTableData.put(plateName, this.writeRolePrivilegeTableData(set, PlateController.getTableDataColumnsByName(plateName), false));
	}

	/**
	 * Each row holds id, role id, type, entry id, view, authorized and edit, then the role name
	 * for custom roles. For example, a custom privilege with view true gives eight values, the
	 * fifth being "true". The row must line up with the supplied columns, which for plate tables
	 * come from PlateController.
	 */
	private EmbeddedTableData writeRolePrivilegeTableData(Set<Map.Entry<Long, RoleEntryPrivilege>> set, TableDataDAOControl.ColumnColumn[] columns, boolean isCompany) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleEntryPrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleEntryPrivilege> e = iterator.next();
			RoleEntryPrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleId()));
			list.add(String.valueOf(rp.getType()));
			list.add(String.valueOf(rp.getEntryid()));
			list.add(String.valueOf(rp.getView()));
			list.add(String.valueOf(rp.getAuthorized()));
			list.add(String.valueOf(rp.getEdit()));
			if (!isCompany) {
				list.add(((CustomRoleEntryPrivilege)rp).getRoleName());
			}

			tableData.addRow(list);
		}

		return tableData;
	}

	private EmbeddedTableData writeRoleESPrivilegeTableData(Set<Map.Entry<Long, RoleESPrivilege>> set, TableDataDAOControl.ColumnColumn[] columns) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleESPrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleESPrivilege> e = iterator.next();
			RoleESPrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleId()));
			list.add(String.valueOf(rp.getType()));
			list.add(String.valueOf(rp.getEntryID()));
			tableData.addRow(list);
		}

		return tableData;
	}

	/**
	 * Rows are id, role id, type and the department-or-role id, plus the role name when isCompany
	 * is false, matching Role_DepAndCRolePrivilegeTable.
	 */
	private EmbeddedTableData writeRoleDepAndCRolePrivilegeTableData(Set<Map.Entry<Long, RoleDepAndCRolePrivilege>> set, TableDataDAOControl.ColumnColumn[] columns, boolean isCompany) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleDepAndCRolePrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleDepAndCRolePrivilege> e = iterator.next();
			RoleDepAndCRolePrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleid()));
			list.add(String.valueOf(rp.getType()));
			list.add(String.valueOf(rp.getDeporcroleid()));
			if (!isCompany) {
				list.add(((CustomRoleDepAndCRolePrivilege)rp).getRoleName());
			}

			tableData.addRow(list);
		}

		return tableData;
	}

	/**
	 * Rows are id, role id, template path, then the page, write and design flags as text, plus the
	 * role name for custom roles.
	 */
	private EmbeddedTableData writeRoleTemplatePrivilegeTableData(Set<Map.Entry<Long, RoleTemplatePrivilege>> set, TableDataDAOControl.ColumnColumn[] columns, boolean isCompany) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleTemplatePrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleTemplatePrivilege> e = iterator.next();
			RoleTemplatePrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleId()));
			list.add(rp.getPath());
			list.add(String.valueOf(rp.getPage()));
			list.add(String.valueOf(rp.getWrite()));
			list.add(String.valueOf(rp.getDesign()));
			if (!isCompany) {
				list.add(((CustomRoleTemplatePrivilege)rp).getRoleName());
			}

			tableData.addRow(list);
		}

		return tableData;
	}

	/**
	 * Rows are id, role id, connection name and view flag, plus the role name for custom roles.
	 */
	private EmbeddedTableData writeRoleDataConnectionPrivilegeTableData(Set<Map.Entry<Long, RoleDataConnectionPrivilege>> set, TableDataDAOControl.ColumnColumn[] columns, boolean isCompany) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleDataConnectionPrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleDataConnectionPrivilege> e = iterator.next();
			RoleDataConnectionPrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleId()));
			list.add(rp.getName());
			list.add(String.valueOf(rp.getView()));
			if (!isCompany) {
				list.add(((CustomRoleDataConnectionPrivilege)rp).getRoleName());
			}

			tableData.addRow(list);
		}

		return tableData;
	}

	/**
	 * The type column is always filled with -1, so every module privilege row written here carries
	 * the same type. The module id, view and authorized values follow, with the role name appended
	 * for custom roles.
	 */
	private EmbeddedTableData writeRoleModulePrivilegeTableData(Set<Map.Entry<Long, RoleModulePrivilege>> set, TableDataDAOControl.ColumnColumn[] columns, boolean isCompany) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleModulePrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleModulePrivilege> e = iterator.next();
			RoleModulePrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleId()));
			list.add(String.valueOf(-1));
			list.add(String.valueOf(rp.getModuleid()));
			list.add(String.valueOf(rp.getView()));
			list.add(String.valueOf(rp.getAuthorized()));
			if (!isCompany) {
				list.add(((CustomRoleModulePrivilege)rp).getRoleName());
			}

			tableData.addRow(list);
		}

		return tableData;
	}

	/**
	 * Rows are id, role id, home page id and view flag, plus the role name for custom roles.
	 */
	private EmbeddedTableData writeRoleHomePagePrivilegeTableData(Set<Map.Entry<Long, RoleHomePagePrivilege>> set, TableDataDAOControl.ColumnColumn[] columns, boolean isCompany) {
		EmbeddedTableData tableData = this.initEmbeddedTableData(columns);
		Iterator<Map.Entry<Long, RoleHomePagePrivilege>> iterator = set.iterator();

		while(iterator.hasNext()) {
			Map.Entry<Long, RoleHomePagePrivilege> e = iterator.next();
			RoleHomePagePrivilege rp = e.getValue();
			List<String> list = new ArrayList();
			list.add(String.valueOf(rp.getId()));
			list.add(String.valueOf(rp.getRoleId()));
			list.add(String.valueOf(rp.getHomePageId()));
			list.add(String.valueOf(rp.getView()));
			if (!isCompany) {
				list.add(((CustomRoleHomePagePrivilege)rp).getRoleName());
			}

			tableData.addRow(list);
		}

		return tableData;
	}

	/**
	 * Falls back to the empty validator and stores it, so callers such as createJSON never receive
	 * null.
	 */
	public PasswordValidator getPv() {
		if (this.pv == null) {
			this.pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
		}

		return this.pv;
	}

	public int getTimeout() {
		return this.timeout;
	}

	protected void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setPv(PasswordValidator pv) {
		this.pv = pv;
	}

	/**
	 * Acts only on the child node the reader is positioned at. "Attr" restores the settings with
	 * their defaults: 0 for a missing index, DEFAULT_RATE for rate, 60 for timeout and false for
	 * newVersion. Every other known tag reads into the table returned by its getter, which creates
	 * the table if needed so the XML fills it in place. Unknown tags are ignored. Tag names such
	 * as "favorateNode" must match writeXML exactly.
	 */
	protected void readChild(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				this.dsName = reader.getAttrAsString("dsName", "");
				this.userNameIndex = reader.getAttrAsInt("userName", 0);
				this.passwordIndex = reader.getAttrAsInt("password", 0);
				this.departmentIndex = reader.getAttrAsInt("department", 0);
				this.postIndex = reader.getAttrAsInt("post", 0);
				this.roleIndex = reader.getAttrAsInt("role", 0);
				this.nameIndex = reader.getAttrAsInt("name", 0);
				this.emailIndex = reader.getAttrAsInt("email", 0);
				this.mobileIndex = reader.getAttrAsInt("mobile", 0);
				this.initGapTime = reader.getAttrAsLong("rate", DEFAULT_RATE);
				this.timeout = reader.getAttrAsInt("timeout", 60);
				this.newVersion = reader.getAttrAsBoolean("newVersion", false);
			} else if ("JRole".equals(tagName)) {
				reader.readXMLObject(this.getJRoleTableData());
			} else if ("SRole".equals(tagName)) {
				reader.readXMLObject(this.getSRoleTableData());
			} else if ("SRole_User".equals(tagName)) {
				reader.readXMLObject(this.getSRole_UserTableData());
			} else if ("JRolePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getJRolePrivilegeTableData());
			} else if ("SRolePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getSRolePrivilegeTableData());
			} else if ("JRoleESPrivilege".equals(tagName)) {
				reader.readXMLObject(this.getJRoleESPrivilegeTableData());
			} else if ("SRoleESPrivilege".equals(tagName)) {
				reader.readXMLObject(this.getSRoleESPrivilegeTableData());
			} else if ("SRoleModule".equals(tagName)) {
				reader.readXMLObject(this.getSRole_ModuleTableData());
			} else if ("JRoleModule".equals(tagName)) {
				reader.readXMLObject(this.getJRole_ModuleTableData());
			} else if ("JRoleHomePagePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getCompanyRoleHomePageTableData());
			} else if ("SRoleHomePagePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getCustomRoleHomePageTableData());
			} else if ("CompanyRolesWithPlate".equals(tagName)) {
				this.readCompanyRolesWithPlate(reader);
			} else if ("CustomRolesWithPlate".equals(tagName)) {
				this.readCustomRolesWithPlate(reader);
			} else if ("favorateNode".equals(tagName)) {
				reader.readXMLObject(this.getFavoriteNodeTableData());
			} else if ("BIReport".equals(tagName)) {
				reader.readXMLObject(this.getBIReportTabledata());
			} else if ("BISharedReport".equals(tagName)) {
				reader.readXMLObject(this.getBISharedReportTableData());
			} else if ("CompanyRoleDepAndCRolePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getCompanyRoleDepAndCRolePrivilegeTableData());
			} else if ("CustomRoleDepAndCRolePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getCustomRoleDepAndCRolePrivilegeTableData());
			} else if ("JRoleTemplatePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getJRoleTemplatePrivilegeTableData());
			} else if ("SRoleTemplatePrivilege".equals(tagName)) {
				reader.readXMLObject(this.getSRoleTemplatePrivilegeTableData());
			} else if ("JRoleDataConnectionPrivilege".equals(tagName)) {
				reader.readXMLObject(this.getJRoleDataConnectionPrivilegeTableData());
			} else if ("SRoleDataConnectionPrivilege".equals(tagName)) {
				reader.readXMLObject(this.getSRoleDataConnectionPrivilegeTableData());
			} else if ("PasswordValidator".equals(tagName)) {
				// The validator's concrete class is restored by GeneralXMLTools from the XML
				// written in writeRoles; when no section exists, pv stays null and getPv supplies
				// the empty validator.
				this.setPv((PasswordValidator)GeneralXMLTools.readXMLable(reader));
			} else if ("Post".equals(tagName)) {
				reader.readXMLObject(this.getPostTableData());
			} else if ("Department".equals(tagName)) {
				reader.readXMLObject(this.getDepartmentTableData());
			} else if ("TableUser".equals(tagName)) {
				reader.readXMLObject(this.getUserTableData());
			} else if ("CompanyRoleAndUserRelation".equals(tagName)) {
				reader.readXMLObject(this.getCompanyRoleAndUserRelation());
			} else if ("CustomRoleAndUserRelation".equals(tagName)) {
				reader.readXMLObject(this.getCustomRoleAndUserRelation());
			}
		}

	}

	/**
	 * Always writes newVersion as true, and writes the effective rate. Saving an old-format
	 * control therefore stores rate 600 with newVersion true, and after reloading the control runs
	 * in new-format mode at that rate. readChild matches sections by tag name, so the order
	 * written here is not relied on when reading.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr");
		writer.attr("dsName", this.getDsName());
		writer.attr("userName", this.getUserNameIndex());
		writer.attr("password", this.getPasswordIndex());
		writer.attr("department", this.getDepartmentIndex());
		writer.attr("post", this.getPostIndex());
		writer.attr("role", this.getRoleIndex());
		writer.attr("name", this.getNameIndex());
		writer.attr("mobile", this.getMobileIndex());
		writer.attr("email", this.getEmailIndex());
		writer.attr("rate", this.getInitGapTime());
		writer.attr("timeout", this.getTimeout());
		writer.attr("newVersion", true);
		writer.end();
		this.writeUserAndDepartmentAndPost(writer);
		this.writeRoles(writer);
		this.writePrivilege(writer);
		this.writeESPrivilege(writer);
		this.writeDepAndCRolePrivilege(writer);
		this.writeTemplatePrivilege(writer);
		this.writeHomePagePrivilege(writer);
		this.writeDataConnectionPrivilege(writer);
		// Checks the field rather than the getter so that writing does not create and emit an
		// empty table that was never used.
		if (this.sRole_ModuleTableData != null) {
			writer.startTAG("SRoleModule");
			this.getSRole_ModuleTableData().writeXML(writer);
			writer.end();
		}

		this.writeCustomPlate(writer);
		if (this.jRole_ModuleTableData != null) {
			writer.startTAG("JRoleModule");
			this.getJRole_ModuleTableData().writeXML(writer);
			writer.end();
		}

		this.writeCompanyPlate(writer);
		if (this.favoriteNodeTableData != null) {
			writer.startTAG("favorateNode");
			this.getFavoriteNodeTableData().writeXML(writer);
			writer.end();
		}

		this.writeBI(writer);
	}

	/**
	 * Writes post, department, user and both relation tables, each only when its field is
	 * non-null; the tag names match the branches in readChild.
	 */
	private void writeUserAndDepartmentAndPost(XMLPrintWriter writer) {
		if (this.postTableData != null) {
			writer.startTAG("Post");
			this.getPostTableData().writeXML(writer);
			writer.end();
		}

		if (this.departmentTableData != null) {
			writer.startTAG("Department");
			this.getDepartmentTableData().writeXML(writer);
			writer.end();
		}

		if (this.userTableData != null) {
			writer.startTAG("TableUser");
			this.getUserTableData().writeXML(writer);
			writer.end();
		}

		if (this.companyRoleAndUserRelation != null) {
			writer.startTAG("CompanyRoleAndUserRelation");
			this.getCompanyRoleAndUserRelation().writeXML(writer);
			writer.end();
		}

		if (this.customRoleAndUserRelation != null) {
			writer.startTAG("CustomRoleAndUserRelation");
			this.getCustomRoleAndUserRelation().writeXML(writer);
			writer.end();
		}

	}

	/**
	 * Writes the password validator only when one is set and it is not the empty validator; on
	 * reading, a missing section gives the same effective validator through getPv.
	 */
	private void writeRoles(XMLPrintWriter writer) {
		if (this.pv != null && this.pv != PasswordValidator.EMPTY_PASSWORD_VALIDATOR) {
			GeneralXMLTools.writeXMLable(writer, this.pv, "PasswordValidator");
		}

		if (this.jRoleTableData != null) {
			writer.startTAG("JRole");
			this.getJRoleTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRoleTableData != null) {
			writer.startTAG("SRole");
			this.getSRoleTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRole_UserTableData != null) {
			writer.startTAG("SRole_User");
			this.getSRole_UserTableData().writeXML(writer);
			writer.end();
		}

	}

	/**
	 * Emits the company and custom entry privilege tables under JRolePrivilege and SRolePrivilege
	 * when present.
	 */
	private void writePrivilege(XMLPrintWriter writer) {
		if (this.jRolePrivilegeTableData != null) {
			writer.startTAG("JRolePrivilege");
			this.getJRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRolePrivilegeTableData != null) {
			writer.startTAG("SRolePrivilege");
			this.getSRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}

	}

	private void writeHomePagePrivilege(XMLPrintWriter writer) {
		if (this.jRole_HomePageTableData != null) {
			writer.startTAG("JRoleHomePagePrivilege");
			this.getCompanyRoleHomePageTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRole_HomePageTableData != null) {
			writer.startTAG("SRoleHomePagePrivilege");
			this.getCustomRoleHomePageTableData().writeXML(writer);
			writer.end();
		}

	}

	private void writeTemplatePrivilege(XMLPrintWriter writer) {
		if (this.jRole_TemplatePrivilegeTableData != null) {
			writer.startTAG("JRoleTemplatePrivilege");
			this.getJRoleTemplatePrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRole_TemplatePrivilegeTableData != null) {
			writer.startTAG("SRoleTemplatePrivilege");
			this.getSRoleTemplatePrivilegeTableData().writeXML(writer);
			writer.end();
		}

	}

	private void writeDataConnectionPrivilege(XMLPrintWriter writer) {
		if (this.jRole_DataConnectionPrivilegeTableData != null) {
			writer.startTAG("JRoleDataConnectionPrivilege");
			this.getJRoleDataConnectionPrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRole_DataConnectionPrivilegeTableData != null) {
			writer.startTAG("SRoleDataConnectionPrivilege");
			this.getSRoleDataConnectionPrivilegeTableData().writeXML(writer);
			writer.end();
		}

	}

	private void writeDepAndCRolePrivilege(XMLPrintWriter writer) {
		if (this.companyRole_DepAndCRolePrivilegeTableData != null) {
			writer.startTAG("CompanyRoleDepAndCRolePrivilege");
			this.getCompanyRoleDepAndCRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if (this.customRole_DepAndCRolePrivilegeTableData != null) {
			writer.startTAG("CustomRoleDepAndCRolePrivilege");
			this.getCustomRoleDepAndCRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}

	}

	/**
	 * Emits the ES privilege tables under JRoleESPrivilege and SRoleESPrivilege, each only when it
	 * has been created.
	 */
	private void writeESPrivilege(XMLPrintWriter writer) {
		if (this.jRoleESPrivilegeTableData != null) {
			writer.startTAG("JRoleESPrivilege");
			this.getJRoleESPrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if (this.sRoleESPrivilegeTableData != null) {
			writer.startTAG("SRoleESPrivilege");
			this.getSRoleESPrivilegeTableData().writeXML(writer);
			writer.end();
		}

	}

	/**
	 * The map starts as an empty ConcurrentHashMap, so the CustomRolesWithPlate wrapper is
	 * written, possibly with no entries, unless the map was replaced by null. Each entry writes
	 * PlateName before EmbededTableData, the order that readCustomRolesWithPlate depends on.
	 */
	private void writeCustomPlate(XMLPrintWriter writer) {
		if (this.customRole_PlateTableData != null) {
			writer.startTAG("CustomRolesWithPlate");
			Iterator<String> iterator = this.customRole_PlateTableData.keySet().iterator();

			while(iterator.hasNext()) {
				String plateName = iterator.next();
				writer.startTAG("CustomRoleWithPlate");
				writer.startTAG("PlateName").textNode(plateName).end();
				writer.startTAG("EmbededTableData");
				// The key was taken from the map, so this lookup returns the stored table instead
				// of creating a new one.
				this.getCustomRoleTableDataByPlateName(plateName).writeXML(writer);
				writer.end();
				writer.end();
			}

			writer.end();
		}

	}

	/**
	 * Company-role counterpart of writeCustomPlate, producing the CompanyRoleWithPlate entries
	 * that readCompanyRolesWithPlate consumes.
	 */
	private void writeCompanyPlate(XMLPrintWriter writer) {
		if (this.companyRole_PlateTableData != null) {
			writer.startTAG("CompanyRolesWithPlate");
			Iterator<String> iterator = this.companyRole_PlateTableData.keySet().iterator();

			while(iterator.hasNext()) {
				String plateName = iterator.next();
				writer.startTAG("CompanyRoleWithPlate");
				writer.startTAG("PlateName").textNode(plateName).end();
				writer.startTAG("EmbededTableData");
				this.getCompanyRoleTableDataByPlateName(plateName).writeXML(writer);
				writer.end();
				writer.end();
			}

			writer.end();
		}

	}

	/**
	 * Only the BI report and BI shared report tables are written here, and readChild reads back
	 * the same two tags.
	 */
	private void writeBI(XMLPrintWriter writer) {
		if (this.BIReportTableData != null) {
			writer.startTAG("BIReport");
			this.getBIReportTabledata().writeXML(writer);
			writer.end();
		}

		if (this.BISharedReportTableData != null) {
			writer.startTAG("BISharedReport");
			this.getBISharedReportTableData().writeXML(writer);
			writer.end();
		}

	}

	/**
	 * Drops only the static reference; this object's tables and settings are left as they are for
	 * anyone still holding it. The next getInstance call builds a new, empty instance.
	 */
	public synchronized void clearData() {
		instance = null;
	}

	/**
	 * A column's name and value class, used by initEmbeddedTableData to add the columns of a new
	 * table in array order.
	 */
	public static class ColumnColumn {
		private String name;
		private Class clazz;

		public ColumnColumn(String name, Class clazz) {
			this.setName(name);
			this.setClazz(clazz);
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Class getClazz() {
			return this.clazz;
		}

		public void setClazz(Class clazz) {
			this.clazz = clazz;
		}
	}

	private static final class BISharedReportTable {
		/**
		 * BI shared report layout: id, bid and userId, all as text.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("bid", String.class), new ColumnColumn("userId", String.class)};
	}

	private static final class BIReportTable {
		/**
		 * The BI report timestamps use java.sql.Date, and type is an Integer column.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("userName", String.class), new ColumnColumn("path", String.class), new ColumnColumn("reportName", String.class), new ColumnColumn("createTime", Date.class), new ColumnColumn("modifyTime", Date.class), new ColumnColumn("type", Integer.class), new ColumnColumn("description", String.class)};
	}

	private static final class ADHOCReportTable {
		/**
		 * The ad hoc report creation time uses oracle.sql.DATE, unlike the java.sql.Date used in
		 * BIReportTable.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("userName", String.class), new ColumnColumn("path", String.class), new ColumnColumn("reportName", String.class), new ColumnColumn("createTime", DATE.class), new ColumnColumn("description", String.class)};
	}

	private static final class FavoriteNodeTable {
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("userName", String.class), new ColumnColumn("type", Integer.class), new ColumnColumn("entryid", String.class)};
	}

	private static final class Role_HomePageTable {
		/**
		 * In this layout and the ones below, CUSTOMROLECOLUMNS is the company layout followed by
		 * an extra srolename column. That last position is why the write methods append the role
		 * name after all other values when isCompany is false.
		 */
		private static final ColumnColumn[] COMPANYCOLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("roleid", String.class), new ColumnColumn("homepageid", String.class), new ColumnColumn("view", String.class)};
		private static final ColumnColumn[] CUSTOMROLECOLUMNS;

		static {
			CUSTOMROLECOLUMNS = (ColumnColumn[])ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
		}
	}

	private static final class Role_ModuleTable {
		/**
		 * The type column is declared Integer, yet writeRoleModulePrivilegeTableData always fills
		 * it with -1 as text.
		 */
		private static final ColumnColumn[] COMPANYCOLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("roleid", String.class), new ColumnColumn("type", Integer.class), new ColumnColumn("moduleid", String.class), new ColumnColumn("view", String.class), new ColumnColumn("authorized", String.class)};
		private static final ColumnColumn[] CUSTOMROLECOLUMNS;

		static {
			CUSTOMROLECOLUMNS = (ColumnColumn[])ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
		}
	}

	private static final class Role_DepAndCRolePrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("roleid", String.class), new ColumnColumn("type", Integer.class), new ColumnColumn("deporcroleid", String.class)};
		private static final ColumnColumn[] CUSTOMROLECOLUMNS;

		static {
			CUSTOMROLECOLUMNS = (ColumnColumn[])ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
		}
	}

	private static final class RoleDataConnectionPrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("roleId", String.class), new ColumnColumn("name", String.class), new ColumnColumn("view", String.class)};
		private static final ColumnColumn[] CUSTOMROLECOLUMNS;

		static {
			CUSTOMROLECOLUMNS = (ColumnColumn[])ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
		}
	}

	private static final class RoleTemplatePrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("roleId", String.class), new ColumnColumn("path", String.class), new ColumnColumn("page", String.class), new ColumnColumn("write", String.class), new ColumnColumn("design", String.class)};
		private static final ColumnColumn[] CUSTOMROLECOLUMNS;

		static {
			CUSTOMROLECOLUMNS = (ColumnColumn[])ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
		}
	}

	private static final class RolePrivilegeTable {
		/**
		 * Column order here fixes the order writeRolePrivilegeTableData uses for each row: id,
		 * roleid, type, entryid, view, authorized, edit.
		 */
		private static final ColumnColumn[] COMPANYCOLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("roleid", String.class), new ColumnColumn("type", Integer.class), new ColumnColumn("entryid", String.class), new ColumnColumn("view", String.class), new ColumnColumn("authorized", String.class), new ColumnColumn("edit", String.class)};
		private static final ColumnColumn[] CUSTOMROLECOLUMNS;

		static {
			CUSTOMROLECOLUMNS = (ColumnColumn[])ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
		}
	}

	private static final class SRole_UserTable {
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("sroleid", String.class), new ColumnColumn("username", String.class), new ColumnColumn("srolename", String.class)};
	}

	private static final class SRoleTable {
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("rolename", String.class), new ColumnColumn("description", String.class)};
	}

	private static final class JRoleTable {
		/**
		 * departmentid and dpMarkValue come last, matching the last two values that
		 * writeJRoleTableData adds to each row.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{new ColumnColumn("id", String.class), new ColumnColumn("department", String.class), new ColumnColumn("post", String.class), new ColumnColumn("description", String.class), new ColumnColumn("departmentid", String.class), new ColumnColumn("dpMarkValue", String.class)};
	}

	private static final class CustomRoleForeignKeyToUserTable {
		private static final ColumnColumn[] USERCUSTOMROLERELATIONCOLUMN = new ColumnColumn[]{new ColumnColumn("userid", String.class), new ColumnColumn("customroleid", String.class)};
	}

	private static final class CompanyRoleForeignKeyToUserTable {
		/**
		 * One row per job of a user, linking the user id to a department id and a post id.
		 */
		private static final ColumnColumn[] USERCOMPANYROLERELATIONCOLUMN = new ColumnColumn[]{new ColumnColumn("userid", String.class), new ColumnColumn("departmentid", String.class), new ColumnColumn("postid", String.class)};
	}

	private static final class UserTable {
		/**
		 * The column order matches the list that writeUserTableData builds: id, user name,
		 * password, display name, email, mobile.
		 */
		private static final ColumnColumn[] USERCOLUMN = new ColumnColumn[]{new ColumnColumn("userid", String.class), new ColumnColumn("username", String.class), new ColumnColumn("password", String.class), new ColumnColumn("name", String.class), new ColumnColumn("email", String.class), new ColumnColumn("mobile", String.class)};
	}

	private static final class DepartmentTable {
		private static final ColumnColumn[] DEPARTMENTCOLUMN = new ColumnColumn[]{new ColumnColumn("departmentid", String.class), new ColumnColumn("parentdepartmentid", String.class), new ColumnColumn("departmentname", String.class), new ColumnColumn("description", String.class)};
	}

	private static final class PostTable {
		/**
		 * Post name comes before post id, because writePostTableData adds the map key (name)
		 * before the value (id).
		 */
		private static final ColumnColumn[] POSTCOLUMN = new ColumnColumn[]{new ColumnColumn("postname", String.class), new ColumnColumn("postid", String.class)};
	}
}
