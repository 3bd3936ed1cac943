/*
 * Holds the platform's persisted settings from fsconfig.xml: switches, styles, theme,
 * authorization and authentication attributes, the user data control, a login plugin id and a
 * per-user map of mobile device bindings. One provider is kept in a volatile static field and
 * built lazily by getProviderInstance. Depending on cluster state it is a local object read from
 * the file, a local object also exported over RPC, or an RPC proxy to the main service. readXML
 * and writeXML map the fields to and from the file. Static hooks drop the provider on environment
 * change, swap in a synced copy, load user limits from the license, and clear or rebuild the
 * decision cache when the user control changes.
 */
package com.fr.fs;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.cluster.rpc.RPC;
import com.fr.cluster.sync.PrepareCallback;
import com.fr.cluster.sync.Sync;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.auth.DefaultAuthenticateObjectType;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserDeviceInfo;
import com.fr.fs.basic.AutoBackupTimerAttr;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.basic.SystemStyle;
import com.fr.fs.basic.Theme;
import com.fr.fs.basic.UpgradeProgressAttr;
import com.fr.fs.cache.AlphabetUserDeviceComparator;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.cache.decision.plolicy.CachePolicy;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.LoginUserControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.UserDataControlFactory;
import com.fr.fs.control.UserDeviceControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.event.UserControlChangeListener;
import com.fr.fs.fun.FSConfigCompatibleProcessor;
import com.fr.fs.fun.ThemeFinder;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.SiteCenter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.SortedJSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.LicUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ResourceHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends XMLFileManager so the file named by fileName() is read through readXML and written
 * through writeXML. Implements FSConfigProvider so a cluster member can hold an RPC proxy in place
 * of a local object.
 */
public class FSConfig extends XMLFileManager implements FSConfigProvider {
    private static final String XML_TAG = "fsconfig";
    private static final String FS_CONFIG_FILE_NAME = "fsconfig.xml";
    private static final String XML_PLUGIN_TAG = "Plugin";
    /**
     * Defaults of 0 leave both login-user limits off, because initLoginUserListByType acts only
     * when a limit is above 0.
     */
    public static final int DEFAULT_USER_LIMIT = 0;
    public static final int DEFAULT_MOBILE_USER_AUTH_LIMIT = 0;

    /**
     * These are static and declared before the static block, so their default initializers run
     * first and do not overwrite the license values that the block sets.
     */
    private static int userLimit = DEFAULT_USER_LIMIT;//参与权限控制的用户数限制
    private static int mobileUserAuthLimit = DEFAULT_MOBILE_USER_AUTH_LIMIT;//参与手机端权限控制的用户数限制

    private boolean useFS = false;

    /**
     * Default user store. readAttr and a UerDataControl child node replace it when the file is
     * read, and setControl swaps it at run time.
     */
    private UserDataControl control = HSQLDBDAOControl.getInstance();

    /**
     * Shared singleton that readXML fills in place. writeXML writes it in a child tag opened right
     * after the root attributes.
     */
    private SystemManagerFavoriteAndADHOC sysManagerFvAndAD = SystemManagerFavoriteAndADHOC.getInstance();
    private Theme theme = new Theme("default");
    /**
     * When empty, writeXML writes no Plugin tag. readXML restores the value from that tag's
     * pluginId attribute, defaulting to empty.
     */
    private String pluginId = "";  // 登录插件id
    private DatabaseAdapterAttr databaseAdapterAttr = new DatabaseAdapterAttr();
    // 各种开关
    private SystemAttr systemAttr = new SystemAttr();
    // 界面相关
    private SystemStyle systemStyle = new SystemStyle();
    private AutoBackupTimerAttr autoBackupTimerAttr = new AutoBackupTimerAttr();

    /**
     * Set in readAttr from the reader's XML version check.
     */
    private boolean needUpdate = true;
    private AuthenticateObjectType authenticateObjectType = new DefaultAuthenticateObjectType();
    private boolean mobileDeviceBinding = false;

    /**
     * Keyed by user name. It holds device bindings read from the file until transferDeviceInfo
     * moves them into the database. Because it is a HashMap, write order and
     * getUserDeviceJSONObject order follow hash order.
     */
    private Map<String, UserDevice> userDeviceMap = new HashMap<String, UserDevice>();

    private AuthorizeAttr authorizeAttr = new AuthorizeAttr();

