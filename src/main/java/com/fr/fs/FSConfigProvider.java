/*
 * Declares the platform configuration that is kept as a remote XML file. It covers cache policy,
 * system attributes and style, auto backup, authorization, authentication object type, database
 * adapter, theme, login plugin, login settings and upgrade progress. Beyond plain accessors it
 * manages a user data control, per-user device bindings with JSON views of them, a one-off
 * transfer of device records, and login user lists per type. `readXML` and `writeXML` move the
 * whole state to and from XML, with `getXmlVersion`/`setXmlVersion` tracking its version. In the
 * shown code, `FSContext.setUsingFS` flips `isUseFS` and writes the provider through the current
 * environment, and `FSBridge` reads `getAuthorizeAttr` to decide whether data connection
 * privileges apply.
 */
package com.fr.fs;

import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.basic.AutoBackupTimerAttr;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.basic.SystemStyle;
import com.fr.fs.basic.Theme;
import com.fr.fs.basic.UpgradeProgressAttr;
import com.fr.fs.cache.decision.plolicy.CachePolicy;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collection;
import java.util.Map;

/**
 * Because it extends `RemoteXMLFileManagerProvider`, an implementation is the object
 * `FSContext.setUsingFS` passes to `writeResource` after changing the flag.
 */
public interface FSConfigProvider extends RemoteXMLFileManagerProvider {

    /**
     * 获取缓存策略属性.
     * @return 返回缓存策略属性.
     */
    CachePolicy getCachePolicy();
	
	/**
	 * 获得系统属性
	 * @return 系统属性
	 */
	SystemAttr getSystemAttr();

	/**
	 * 获得系统样式
	 * @return 系统样式
	 */
	SystemStyle getSystemStyle();
	
	/**
	 * 设置系统样式
	 * @param systemStyle 系统样式
	 */
	void setSystemStyle(SystemStyle systemStyle);

	/**
	 * 设置系统属性
	 * @param systemAttr 系统属性
	 */
	void setSystemAttr(SystemAttr systemAttr);

	/**
	 * 获取自动备份属性
     * @return   自动备份属性
     */
    AutoBackupTimerAttr getAutoBackupTimerAttr();

    /**
     * 自动备份属性
     * @param autoBackupTimerAttr 自动备份属性
     */
    void setAutoBackupTimerAttr(AutoBackupTimerAttr autoBackupTimerAttr);

    /**
	 * 是否使用分权限管理
	 * @return 是否使用分权限管理
	 */
	boolean isUseFS();

	/**
	 * 设置是否使用分权限管理
	 * @param useFS 是否使用分权限管理
	 */
	void setUseFS(boolean useFS);

	/**
	 * 获得内置用户控制器
	 * @return 用户控制器
	 */
	UserDataControl getControl();

	/**
	 * 设置新的控制器
	 * @param control 用户控制器
	 * @return 是否设置成功
	 */
	boolean setControl(UserDataControl control);

	/**
	 * 清除缓存
	 */
	void clearCache();

	/**
	 * 获得是否需要更新.
	 * @return 返回是否需要更新.
	 */
	boolean needUpdate();

	/**
	 * 设置是否需要更新
	 * @param need 是否需要更新
	 */
	void setNeedUpdate(boolean need);

	/**
	 * 获得操作权限
	 * @return 操作权限
	 */
	AuthorizeAttr getAuthorizeAttr();

	/**
	 * 设置操作权限
	 * @param auth 操作权限
	 */
	void setAuthorizeAttr(AuthorizeAttr auth);
	

	/**
	 * 获得认证用户方式和认证的单位及其属性
	 * @param clazz 类
	 * @return 认证用户方式和认证的单位及其属性
     */
	<T> T getAuthenticateObjectType(Class<? extends T> clazz);

	/**
	 * 认证用户方式和认证的单位及其属性
	 */
	public AuthenticateObjectType getAuthenticateObjectType();

	/**
	 * 认证用户方式和认证的单位及其属性
	 * @param authObjType the type
     */
	void setAuthenticateObjectType(AuthenticateObjectType authObjType);

	/**
	 * 数据库适配类型
	 * @return 数据库适配类型
	 */
	DatabaseAdapterAttr getDatabaseAdapterAttr();

