/*
 * Holds the application's runtime environment as static state. It resolves the filesystem folders
 * from system properties, depending on the access pattern (Local or Remote) and the deploy mode,
 * and outside Suit mode it builds per-tenant paths under a "Home" base. It tracks plugin ids with
 * their enabled flags and forwards product and licence queries by reflection to a product-info
 * class loaded by name. Most getters fill a static field on their first call and return it
 * afterwards, so setters and initPluginIds must run before the first lookups. In distributed mode
 * a message listener updates the last node start time and clears the cached plugin JSON.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.config.MessageChannel;
import com.rentedex.ctp.common.config.MessageListener;
import com.rentedex.ctp.common.config.PlatformAppEnum;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.NoSuchPartitionException;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.plugin.PluginDefinition;
import com.rentedex.ctp.common.plugin.Utils;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.po.filemanager.Partition;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.product.CloudProductUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.InjectionFilter;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.PropertiesUtil;
import com.rentedex.ctp.util.ServerDetector;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XXEUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.hibernate.dialect.Dialect;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 记录系统环境信息。
 */
public final class SystemEnvironment {
	private static final Log log = CtpLogFactory.getLog(SystemEnvironment.class);

	/** 站点文件配置参数Key */
	public static final String ENV_BASE_FOLDER_KEY = "ctp.base.folder";

	public static final String ENV_PUBLIC_FOLDER_KEY = "ctp.public.folder";

	public static final String STATIC_PORTALAPP_HOST = "staticPortalAppHost.url";

	public static final String ENV_LOGIN_PORTAL_KEY = "ctp.loginPortal.folder";

	public static final String ENV_TEMPORARY_FOLDER_KEY = "ctp.temporary.folder";

	public static final String ENV_FILESYNC_FOLDER_KEY = "ctp.fileSync.folder";

	public static final String ENV_APPLICATION_CONTEXT_PATH_KEY = "ApplicationContextPath";
	
	/**
	 * Tri-state cache for isProductionMode: null until first computed, then fixed for the life of
	 * the class.
	 */
	private static Boolean isProduction = null;

	/**
	 * Ids that functionSwitch treats as i18n switches, which need both the "i18n" plugin and a
	 * config value; built as an anonymous ArrayList subclass and left public and mutable.
	 */
	public static List<String> i18nList = new ArrayList<String>(){{
			add("dataI18n");
			add("timezone");
			add("datetimeFormat");
	}};
	public static final String ENV_ACCESS_PATTERNS_REMOTE = "Remote";
	/**
	 * Cached canonical base path; outside Suit mode it ends in "Home" plus a separator, and the
	 * tenant id is appended on every call rather than cached.
	 */
	private static String baseFolder = null;

	private static String systemTempFolder = null;

	private static String systemSyncFolder = null;
	private static String applicationFolder = null;

	/**
	 * Computed once from the plugin ids present at first call; later changes to the ids do not
	 * alter it.
	 */
	private static String pluginCRC = null;

	/**
	 * Enabled plugin ids; filled by initPluginIds with true entries, or in Suit mode by
	 * getPluginIds from every key of pluginIds4Map when still empty.
	 */
	private static Set<String> pluginIds = new HashSet<String>();

	/**
	 * Plugin id to enabled flag, seeded by initPluginIds and also used by hasPlugin to memoise its
	 * answers, including false ones.
	 */
	private static Map<String, Boolean> pluginIds4Map = new HashMap<String, Boolean>();

	/**
	 * Cached JSON of pluginIds for Suit mode; the SYS_START_TIME listener resets it to null so the
	 * next call rebuilds it.
	 */
	private static String pluginIdsJsonStr = null;

	private static Long serverStartTime = null;

	private static String dogNo = null;


	private static String customName = null;

	private static Map<String, PluginDefinition> pluginDefinitions = null;

	private static ConfigManager configManager = null;

	/**
	 * Cached only in Suit mode; in other modes the path depends on the tenant and is rebuilt each
	 * call.
	 */
	private static String publicPartitionPath = null;

	/**
	 * Caches the ENV_LOGIN_PORTAL_KEY property for getLoginPortalFolder.
	 */
	private static String staticFilePath = null;

	/**
	 * Caches the STATIC_PORTALAPP_HOST property for getStaticPortalappHost.
	 */
	private static String obsFilePath = null;

	//默认为Local
	private static String accessPatterns = "Local";

	/**
	 * Read only by getSystemTempFolder in Remote mode, and only before that folder is cached.
	 */
	private static String indexFilePath = null;

	/**
	 * 项目部署路径
	 */
	private static String contextPath = "/rentedex";

	/**
	 * Returns its argument so the call can be used inside an expression; no cached folder depends
	 * on the context path.
	 */
	public static String setContextPath(String contextPathStr) {
		SystemEnvironment.contextPath = contextPathStr;
		return contextPathStr;
	}

	public static String getContextPath() {
		return SystemEnvironment.contextPath;
	}

	public static String getStaticContextPath() {
		return SystemEnvironment.contextPath;
	}