    // 配置文件版本号
    private long xmlVersion;
    // 用于表示注册为clusterServlet的传输方法是否已被替换为IO同步
    private boolean isSyncTransferred = true;

    private CachePolicy cachePolicy;

    private UpgradeProgressAttr upgradeProgress = new UpgradeProgressAttr();

    /**
     * Volatile so the unlocked null check in getProviderInstance sees a value published under the
     * class lock. The env-change listener sets it back to null, and the cluster sync callback
     * replaces it.
     */
    private static volatile FSConfigProvider fsConfig = null;

    /**
     * Casts the provider to the concrete class for callers that need members outside
     * FSConfigProvider.
     */
    public static FSConfig getInstance() {
            return (FSConfig) getProviderInstance();
    }

    /**
     * Double-checked lazy access. The fast path returns the cached provider without locking;
     * otherwise refreshFSConfig builds it under the class lock, and this method returns whatever
     * refreshFSConfig left in the field.
     */
    public static FSConfigProvider getProviderInstance() {
        if (fsConfig != null) {
            return fsConfig;
        }

        refreshFSConfig();
        return fsConfig;
    }

    /**
     * Moves device records held in the file into the database through UserDeviceControl, then
     * rewrites the file so the moved records are not read again. An empty map returns at once and
     * skips the write. Example: a user has three devices and the second insert throws. That user
     * keeps one device and stays in the map, while a user whose inserts all succeed is removed.
     */
    public void transferDeviceInfo(){
        if(userDeviceMap.isEmpty()){
            return;
        }
        // Explicit iterators allow entries to be removed during the walk. Removing through the map
        // directly inside this loop would end it with a ConcurrentModificationException.
        for (Iterator<UserDevice> devices = userDeviceMap.values().iterator(); devices.hasNext(); ) {
            UserDevice userDevice = devices.next();
            // a device info leaves the map once it is in the database; one that fails stays for the next transfer
            for (Iterator<DeviceInfo> infos = userDevice.getDeviceInfoList().iterator(); infos.hasNext(); ) {
                DeviceInfo info = infos.next();
                try {
                    UserDeviceControl.getInstance().addUserDeviceInfo(
                            new UserDeviceInfo(userDevice.getUsername(),
                                    info.getMacAddress(),
                                    info.getDeviceName(),
                                    info.isPassed()));
                    infos.remove();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            // Relies on the removals above acting on the device's own list. A user with no records
            // left is dropped from the map.
            if (userDevice.getDeviceInfoList().isEmpty()) {
                devices.remove();
            }
        }
        // Persists the map with the moved records removed. A write failure is only logged, and the
        // in-memory map keeps its reduced state.
        try {
            writeResource();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    static {
        //随着环境改变而刷新
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                // With the field cleared, the next getProviderInstance call rebuilds the config
                // for the new environment.
                fsConfig = null;
            }
        });

        // When the cluster sync layer delivers a prepared copy of fsconfig.xml, that object
        // becomes the provider directly, without going through refreshFSConfig.
        Sync.register(FS_CONFIG_FILE_NAME, new PrepareCallback() {
            public void done(Object obj) {
                fsConfig = (FSConfig) obj;
            }
        });

        //初始化 用户数限制
        byte[] bytes = StableUtils.getBytes();
        // Limits change only when a license is present, decodes to JSON, and its DEADLINE lies
        // after the current time. Values are clamped to 0 or more, so FS_USER of -5 gives 0, and a
        // missing key reads as 0 through optInt. Any exception leaves both limits at their default
        // of 0.
        try {
            if (bytes != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LicUtils.decode(bytes, baos);
                String licInfo = new String(baos.toByteArray(), "UTF-8");
                JSONObject jo = new JSONObject(licInfo);
                if (jo.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis()) {
                    userLimit = Math.max(0, jo.optInt("FS_USER"));
                    mobileUserAuthLimit = Math.max(0, jo.optInt("MOBILE_FS_USER"));
                }
            }
        } catch (Exception e) {
            //使用默认值
        }

        // Keeps the decision cache in step with a user-control switch. change clears the cache
        // through the current provider, and afterChange rebuilds it. A rebuild failure is logged
        // by its message only.
        FSContext.addUserControlChangeListener(new UserControlChangeListener() {
            @Override
            public void change(UserDataControl control) {
                FSConfig.getProviderInstance().clearCache();
            }

            @Override
            public void afterChange(UserDataControl control) {
                try {
                    DecisionCacheManager.getCacheExecutor().buildCache();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the provider under the class lock. The second null check stops a thread that waited
     * on the lock from building it again. Within this method only a leader or standalone instance
     * reads fsconfig.xml; a cluster member keeps its proxy and reads nothing.
     */
    private static void refreshFSConfig() {
        synchronized (FSConfig.class) {
            if (fsConfig != null) {
                return;
            }
            if (isClusterMember()) {
                return;
            }
            // isClusterMember has just assigned fsConfig, so this reads the file into the new
            // local instance.
            fsConfig.readXMLFile();
        }
    }

    /**
     * Chooses the provider by cluster state and stores it in fsConfig as a side effect. The return
     * value only tells the caller whether to skip the file read. As a static synchronized method
     * it takes the class lock that refreshFSConfig already holds, which Java allows because
     * monitors are reentrant.
     */
    private static synchronized boolean isClusterMember() {

        switch (BaseClusterHelper.getClusterState()) {
            case LEADER:
                fsConfig = new FSConfig();
                // The leader exports its local instance so that the members' proxies call into it.
                RPC.registerSkeleton(fsConfig);
                return false;
            case MEMBER:
            	String serviceIP = BaseClusterHelper.getMainServiceIP();
                // A member gets an RPC proxy to the main service's address, so calls through the
                // provider go to that node instead of a local copy.
                fsConfig = (FSConfigProvider) RPC.getProxy(FSConfig.class, serviceIP);
                return true;
            // Any other state is standalone: it gets a local instance like the leader's, but
            // without RPC export.
            default:
                fsConfig = new FSConfig();
                return false;
        }
    }

    /**
     * Private, so within this class instances are created only in isClusterMember.
     */
    private FSConfig() {
    }




    @Override
    public String fileName() {
        return FS_CONFIG_FILE_NAME;
    }

	public CachePolicy getCachePolicy() {
		return cachePolicy;
	}

    @Override
    public SystemAttr getSystemAttr() {
        return systemAttr;
    }

    public SystemStyle getSystemStyle() {
        return systemStyle;
    }

    public void setSystemStyle(SystemStyle systemStyle) {
        this.systemStyle = systemStyle;
    }

    @Override
    public void setSystemAttr(SystemAttr systemAttr) {
        this.systemAttr = systemAttr;
    }

    public AutoBackupTimerAttr getAutoBackupTimerAttr() {
        return autoBackupTimerAttr;
    }

    @Override
    public void setAutoBackupTimerAttr(AutoBackupTimerAttr autoBackupTimerAttr) {
        this.autoBackupTimerAttr = autoBackupTimerAttr;
    }

    public boolean isUseFS() {
        return useFS;
    }

    public void setUseFS(boolean useFS) {
        this.useFS = useFS;
    }

    public UserDataControl getControl() {
        return control;
    }

    /**
     * 设置控制方式
     *
     * @param control 控制方式
     * @return 成功返回true
     */
    public boolean setControl(UserDataControl control) {
        this.control = control;
        // Listeners are notified before init runs. The listener registered in the static block
        // clears the decision cache on change and rebuilds it on afterChange.
        FSContext.fireUserControlChange(control);

        // The result starts as init's outcome and is forced to false if the config write below
        // fails. True therefore means init succeeded and either the save succeeded or a
        // compatibility plugin took over the save.
        boolean res = control.init();
        // A registered compatibility plugin takes over persisting the new control. Only when no
        // plugin is registered is the config written here.
        FSConfigCompatibleProcessor processor = (FSConfigCompatibleProcessor) ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
        if (processor != null) {
            processor.compatibleControlSet();
        } else {
            try {
                FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
            } catch (Exception e1) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Errors are logged, not thrown, so callers such as the user-control listener carry on.
     */
    @Override
    public void clearCache() {
        try {
            DecisionCacheManager.getCacheExecutor().clearCache();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public boolean needUpdate() {
    	return true;
    }

    public void setNeedUpdate(boolean needUpdate) {
    	this.needUpdate = needUpdate;
    }

    public AuthorizeAttr getAuthorizeAttr() {
        return authorizeAttr;
    }

    public void setAuthorizeAttr(AuthorizeAttr authorizeAttr) {
        this.authorizeAttr = authorizeAttr;
    }

    /**
     * Returns the configured authentication type cast to the caller's type when it is an instance
     * of that type, and null otherwise. The cast is unchecked, so the instanceof test is its only
     * guard.
     */
    public <T> T getAuthenticateObjectType(Class<? extends T> type) {
        if (StableUtils.objectInstanceOf(authenticateObjectType, type)) {
            return (T) authenticateObjectType;
        }
        return null;
    }

    public AuthenticateObjectType getAuthenticateObjectType() {
        return authenticateObjectType;
    }

    public void setAuthenticateObjectType(AuthenticateObjectType authenticateObjectType) {
        this.authenticateObjectType = authenticateObjectType;
    }

    @Override
    public boolean isMobileDeviceBinding() {
        return this.mobileDeviceBinding;
    }

    @Override
    public void setMobileDeviceBinding(boolean mobileDeviceBinding) {
        this.mobileDeviceBinding = mobileDeviceBinding;
    }

    @Override
    public void addUserDevice(String userName, UserDevice userDevice) {
        this.userDeviceMap.put(userName, userDevice);
    }

    @Override
    public void addUserDevice(String userName, DeviceInfo deviceInfo) {
        UserDevice userDevice = this.userDeviceMap.get(userName);

        if (userDevice != null) {
            userDevice.addDeviceInfo(deviceInfo);
        } else {
            this.userDeviceMap.put(userName, new UserDevice(userName, deviceInfo));
        }
    }

    @Override
    public UserDevice getUserDevice(String userName) {
        return this.userDeviceMap.get(userName);
    }

    @Override
    public UserDevice removeUserDevice(String userName) {
        // Returns the removed entry, or null if the user had none.
        return this.userDeviceMap.remove(userName);
    }


    @Override
    public JSONObject getUserDeviceJSONObject() throws JSONException {
        JSONObject result = new JSONObject();

        for (String userName : this.userDeviceMap.keySet()) {
            result.put(userName, this.userDeviceMap.get(userName).toJSONArray());
        }

        return result;
    }

    @Override
    public JSONObject getSortedUserDeviceJSONObject() throws JSONException {
        JSONObject result = SortedJSONObject.create();

        // Copies the values into a list so they can be sorted with the locale-aware comparator
        // without touching the map. They are then inserted in that order into a sorted JSON
        // object.
        List<UserDevice> userDevices = new ArrayList<UserDevice>(this.userDeviceMap.values());
        Collections.sort(userDevices, new AlphabetUserDeviceComparator(FRContext.getLocale()));

        for (int i = 0; i < userDevices.size(); i++) {
            result.put(userDevices.get(i).getUsername(), userDevices.get(i).toJSONArray());
        }

        return result;
    }

    @Override
    public int getUserLimit() {
        return userLimit;
    }

    @Override
    public int getMobileUserAuthLimit() {
        return mobileUserAuthLimit;
    }

    /**
     * Brings the login-user list for one login type in line with its license limit. loginType is a
     * bit flag: 1 selects the platform list and limit, and any other value selects the mobile
     * ones. A user's stored type is the OR of the flags it holds. With a limit of 0 nothing
     * changes.
     */
    @Override
    public void initLoginUserListByType(int loginType) {
        List<LoginUser> loginUserList;
        int userLimit;
        if (loginType == 1) {
            loginUserList = LoginUserControl.getFSLoginUserList();
            userLimit = getUserLimit();
        } else {
            loginUserList = LoginUserControl.getMobileLoginUserList();
            userLimit = getMobileUserAuthLimit();
        }
        // First run for this type: the first limit users by user name receive the flag. Example:
        // 12 users and a limit of 5 give len = 5. A listed user who already has type 2 becomes 2 |
        // 1 = 3 and is saved.
        if (userLimit > 0 && loginUserList.isEmpty()) {//初始化limit个用户
            try {
                List<User> users = getControl().getUserDAO().findAllSortByUserName();

                int size = users.size();
                int len = Math.min(size, userLimit);
                for (int i = 0; i < len; i++) {
                    String username = users.get(i).getUsername();
                    if (LoginUserControl.hasLoginUser(username)) {
                        LoginUser loginUser = LoginUserControl.getLoginUser(username);
                        loginUser.setLoginType(loginUser.getLoginType() | loginType);
                        LoginUserControl.saveOrUpdateLoginUser(loginUser);
                    } else {
                        LoginUserControl.addLoginUser(new LoginUser(username, loginType));
                    }
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (userLimit > 0 && loginUserList.size() > userLimit) {
            try {
                // 超出limit的用户去掉该登录类型，无剩余类型时删除
                for (int i = userLimit; i < loginUserList.size(); i++) {
                    LoginUser loginUser = loginUserList.get(i);
                    int oldType = loginUser.getLoginType();
                    // loginType ^ 3 is the mask of the other flag. Example for loginType 1: the
                    // mask is 2, so a user of type 3 keeps 2 and is saved, while a user of type 1
                    // becomes 0 and is deleted.
                    oldType &= loginType ^ 3;
                    if (oldType > 0) {
                        loginUser.setLoginType(oldType);
                        LoginUserControl.saveOrUpdateLoginUser(loginUser);
                    } else {
                        LoginUserControl.deleteLoginUser(loginUser);
                    }
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    @Override
    public long getXmlVersion() {
        return xmlVersion;
    }

    @Override
    public void setXmlVersion(long xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    @Override
    public Theme getTheme() {
        return theme;
    }

    @Override
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public String getLoginPluginId() {
        return pluginId;
    }

    public void setLoginPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public boolean isSyncTransferred() {
        return isSyncTransferred;
    }

    public void setSyncTransferred(boolean syncTransferred) {
        isSyncTransferred = syncTransferred;
    }

    @Override
    public Map<String, Object> getFSParaMap(String username, long userId) throws Exception {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("userName", username);
        para.put("jsVersion", ResourceHelper.getJsVersion());
        para.put("cssVersion", ResourceHelper.getCssVersion());
        para.put("position", UserControl.getInstance().getUserDPWithAllDepartment(userId));
        para.put("srole", UserControl.getInstance().getAllSRoleNames(userId));
        //是否注册
        para.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null));
        //注册邮箱
        para.put("registerMail", SiteCenter.getInstance().acquireUrlByKind("register.email", ProductConstants.BUSINESS_EMAIL));
        //注册Lic
        if(FRContext.getLocale() == Locale.JAPAN || FRContext.getLocale() == Locale.JAPANESE){
            // Japanese locales, matched by identity against the two Locale constants, get a
            // separate register link with no fallback default.
            para.put("registerUrl", SiteCenter.getInstance().acquireUrlByKind("register.jp"));
        }else{
            para.put("registerUrl", SiteCenter.getInstance().acquireUrlByKind("register.url", ProductConstants.REGISTER_URL));
        }
        para.put("hasRegistePrivilege", UserControl.getInstance().hasModulePrivilege(userId, 8L));
        para.put("isLicExist", BaseUtils.checkLicExist());
        para.put("authenticateType", authenticateObjectType.markType());
        para.put("templatePrivilegeType", PrivilegeManager.getProviderInstance().getPrivilegeFilterType());
        para.put("dataConnectionAuthority", authorizeAttr.isDataConnectionAuthority());
        para.put("isAdmin", userId == UserControl.getInstance().getSuperManagerID());        //判断是否是admin用户
        //判断MessageDataAccess对象是否大于2个
        para.put("forceMessage", MessageHelper.getMessageDataAccessObjectCount() > 2);
        // The module root info from getRootInfo is stored as a JSON string, not as an object.
        para.put("roots",  this.getRootInfo(userId).toString());
        // Any control type other than 0 counts as table-data users. readAttr maps type 1 to
        // TableDataDAOControl.
        para.put("isTableDataUser", control.getControlType()!=0);
        para.put("supportModules", new JSONArray(PlateController.supportModules()));
        para.put("ismobilebinddev", String.valueOf(isMobileDeviceBinding()));
        //获取特殊节点
        para.put("departmentAllID", CompanyRoleControl.getInstance().getDepartmentAllID());
        para.put("postAllID", CompanyRoleControl.getInstance().getPostAllID());
        // limit
        para.put("userLimit", getUserLimit());
        para.put("mobileUserAuthLimit", getMobileUserAuthLimit());
        para.put("pluginId",pluginId);

        // A plugin ThemeFinder wins. Without one, the default finder from FSOpenEntryService picks
        // the user's theme.
        ThemeFinder themeFinder = (ThemeFinder) ExtraPlatformClassManager.getInstance().getSingle("ThemeFinder");
        if (themeFinder == null) {
            themeFinder = FSOpenEntryService.DefaultThemeFinder.getInstance();
        }
        para.put("theme", themeFinder.find(username).createJSONObject());

        // Filled last, so any keys these objects write replace the values set above.
        if (authorizeAttr != null) {
            authorizeAttr.fillAttrToMap(para);
        }
        if (systemStyle != null) {
            systemStyle.fillAttrToMap(para);
        }
        if (systemAttr != null) {
            systemAttr.fillAttrToMap(para);
        }
        return para;
    }

    @Override
    public JSONObject getRootInfo(long userId) throws Exception {
        JSONObject rootInfo = JSONObject.create();
        rootInfo.put("modules", ModuleControl.getInstance().getModuleRootShowInfo(userId));
        return rootInfo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            userDeviceMap.clear();
            readAttr(reader);
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A compatibility plugin sees each child node first, and the built-in branches below
            // still run afterward for the same tag.
            FSConfigCompatibleProcessor processor = (FSConfigCompatibleProcessor) ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
            if (processor != null) {
                processor.compatibleFSConfigChildNode(reader, tagName, this);
            }

            // The tag spelling must match the one writeXML uses. The type attribute, defaulting to
            // 0, picks the implementation from the factory, which then reads its own settings.
            // This replaces the control chosen in readAttr.
            if ("UerDataControl".equals(tagName)) {
                control = UserDataControlFactory.create(reader.getAttrAsInt("type", 0));
                reader.readXMLObject(control);
            } else if (ComparatorUtils.equals("systemManagerFavoriteAndADHOCReport", tagName)) {
                // The shared singleton is filled in place and must be initialised again after
                // reading.
                reader.readXMLObject(sysManagerFvAndAD);
                sysManagerFvAndAD.init();
            } else if ("UserDevice".equals(tagName)) {
                // Each UserDevice node becomes one map entry keyed by the user name it carries. A
                // repeated name overwrites the earlier entry.
                UserDevice userDevice = new UserDevice();
                userDevice.readXML(reader);
                userDeviceMap.put(userDevice.getUsername(), userDevice);
            } else if ("AuthenticateObjectType".equals(tagName)) {
                this.authenticateObjectType = (AuthenticateObjectType) GeneralXMLTools.readXMLable(reader);
            } else if (tagName.equals("SystemAttr")) {
                // Each attribute group is replaced by a fresh object before reading, so nothing
                // from an earlier load carries over.
                systemAttr = new SystemAttr();
                systemAttr.readXML(reader);
            } else if (tagName.equals("AuthorizeAttr")) {
                authorizeAttr = new AuthorizeAttr();
                authorizeAttr.readXML(reader);
            } else if ("fstheme".equals(tagName)) {
                this.theme = new Theme();
                theme.readXML(reader);
            } else if ("SystemStyle".equals(tagName)) {
                this.systemStyle = new SystemStyle();
                systemStyle.readXML(reader);
            } else if ("AutoBackupTimerAttr".equals(tagName)) {
                this.autoBackupTimerAttr = new AutoBackupTimerAttr();
                autoBackupTimerAttr.readXML(reader);
            } else if ("DatabaseAdapterAttr".equals(tagName)) {
                this.databaseAdapterAttr = new DatabaseAdapterAttr();
                databaseAdapterAttr.readXML(reader);
            } else if (XML_PLUGIN_TAG.equals(tagName)) {
                this.pluginId = reader.getAttrAsString("pluginId", "");
            } else if ("UpgradeProgressAttr".equals(tagName)) {
                upgradeProgress = new UpgradeProgressAttr();
                upgradeProgress.readXML(reader);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("useFS", useFS);
        writer.attr("isSyncTransferred", isSyncTransferred);
        writer.attr("mobileDeviceBinding", mobileDeviceBinding);

        writeSMFavoriteAndADHOCReportXML(writer);

        writer.end();

        // The child order here need not match readXML, which dispatches by tag name.
        writeMobileUserDevices(writer);
        writeAuthenticateObjectType(writer);
        writeSystemAttr(writer);
        writeAuthorizeAttr(writer);

        // readXML uses this tag name and the type attribute to rebuild the control through
        // UserDataControlFactory.
        if (control != null) {
            writer.startTAG("UerDataControl");
            writer.attr("type", control.getControlType());
            control.writeXML(writer);
            writer.end();
        }

        if (theme != null) {
            theme.writeXML(writer);
        }
        if (systemStyle != null) {
            systemStyle.writeXML(writer);
        }
        if (autoBackupTimerAttr != null) {
            autoBackupTimerAttr.writeXML(writer);
        }
        if (databaseAdapterAttr != null) {
            databaseAdapterAttr.writeXML(writer);
        }
        if (upgradeProgress != null) {
            upgradeProgress.writeXML(writer);
        }
        // An empty plugin id writes no Plugin tag, and that reads back as empty.
        if (StringUtils.isNotEmpty(pluginId)) {
            writer.startTAG(XML_PLUGIN_TAG);
            writer.attr("pluginId", pluginId);
            writer.end();
        }

		writer.end();
	}

	/**
	 * Reads the root attributes in a fixed order. First useFS, then mobile binding, read through a
	 * compatibility plugin if one is registered. Then the control type and the version fields, and
	 * last isSyncTransferred, whose rule depends on the xmlVersion read just before it.
	 */
	private void readAttr(XMLableReader reader) {
		useFS = reader.getAttrAsBoolean("useFS", false);
        FSConfigCompatibleProcessor processor = (FSConfigCompatibleProcessor) ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
        if (processor != null){
            processor.compatibleFSConfigAttr(reader, this);
        }else{
			setMobileDeviceBinding(reader.getAttrAsBoolean("mobileDeviceBinding", false));
		}

		// controlType 1 selects table-data users, and any other value selects the default HSQLDB
		// control.
		int controlType = reader.getAttrAsInt("controlType", 0);
		if (controlType == 1) {
			control = TableDataDAOControl.getInstance();
		} else {
			control = HSQLDBDAOControl.getInstance();
		}
        // needUpdate comes from the reader's version check, while xmlVersion comes from the
        // attribute, defaulting to 0.
        this.setNeedUpdate(reader.getXMLVersion().needVersionUpdate());
        this.setXmlVersion(reader.getAttrAsLong("xmlVersion", 0L));
        // 旧版本配置中isSyncTransferred默认为false，新版本默认为true
        if (this.getXmlVersion() < 20170715) {
            // Example: a file without xmlVersion reads 0, so a missing isSyncTransferred attribute
            // gives false here.
            isSyncTransferred = reader.getAttrAsBoolean("isSyncTransferred", false);
        } else {
            // 仅当读取值为false时，isSyncTransferred才会置为false
            boolean loadValue = reader.getAttrAsBoolean("isSyncTransferred", true);
            // A missing or true attribute leaves the field as it was, which is true on a new
            // instance. A false set by an earlier read therefore survives a reread.
            if (!loadValue) {
                isSyncTransferred = false;
            }
        }
    }

    private void writeSystemAttr(XMLPrintWriter writer) {
        if (systemAttr != null) {
            systemAttr.writeXML(writer);
        }
    }

    private void writeAuthorizeAttr(XMLPrintWriter writer) {
        if (authorizeAttr != null) {
            authorizeAttr.writeXML(writer);
        }
    }

    private void writeDatabaseAdapt(XMLPrintWriter writer) {
        if (databaseAdapterAttr != null) {
            databaseAdapterAttr.writeXML(writer);
        }
    }

    private void writeAuthenticateObjectType(XMLPrintWriter writer) {
        if (authenticateObjectType != null) {
            GeneralXMLTools.writeXMLable(writer, authenticateObjectType, "AuthenticateObjectType");
        }
    }

    /**
     * Writes one UserDevice node per map entry, in hash order.
     */
    private void writeMobileUserDevices(XMLPrintWriter writer) {
        for (String userName : userDeviceMap.keySet()) {
            userDeviceMap.get(userName).writeXML(writer);
        }
    }

    /**
     * Leaves the tag open; writeXML closes it.
     */
    private void writeSMFavoriteAndADHOCReportXML(XMLPrintWriter writer) {
        writer.startTAG("systemManagerFavoriteAndADHOCReport");
        sysManagerFvAndAD.writeXML(writer);
    }

    public DatabaseAdapterAttr getDatabaseAdapterAttr() {
        return databaseAdapterAttr;
    }

    public void setDatabaseAdapterAttr(DatabaseAdapterAttr databaseAdapterAttr) {
        this.databaseAdapterAttr = databaseAdapterAttr;
    }

    @Override
    public boolean writeResource() throws Exception {
        return FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    @Override
    public Collection<UserDevice> getUserDeviceList() {
        return this.userDeviceMap.values();
    }


    @Override
    public UpgradeProgressAttr getUpgradeProgress() {
        return upgradeProgress;
    }

    @Override
    public void setUpgradeProgress(UpgradeProgressAttr upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    @Override
    public LoginConfig getLoginConfig() {
        return new LoginConfig();
    }
}