	/**
	 * Replaces the value returned by `getDatabaseAdapterAttr`.
	 */
	void setDatabaseAdapterAttr(DatabaseAdapterAttr databaseAdapterAttr);

    /**
     * 获得移动设备绑定是否开启.
     *
     * @return true开启,false不开启(默认)
     */
    boolean isMobileDeviceBinding();

    /**
     * 设置移动设备绑定是否开启.
     *
     * @param enable true开启,false不开启(默认)
     */
    void setMobileDeviceBinding(boolean enable);

	/**
	 * 添加用户自定义设备
	 * @param userName 用户名
	 * @param deviceInfo 设备信息
	 */
	void addUserDevice(String userName, DeviceInfo deviceInfo);

    /**
     * 依据用户名和自定义设备信息添加用户自定义设备对象
     * @param userName   用户名
     * @param userDevice 设备对象
     */
    void addUserDevice(String userName, UserDevice userDevice);

    /**
	 * 获取一个用户的自定义设备
	 * @param userName 用户名
	 * @return 用户设备
	 */
	UserDevice getUserDevice(String userName);

	/**
	 * 删除用户自定义设备
	 * @param userName 用户名
	 * @return 用户设备
	 */
	UserDevice removeUserDevice(String userName);

	/**
	 * 获得用户的设备信息的JSON对象
	 * @return 用户设备信息
	 * @throws JSONException 设备信息构造失败
	 */
	JSONObject getUserDeviceJSONObject() throws JSONException;

    /**
     * 获得用户的设备信息的JSON对象(排了序的)
     * @return 用户设备信息
     * @throws JSONException 设备信息构造失败
     */
    JSONObject getSortedUserDeviceJSONObject() throws JSONException;

	/**
	 * 系统给定的用户限制数
	 * @return 限制用户数
	 */
	int getUserLimit();

	/**
	 * 获取移动展示用户数限制
	 */
	int getMobileUserAuthLimit();

	/**
	 * 根据用户类型初始化用户管理信息列表. 
	 * @param type 用户类型
	 */
	void initLoginUserListByType(int type);

	/**
	 * 获得xml版本
	 * @return xml版本
	 */
	long getXmlVersion();

	/**
	 * 设置xml版本
	 * @param version xml版本
	 */
	void setXmlVersion(long version);


    /**
     * 获得对象主题
     * @return 返回对象主题
     */
    public Theme getTheme();

    /**
     * 设置对象主题
     * @param theme 主题
     */
    public void setTheme(Theme theme);


	/**
	 * 登录插件id
	 */
	String getLoginPluginId();

	/**
	 * Replaces the id returned by `getLoginPluginId`.
	 */
	void setLoginPluginId(String loginPluginId);
	
	/**
	 * 获取登录用户的管理权限
	 * @param userName 用户名
	 * @return 管理权限参数
	 */
	Map<String, Object> getFSParaMap(String userName, long userId) throws Exception;
	
	/**
	 * 获得用户根节点信息
	 * @param userId 用户ID
	 */
	public JSONObject getRootInfo(long userId)throws Exception;
	
	/**
	 * 读xml
	 * @param reader xml读取对象
	 */
	void readXML(XMLableReader reader);

	/**
	 * 写xml
	 * @param writer xml输出对象
	 */
	void writeXML(XMLPrintWriter writer);
	
	/**
	 * Returns all stored device records, the collection form of the per-user `getUserDevice`.
	 */
	Collection<UserDevice> getUserDeviceList();

	/**
	 * 转换用户区域的设备信息，导入到设备表里面，旧表设备家清空
	 */
	void transferDeviceInfo();
	
	/**
	 * 判断是否已同步迁移过了
	 */
	boolean isSyncTransferred();

	/**
	 * Records whether `transferDeviceInfo` has already run; `isSyncTransferred` reads it back.
	 */
	void setSyncTransferred(boolean transferred);

	/**
	 * 得到升级进度属性
	 */
	UpgradeProgressAttr getUpgradeProgress();
	
	/**
	 * 设置升级进度属性
	 */
	void setUpgradeProgress(UpgradeProgressAttr attr);
    
    /**
     * 获得登陆配置
     * @return 配置项
     */
    LoginConfig getLoginConfig();
}