	/**
	 * Remote mode uses the parent of the working directory and Local mode uses the application
	 * root property; the canonical path is created and cached. If the property is blank,
	 * getCanonicalPath returns null, the field stays null and the next call retries.
	 */
	public static String getApplicationFolder() {
		if (applicationFolder == null) {
			String filepath = null;
			if (accessPatterns.equals(ENV_ACCESS_PATTERNS_REMOTE)) {
				filepath = System.getProperty("user.dir") + "/..";
			} else {
				filepath = SystemProperties.getInstance().getProperty(SystemProperties.CONFIG_APPLICATION_ROOT_KEY);
			}
			applicationFolder = getCanonicalPathAndCreate(filepath);
		}
		return applicationFolder;
	}

	/**
	 * Returns the field when set, otherwise looks up the "configManager" bean each time without
	 * storing it; callers still check for null.
	 */
	private static ConfigManager getConfigManager() {
		if (configManager == null) {
			return (ConfigManager)AppContext.getBean("configManager");
		}
		return configManager;
	}

	/**
	 * Example outside Suit mode: a canonical "/data/base" is cached as "/data/baseHome/" (no
	 * separator before "Home"), and a tenant id of 42 then yields "/data/baseHome/42". In Suit
	 * mode the cached canonical path is returned as is. The deploy mode is read from properties on
	 * each call.
	 */
	public static String getBaseFolder() {
		if (isBlank(baseFolder)) {
			String filepath = null;
			if (accessPatterns.equals(ENV_ACCESS_PATTERNS_REMOTE)) {
				filepath = getApplicationFolder() + "/base";
			} else {
				filepath = SystemProperties.getInstance().getProperty(ENV_BASE_FOLDER_KEY);
			}
			baseFolder = getCanonicalPathAndCreate(filepath);
			if(!isSuitDeployMode()){
				baseFolder = baseFolder + "Home" + File.separator;
			}
		}
		if(isSuitDeployMode()){
			return baseFolder;
		}else{
			return baseFolder + AppContext.getCurrentTenantId();
		}

	}

	private static PartitionManager partitionManager = null;

	/**
	 * Unlike getConfigManager, this stores the bean after the first lookup.
	 */
	private static PartitionManager getPartitionManager() {
		if (partitionManager == null) {
			partitionManager = (PartitionManager)AppContext.getBean("partitionManager");
		}
		return partitionManager;
	}

	public static CtpFile getClusterPublicFolder(String subPath) throws BusinessException {
		return getClusterPublicFolder(subPath, null);
	}

	/**
	 * Resolves the partition public folder, falling back to WEB-INF/pub under the application
	 * folder when that lookup throws. It appends subPath and creates the directories, and it
	 * switches to the same fallback if mkdirs fails. An optional file name is returned as a child
	 * of that folder.
	 */
	public static CtpFile getClusterPublicFolder(String subPath, String subFileName) throws BusinessException {
		String path;
		try {
			path = getPartitionPublicFolder();
		} catch (BusinessException e) {
			// A missing partition gets an extra explanatory error before the generic message is
			// logged.
			if (e instanceof NoSuchPartitionException) {
				log.error("系统分区有问题，2007-01-01的分区不存在(并且无有效分区），将使用本地的WEB-INF/pub目录存储，请注意调整！");
			}
			log.error(e.getLocalizedMessage());
			path = getApplicationFolder() + File.separator + "WEB-INF" + File.separator + "pub";
		}
		path += (File.separator + subPath);
		CtpFile file = new CtpFile(path);

		// Stays true when the folder already exists, so only a failed mkdirs triggers the fallback
		// below.
		boolean mkdir = true;
		if (!file.exists()) {
			mkdir = file.mkdirs();
		}
		if (!mkdir) {
			file = new CtpFile(getApplicationFolder() + File.separator + "WEB-INF" + File.separator + "pub" + File.separator + subPath);
			if (!file.exists())
				file.mkdirs();
		}

		if (StringUtils.isNotEmpty(subFileName)) {
			// Only the file name is passed through InjectionFilter.path; subPath is used as given.
			subFileName = InjectionFilter.path(subFileName);//路径安全检查
			return new CtpFile(file, subFileName);
		}

		return file;
	}

	/**
	 * Outside Suit mode this returns "<tenant base>/resources" each time; in Suit mode it reads
	 * ENV_PUBLIC_FOLDER_KEY once and caches it.
	 */
	public static String getPartitionPublicFolder() throws BusinessException {
	    if (!isSuitDeployMode()) {
	        return getBaseFolder() + File.separator + "resources";
	    }
	    if (publicPartitionPath != null)
            return publicPartitionPath;
	    publicPartitionPath =  SystemProperties.getInstance().getProperty(ENV_PUBLIC_FOLDER_KEY);

		return publicPartitionPath;
	}

	/**
	 * A null property is never cached, so a missing value is re-read on every call.
	 */
	public static String getStaticPortalappHost() {
		if (obsFilePath != null) {
			return obsFilePath;
		}

		obsFilePath = SystemProperties.getInstance().getProperty(STATIC_PORTALAPP_HOST);

		return obsFilePath;
	}

	public static String getLoginPortalFolder() {
		if (staticFilePath != null) {
			return staticFilePath;
		}

		staticFilePath = SystemProperties.getInstance().getProperty(ENV_LOGIN_PORTAL_KEY);
		return staticFilePath;
	}

	/**
	 * Walks the partitions in the order getAllPartitions returns them and gives the start date of
	 * the first whose state equals the ordinal of the used state; null if none matches.
	 */
	private static Date getPartionFirstValidDate() {
		PartitionManager partitionManager = getPartitionManager();
		for (Partition p : partitionManager.getAllPartitions()) {
			if (p.getState().equals(Constants.PARTITION_STATE.used.ordinal())) {
				return p.getStartDate();
			}
		}
		return null;
	}

	/**
	 * Outside Suit mode this is "<tenant base>/temporary", rebuilt per call. In Suit mode with
	 * Remote access it uses indexFilePath + "/temporary" when indexFilePath is non-empty,
	 * otherwise base + "/index/temporary". Local access reads the temporary-folder property. The
	 * Suit result is canonicalised, created and cached.
	 */
	public static String getSystemTempFolder() {
		if (!isSuitDeployMode()) {
            return getBaseFolder() + File.separator + "temporary";
        }
		if (isBlank(systemTempFolder)) {
			String filepath = null;
			if (accessPatterns.equals(ENV_ACCESS_PATTERNS_REMOTE)) {
				if (indexFilePath !=null && !indexFilePath.isEmpty()) {
					filepath = indexFilePath + "/temporary";
				} else {
					filepath = getBaseFolder() + "/index/temporary";
				}
			} else {
				filepath = SystemProperties.getInstance().getProperty(ENV_TEMPORARY_FOLDER_KEY);
			}
			systemTempFolder = getCanonicalPathAndCreate(filepath);
		}
		return systemTempFolder;
	}

	/**
	 * Same split as the temp folder: per-tenant "fileSync" outside Suit mode, otherwise the
	 * fileSync property canonicalised, created and cached.
	 */
	public static String getSystemSyncFolder() {
		if (!isSuitDeployMode()) {
            return getBaseFolder() + File.separator + "fileSync";
        }
		if (isBlank(systemSyncFolder)) {
			String filepath = SystemProperties.getInstance().getProperty(ENV_FILESYNC_FOLDER_KEY);
			systemSyncFolder = getCanonicalPathAndCreate(filepath);
		}
		return systemSyncFolder;
	}

	/**
	 * Two levels above the application folder; this path is neither canonicalised nor created
	 * here.
	 */
	public static String getLogsFolder() {
		return getApplicationFolder() + "/../../logs_sy/";
	}


	/**
	 * In Suit mode an empty set is filled from getAvailablePluginIds, which includes ids mapped to
	 * false. A copy is returned so callers cannot change the shared set. Other modes delegate to
	 * CloudProductUtil on every call.
	 */
	public static Collection<String> getPluginIds() {
		if(isSuitDeployMode()){
			if (pluginIds.size() == 0) {
				pluginIds.addAll(getAvailablePluginIds());
			}

			Set<String> pluginIdsCopy = new java.util.HashSet<String>(pluginIds);
			return pluginIdsCopy;
		}else{
			return CloudProductUtil.getPluginIds();
		}

	}

	/**
	 * Sorting through a TreeSet makes the checksum independent of set order. For example, {b, a}
	 * becomes the text "[a, b]", whose bytes (default charset) feed CRC32, and the value is
	 * returned as a decimal string.
	 */
	public static String getPluginCRC() {
		if (pluginCRC == null) {
			java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
			TreeSet<String> sortedSet = new TreeSet<String>(getPluginIds());
			crc32.update(sortedSet.toString().getBytes());
			pluginCRC = String.valueOf(crc32.getValue());
		}
		return pluginCRC;
	}

	/**
	 * Returns a new set of every key in pluginIds4Map regardless of its flag, so ids that
	 * hasPlugin cached as false are included.
	 */
	public static Collection<String> getAvailablePluginIds() {

		Collection<String> result = new HashSet<String>();
		for (String key : pluginIds4Map.keySet()) {
            result.add(key);
        }
		return result;
	}

	/**
	 * 获取所有的插件，而不需要判断当前插件是否可用
	 */
	public static Collection<String> getAvailableAndDisabledPluginIds() {
		Collection<String> result = new HashSet<String>();
		for (String key : pluginIds4Map.keySet()) {
            result.add(key);
        }
		return result;
	}

	/**
	 * On the first call this builds an id map by reflection: the static getInstance is called,
	 * then getAllPluginDefinitions on that instance. A later definition with the same id
	 * overwrites an earlier one, and an unknown id returns null.
	 */
	public static PluginDefinition getPluginDefinition(String id) {
		if (pluginDefinitions == null) {
			Object obj = MclclzUtil.invoke(pluginSystemInitClass, "getInstance");
			@SuppressWarnings("unchecked")
			List<PluginDefinition> defs = (List<PluginDefinition>)MclclzUtil.invoke(pluginSystemInitClass, "getAllPluginDefinitions", null, obj, null);
			pluginDefinitions = new HashMap<String, PluginDefinition>();
			for (PluginDefinition pd : defs) {
				pluginDefinitions.put(pd.getId(), pd);
			}
		}
		return pluginDefinitions.get(id);
	}

	/**
	 * In Suit mode this serialises the live pluginIds set once, which may be empty if nothing has
	 * filled it yet; other modes serialise getPluginIds afresh each call.
	 */
	public static String getPluginIdsJsonStr() {
		if (isSuitDeployMode()) {
			if (pluginIdsJsonStr == null) {
				if (pluginIds != null) {
					pluginIdsJsonStr = JSONUtil.toJSONString(pluginIds);
				}
			}

			return pluginIdsJsonStr;
		} else {
			return JSONUtil.toJSONString(getPluginIds());
		}


	}

	/**
	 * 初始化插件列表
	 *
	 * @param pluginIds4
	 *            插件ID及是否启用
	 */
	public static void initPluginIds(Map<String, Boolean> pluginIds4) {
		// putAll overwrites duplicate ids but removes nothing, and only true flags are added to
		// pluginIds. Values must be non-null because each flag is unboxed in the condition below.
		pluginIds4Map.putAll(pluginIds4);
		for (Map.Entry<String, Boolean> entry : pluginIds4.entrySet()) {
			if (entry.getValue()) {
				pluginIds.add(entry.getKey());
			}
		}
	}

	public static String getClassCacheFolder() {
		return getApplicationFolder() + File.separator + "WEB-INF" + File.separator + "cfgHome" + File.separator + "classes";
	}

	public static String getWebLibFolder() {
		return getApplicationFolder() + File.separator + "WEB-INF" + File.separator + "lib";
	}

	public static String getSpringConfFolder() {
		return getApplicationFolder() + File.separator + "WEB-INF" + File.separator + "cfgHome" + File.separator + "spring";
	}

	public static boolean hasPlugin(String id) {
		if (!isSuitDeployMode()) {
		    // Outside Suit mode every query goes straight to the product-info class, with no
		    // validation or caching.
		    return (boolean)MclclzUtil.invoke(productInfoClass, "hasPlugin", new Class[] { String.class }, null, new Object[] { id });
        }
		if (Strings.isBlank(id)) {
            return false;
        }
		//远程模式不需要判断产品包
		if(accessPatterns.equals(ENV_ACCESS_PATTERNS_REMOTE)){
			return true;
		}

		// A cached true answer returns at once; a cached false answer is final except for "mm1".
		Boolean isHas = pluginIds4Map.get(id);
		//判断缓存中是否已有
		if (Strings.equals(isHas, true)) {
			return true;
		}

		//distributed由部署模式决定
		if("distributed".equals(id)){
			return isDistributedMode();
		}

		// Product info is consulted when the id is unknown, or again for "mm1" when it was cached
		// as false.
		if (isHas == null || (!isHas && "mm1".equals(id))) {//只有mm1会在配置文件中读取

			isHas = (boolean)MclclzUtil.invoke(productInfoClass, "hasPlugin", new Class[] { String.class }, null, new Object[] { id });

			if(isHas){
				//v_开头的等插件不检查配置文件
				if(!isDistributedMode() && !id.startsWith("v_") && !id.startsWith("MDFCN") && !"accountbind".equals(id) && !"moffice".equals(id)){
					String pluginPath = getApplicationFolder() + File.separator + "WEB-INF" + File.separator + "cfgHome" + File.separator + "plugin" + File.separator + id;
					CtpLocalFile pluginCfgFile = new CtpLocalFile(pluginPath, "pluginCfg.xml");
					//单应用时根据目录下是否有配置文件进行判断
					if(!pluginCfgFile.exists()){
						isHas = false;
					}
				}
				if(isHas){
					// The disabled list comes from the config item disabled_plugin/disabled_ids,
					// or from the database when no ConfigManager exists. Entries are split on
					// commas without trimming, so "a, b" holds " b", which does not match "b".
					ConfigManager cm = getConfigManager();
					if (cm == null) {
						isHas = !(getDisabledPlugins().contains(id));
					} else {
						ConfigItem configItem = cm.getConfigItem("disabled_plugin", "disabled_ids");
						if (configItem != null) {
							String disabledPluginStr = String.valueOf(configItem.getConfigValue());
							if (!Strings.isEmpty(disabledPluginStr)) {
								Set<String> disabledPlugins = new HashSet<String>();
								for (String s : disabledPluginStr.split(",")) {
									disabledPlugins.add(s);
								}
								if (disabledPlugins.contains(id)) {
									isHas = false;
								}
							}
						}
					}
				}
			}

			// Both outcomes are stored, so later calls for this id skip the reflective and file
			// checks.
			pluginIds4Map.put(id, isHas);
		}

		return isHas;
	}

	/**
	 * "office_view_print" reads its system_switch value directly. Ids outside i18nList delegate to
	 * hasPlugin. i18n ids need the "i18n" plugin and a config value of exactly "enable". For
	 * example, "timezone" with the plugin present and system_switch.timezone = "enable" gives
	 * true; i18n ids fail when the plugin is missing.
	 */
	public static boolean functionSwitch(String id) {
		boolean flag = false;
		if ("office_view_print".equals(id)) { //office套打直接走开关
			ConfigManager configManager = getConfigManager();
			if (null != configManager) {
				String configVal = configManager.getConfigValue("system_switch", id);
				flag = "enable".equals(configVal);
			} else {
				log.warn("ConfigManager is null");
			}
		} else if(! i18nList.contains(id)) {//没有国际化需求
			flag = hasPlugin(id);
		} else if (i18nList.contains(id) && hasPlugin("i18n")) {//有国际化需求
			String itemId = null;
			if("dataI18n".equals(id)) {
				try {
					// Non-internal users always get false for dataI18n; any exception from the
					// user check is swallowed and the config check proceeds.
					if(! AppContext.getCurrentUser().isInternal()) {
						return false;
					}
				} catch(Exception e) {
				}
				itemId = "data_i18n_enable";
			} else if("datetimeFormat".equals(id)){
				itemId = "datetime_format_enable";
			}else if("timezone".equals(id)){
				itemId = "timezone";
			}

			ConfigManager configManager = getConfigManager();
			if (null != configManager && Strings.isNotBlank(itemId)) {
				String configVal = configManager.getConfigValue("system_switch", itemId);
				flag = "enable".equals(configVal);
			}
		}

		return flag;
	}

	/**
	 * Only non-null results are cached, so a null dog number triggers the reflective call again
	 * next time.
	 */
	public static String getDogNo() {
		if (dogNo == null) {
			dogNo = (String)MclclzUtil.invoke(productInfoClass, "getDogNo");
		}
		return dogNo;
	}

	public static String getCustomName() {
		if (customName == null) {
			customName = (String)MclclzUtil.invoke(productInfoClass, "getCustomName");
		}
		return customName;
	}

	public static boolean isTG() {
		return (boolean)MclclzUtil.invoke(productInfoClass, "isTongDog", null, null, null);
	}

	/**
	 * Remote mode answers false without calling product info.
	 */
	public static boolean isDev() {
		if (accessPatterns.equals(ENV_ACCESS_PATTERNS_REMOTE)) {
            return false;
        }
		return (boolean)MclclzUtil.invoke(productInfoClass, "isDev", null, null, null);
	}

	public static boolean isDevOrTG() {
		return isTG() || isDev();
	}

	/**
	 * Failures are logged and turned into a null result instead of propagating.
	 */
	public static String getProductLine() {
		String productLine = null;
		try {
			productLine = (String)MclclzUtil.invoke(productInfoClass, "getProductLine", null, null, null);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}

		return productLine;
	}

	/**
	 * For "cap_advance.cap_cap" the value of "cap_advance.cap_cap_new" wins only if it parses as
	 * an int and is not "0". For example, "50" returns "50", while "0", "abc", " 5" or null return
	 * the original content. The recursion ends because the inner id differs.
	 */
	public static String getPlugin(String id) {
		String content = (String)MclclzUtil.invoke(productInfoClass, "getPlugin", new Class[] { String.class }, null, new Object[] { id });

		if ("cap_advance.cap_cap".equals(id)) {
			String newValue = getPlugin("cap_advance.cap_cap_new");
			try {
				Integer.parseInt(newValue);
			} catch (Exception e) {
				return content;
			}

			if (newValue != null && !newValue.trim().equals("0")) {
                return newValue;
            }
			return content;
		} else {
            return content;
        }

	}

	public static String getHttpProxyHost() {
		return SystemProperties.getInstance().getProperty("http.proxy.host");
	}

	/**
	 * Missing or empty values give -1; non-numeric text throws NumberFormatException.
	 */
	public static int getHttpProxyPort() {
		String port = SystemProperties.getInstance().getProperty("http.proxy.port");
		if (null != port && !isBlank(port)) {
			return Integer.parseInt(port);
		} else {
			return -1;
		}
	}

	public static String getInternetSiteURL() {
		return SystemProperties.getInstance().getProperty("internet.site.url");
	}

	public static String getDatabaseType() {
		return JDBCAgent.getDBType();
	}

	public static Dialect getDialect() {
		return JDBCAgent.getDialect();
	}

	public static ServerTypeEnum getServerType() {
		return ServerTypeEnum.getCurrentServerType();
	}

	/**
	 * Evaluated once at class load from the JVM data-model property.
	 */
	private static final boolean isX64Edition = "64".equals(System.getProperty("sun.arch.data.model"));

	public static boolean isX64Edition() {
		return isX64Edition;
	}

	/**
	 * Treats only null and "" as blank; whitespace-only strings count as set.
	 */
	private static boolean isBlank(String str) {
		return str == null || str.length() == 0;
	}

	private static String getCanonicalPathAndCreate(String filepath) {
		return getCanonicalPath(filepath, true);
	}

	/**
	 * 获取绝对路径
	 *
	 * @param filepath
	 *            路径
	 * @param isCreate
	 *            不存在时是否需要创建
	 */
	private static String getCanonicalPath(String filepath, boolean isCreate) {
		if (isBlank(filepath)) {
            return null;
        }
		CtpLocalFile f = new CtpLocalFile(filepath);
		try {
			CtpLocalFile fc = f.getCanonicalFile();
			if (isCreate) {
                fc.mkdirs();
            }
			return fc.getAbsolutePath();
		} catch (IOException e) {
			if (log.isDebugEnabled()) {
                log.debug(e.getMessage());
            }
			return filepath;
		}
	}

	/**
	 * A resource missing from the context class loader yields empty Properties; load errors are
	 * logged and whatever was read is returned.
	 */
	private static Properties getFromClasspath(String filepath) {
		Properties props = new Properties();

		InputStream in = null;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(filepath);
			if (in != null) {
				props.load(in);
			}
		} catch (Exception e) {
			log.error("加载配置文件", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return props;
	}

	public static Date getProductUpgrageDate() {
		String d = SystemProperties.getInstance().getProperty("product.upgrage.date");
		return toDate(d);
	}

	public static Date getProductInstallDate() {
		String d = SystemProperties.getInstance().getProperty("product.install.date");
		return toDate(d);
	}

	public static Date getProductBuildDate() {
		String d = SystemProperties.getInstance().getProperty("product.build.date");
		return toDate(d);
	}

	/**
	 * Any parse failure, including a null input, yields null instead of an exception.
	 */
	private static Date toDate(String date) {
		try {
			return Datetimes.parse(date, "yyyy-MM-dd");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Missing version properties become "" so callers never receive null.
	 */
	public static String getProductBuildVersion() {
		String d = SystemProperties.getInstance().getProperty("product.build.version");
		return d == null ? "" : d;
	}

	public static String getProductVersion() {
		String d = SystemProperties.getInstance().getProperty("product.release.version");
		return d == null ? "" : d;
	}

	public static String getCtpProductBuildVersion() {
		String d = SystemProperties.getInstance().getProperty("product.build.ctpversion");
		return d == null ? "" : d;
	}

	/**
	 * JVM start time in epoch milliseconds from the runtime MXBean, cached after the first call.
	 */
	public static long getServerStartTime() {
		if (serverStartTime  == null) {
			RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
			serverStartTime = runtimeMXBean.getStartTime();
		}
		return serverStartTime;
	}

	private static Long lastNodeStartTime = null;


	/**
	 * Defaults to this JVM's start time until a SYS_START_TIME message supplies another node's
	 * value.
	 */
	public static long getLastNodeStartTime() {
		if (lastNodeStartTime == null) {
            lastNodeStartTime = SystemEnvironment.getServerStartTime();
        }
		return lastNodeStartTime;
	}

	static {
		// Runs at class initialisation and registers the listener only in distributed mode.
		// Messages rejected by Strings.isDigits are ignored; accepted ones replace
		// lastNodeStartTime and clear the plugin JSON cache.
		if (isDistributedMode()) {
			PlatformConfigUtil.addMessageListener(MessageChannel.SYS_START_TIME, new MessageListener() {
				@Override
				public void onMessage(String message) {
					if (!Strings.isDigits(message)) {
                        return;
                    }
					lastNodeStartTime = Long.valueOf(message);
					pluginIdsJsonStr = null;
				}
			});
		}
	}

	/**
	 * Every reflective product query in this class goes through this class object, which
	 * MclclzUtil.ioiekc obtains from the class name.
	 */
	private final static Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");

	private final static Class<?> pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");
	private static Date serviceEndDate = null;

	/**
	 * Kept separate from the date so a null end date is fetched only once.
	 */
	private static boolean serviceEndDateInited = false;

	public static boolean isU8OEM() {
		boolean b = ProductEditionEnum.isU8OEM();
		return b;
	}

	public static boolean isNCOEM() {
		boolean b = ProductEditionEnum.isNCOEM();
		return b;
	}

	public static String checkLicense() {
		return null;
	}

	public static boolean isClusterEnabled() {
		return ClusterConfigBean.getInstance().isClusterEnabled();
	}


	/**
	 * An instance method writing shared static state, so any instance changes the mode for the
	 * whole class; folders already cached keep their earlier values.
	 */
	public void setAccessPatterns(String accessPatterns) {
		SystemEnvironment.accessPatterns = accessPatterns;
	}

	/**
	 * Echoes the path to standard output; it takes effect only if set before getSystemTempFolder
	 * first caches its value.
	 */
	public void setIndexFilePath(String indexFilePath){
		System.out.println("indexFilePath = ======================" + indexFilePath);
		SystemEnvironment.indexFilePath = indexFilePath;
	}


	/**
	 * 产品线代码
	 */
	public static String getMxVersion() {
		// Product info's value is upper-cased; a blank or null value falls back to the default.
		String defaultVersion = "M3"; // 获取不到产品线代码时默认为M3
		String mxVersion = (String)MclclzUtil.invoke(productInfoClass, "getMxProductLine", null, null, null);
		if (Strings.isNotBlank(mxVersion)) {
            mxVersion = mxVersion.toUpperCase();
		} else {
            mxVersion = defaultVersion;
        }

		return mxVersion;
	}

	/**
	 * 服务到期日(取ProductInfo中的serviceEndDate)
	 *
	 */
	public static Date getServiceEndDate() {
		//如果系统没有取过到期日，需要把对象取到内存中
		if (!serviceEndDateInited) {
			// The flag is set before the call, so if the call throws, later calls return null
			// without retrying.
			serviceEndDateInited = true;
			serviceEndDate = (Date)MclclzUtil.invoke(productInfoClass, "getServiceEndDate");
		}
		return serviceEndDate;
	}

	/**
	 * 销毁jvm
	 */
	public static void exit(int status) {
		log.error("system halted!");
		System.exit(status);
	}

	/**
	 * Shared across calls: a failed parse keeps the previous value, and once the placeholder is
	 * stored it is no longer blank.
	 */
	static String jvmrouteName = "";

	/**
	 * SAX-parses server.xml under catalina.base and records the jvmRoute attribute of each Engine
	 * element, so the last one wins. XXEUtil.prevent is applied to the reader before parsing.
	 */
	public static String getJvmRoute() {
		final String confPath = System.getProperty("catalina.base") + File.separator + "conf" + File.separator + "server.xml";

		try {
			javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
			// 创建解析器
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			org.xml.sax.XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(new org.xml.sax.helpers.DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws SAXException {
					if ("Engine".equals(qName)) {
						jvmrouteName = attributes.getValue("jvmRoute");
					}
				}
			});
			XXEUtil.prevent(reader);
			// 开始解析
			reader.parse(confPath);

		} catch (Exception e) {
			log.error("读取tomcat配置文件失败");
		}

		if (StringUtils.isBlank(jvmrouteName)) {
			jvmrouteName = "未配置";
		}

		return jvmrouteName;
	}

	private static Set<String> disabledPlugins = null;

	/**
	 * Synchronised and cached permanently, including the empty set left when the query fails. In
	 * Suit mode it uses Utils.getConnection when available, otherwise a JDBCAgent built from
	 * flags. Only the first row's config_value is read, split on commas, and the shared mutable
	 * set is returned.
	 */
	public static synchronized Set<String> getDisabledPlugins() {
		if (disabledPlugins != null) {
            return disabledPlugins;
        }

		disabledPlugins = new HashSet<String>();
		java.sql.Connection conn = null;
		JDBCAgent agent = null;
		if (isSuitDeployMode()) {
			conn = Utils.getConnection();
			if (conn != null) {
				agent = new JDBCAgent(conn);
			} else {
				agent = new JDBCAgent(false, false);
			}
		} else {
			agent = new JDBCAgent(false, false);
		}

		try {
			agent.execute("SELECT CONFIG_VALUE FROM ctp_config WHERE CONFIG_CATEGORY='disabled_plugin' AND CONFIG_ITEM='disabled_ids'");
			java.util.List rows = agent.resultSetToList();
			if (!rows.isEmpty()) {
				String disabledPluginStr = (String)((Map)rows.get(0)).get("config_value");
				if (!Strings.isEmpty(disabledPluginStr)) {
					for (String s : disabledPluginStr.split(",")) {
						disabledPlugins.add(s);
					}
				}
			}
		} catch (Throwable e) {
			log.error(e.getLocalizedMessage(), e);
		} finally {
			// The agent is closed first, then the connection it was given is closed separately,
			// with close errors ignored.
			agent.close();
			try {
				if (conn != null) {
                    conn.close();
                }
			} catch (Exception e) {
			}
		}
		return disabledPlugins;
	}

	/**
	 * Any app id other than the string "4095" counts as distributed.
	 */
	public static boolean isDistributedMode() {
		return !getAppId().equals("4095");
	}

	public static String getAppId() {
		return RedisHandler.APP_ID;
	}

	public static boolean isBaseService() {
		// Bitmask test; for example, app id "6" and a type of 2 give 6 & 2 = 2, so the result is
		// true. A non-numeric app id throws NumberFormatException.
		return (Integer.parseInt(getAppId()) & PlatformAppEnum.Base.getType()) > 0;
	}

	public static boolean isCAPService() {
		return (Integer.parseInt(getAppId()) & PlatformAppEnum.Cap.getType()) > 0;
	}

	public static boolean isCIPService() {
		return (Integer.parseInt(getAppId()) & PlatformAppEnum.Other.getType()) > 0;
	}

	public static boolean isMessageService() {
		return (Integer.parseInt(getAppId()) & PlatformAppEnum.Message.getType()) > 0;
	}

	private static boolean bootFinished = false;

	public static void setBootFinished(boolean booted) {
		bootFinished = booted;
	}

	public static boolean isBootFinished() {
		return bootFinished;
	}

	public static boolean isRemoteMode() {
		return accessPatterns.equals(ENV_ACCESS_PATTERNS_REMOTE);
	}

	/**
	 * 判断是否是国产中间件或数据库
	 */
	public static boolean isDomestic() {
		return ServerDetector.isApusic() ||
				ServerDetector.isTongWeb() ||
				JDBCAgent.isDMRuntime() ||
				JDBCAgent.isKingBaseesRunTime();
	}

	/**
	 * 部署模式，默认Suit
	 */
	public static String getDeployMode(){
	    // Re-read on every call; the comparisons below are case sensitive, and a missing property
	    // means "Suit".
	    return SystemProperties.getInstance().getProperty("ctp.deployMode.mode","Suit");
	}

	public static boolean isSuitDeployMode(){
	    return "Suit".equals(getDeployMode());
	}

	public static boolean isMultiAppDeployMode() {
        return "MultiApp".equals(getDeployMode());
    }

	public static boolean isCloudDeployMode(){
		return "Cloud".equals(getDeployMode());
	}

	public static boolean isRedisEnabled(){
		return RedisHandler.isRedisEnabled();
	}

	private static boolean checkForRead = Boolean.parseBoolean(System.getProperty("cache.check.for.read", "true"));

	public static boolean isCheckForRead() {
		return checkForRead;
	}

    /**
     * Double-checked lazy init. Test mode holds only when env.testmode is exactly "true", and any
     * read failure means production. The file sits under getBaseFolder, which is tenant-specific
     * outside Suit mode, yet the first result is cached for all tenants.
     */
    public static boolean isProductionMode(){
		if(isProduction == null){
			synchronized (SystemEnvironment.class) {
				if(isProduction == null){
					String fileName = SystemEnvironment.getBaseFolder() + File.separator + "conf" + File.separator + "env.properties";
					try {
						Properties prop = PropertiesUtil.getFromAbsolutepath(fileName);
						String property = prop.getProperty("env.testmode");
						if(Strings.isNotEmpty(property) && "true".equals(property)){
							isProduction=false;
						}else{
							isProduction=true;
						}
					} catch (Exception e) {
						log.info("错误警告：获取env.properties数据异常，默认设置为生产模式", e);
						isProduction=true;
					}
				}
			}
		}
    	return isProduction;
    }

    //获取sportal完整路径  D:/Rentedex/v760sp1/sportal,
	public static String getSPortalAbsolutePath() {
		// Resolves "sportal" as a sibling of the application folder.
		return new File(SystemEnvironment.getApplicationFolder()).getParentFile().getAbsolutePath() + File.separator + "sportal";
	}
	//获取sportal归档目录  D:/Rentedex/v760sp1/sportal/archive/
	public static String getSPortalArchiveAbsolutePath() {
		return new File(SystemEnvironment.getApplicationFolder()).getParentFile().getAbsolutePath() + File.separator + "sportal" + File.separator + "archive";
	}
	//获取sportal登录面板目录: D:/Rentedex/v760sp1/sportal/archive/portal/
	public static String getSPortalLoginPortalAbsolutePath() {
		return new File(SystemEnvironment.getApplicationFolder()).getParentFile().getAbsolutePath() + File.separator + "sportal" + File.separator + "archive" + File.separator + "portal";
	}

	/**
	 * 启动服务时的名称
	 */
	public static String SPortalApplicationName = "sportal";

	/**
	 * 服务的相对路径
	 */
	public static String SPortalRelativePath = "/sportal";

	/**
	 * 工作台的相对目录
	 */
	public static String S_PORTAL_MAIN_INDEX = "/sportal/entry/index.html";

	/**
	 * 新闻的URL
	 */
	public static String S_PORTAL_STATIC_TEMPLATE_PATH_NEWS = "/common/news/archive-template";

	/**
	 * 协同公告的URL
	 */
	public static String S_PORTAL_STATIC_TEMPLATE_PATH_BULLETIN = "/common/bulletins/archive-template";

	/**
	 * 上传文件相对路径		/rentedex/sportal/archive/portal/upload/*.*
	 */
	public static String S_PORTAL_UPLOAD_RELATIVE_PATH = "/sportal/archive/portal/upload";

	/**
	 * 登录面板底层模板文件路径			/rentedex/sportal/archive/portal
	 */
	public static String S_PORTAL_LOGIN_PORTAL_RELATIVE_PATH = "/sportal/archive/portal";

	/**
	 * 归档文件目录，含登录面板等		/rentedex/sportal/archive
	 */
	public static String S_PORTAL_ARCHIVE_RELATIVE_PATH = "/sportal/archive";
}
