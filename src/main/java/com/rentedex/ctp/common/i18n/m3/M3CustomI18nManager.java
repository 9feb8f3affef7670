/*
 * Manages per-locale custom M3 translation entries kept as properties files under a custom root
 * directory. A lazily created singleton makes sure that directory exists.
 * loadM3CustomI18nResources reads a locale's file through a file-based ResourceBundle.Control and
 * pushes changed values into M3I18nResourceCacheHolder. Imports and single-item edits update that
 * holder first and then rewrite the locale's file under fileLock. A per-locale Properties cache is
 * reloaded whenever the holder's modification time is newer than the cache's load time.
 */
package com.rentedex.ctp.common.i18n.m3;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.PropertiesUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public class M3CustomI18nManager {

	private static final Log log = CtpLogFactory.getLog(M3CustomI18nManager.class);
	
	/**
	 * Guards the file rewrites and the propFilesCache updates in updateM3CustomItem and
	 * saveAllM3Custom, so two writers cannot interleave on one locale's file.
	 */
	private Object fileLock = new Object();
	private Map<Locale, Properties> propFilesCache = new HashMap<Locale, Properties>();
	/**
	 * Millisecond time at which each locale's Properties was cached; getProperties compares it
	 * with M3I18nResourceCacheHolder.getModifTime().
	 */
	private static Map<Locale, Long> lastLoadTimeMap = new ConcurrentHashMap<Locale, Long>();
	
	private static M3CustomI18nManager instance = null;
	
	/**
	 * Synchronized so that only one instance is created and init runs only once.
	 */
	public static synchronized M3CustomI18nManager getInstance() {
		if (instance == null) {
			instance = new M3CustomI18nManager();
			instance.init();
		}
		return instance;
	}
	
	private M3CustomI18nManager(){}
	
	private void init() {
		// Creates the custom root directory up front so that later file writes have a parent
		// directory.
		String customFilePath = M3I18nPathUtil.getM3I8nCustomRootPath();
		File customFileDir = new File(customFilePath);
		if (!customFileDir.exists()) {
			customFileDir.mkdirs();
		}
	}
	
	/**
	 * Copies every non-empty custom entry for the locale into resourceMap, keyed by its full
	 * appID|fileName|key string; returns without change if the locale file is missing or the
	 * bundle cannot be loaded.
	 */
	public void loadM3CustomI18nResources(Locale locale,
			Map<String, String> resourceMap) {

		String resourceName = M3I18nPathUtil.getM3I18nCustomRelativePath(locale);
		
		String i18nPath = M3I18nPathUtil.getM3I18nCustomPathByLocal(locale);
		File i18nFile = new File(i18nPath);
		if (!i18nFile.exists()) {
			log.info("M3 国际化：" + resourceName + "不存在");
			return;
		}
		
		String customRootDir = M3I18nPathUtil.getM3I8nCustomRootPath();
		File i18nBaseHome = new File(customRootDir);
		// Resolves bundles as files under the custom root instead of the classpath; getBundle may
		// also merge parent-locale files found there, so keySet can include their keys.
		ResourceBundle.Control control = new CTPResourceBundleControl(i18nBaseHome);
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle("custom_m3I18n", locale, control);
		} catch (Exception e) {
			log.error("M3 国际化：" + e.getLocalizedMessage(), e);
			return;
		}
		
		Iterator<String> resourceIte = bundle.keySet().iterator();

		while (resourceIte.hasNext()) {
			String resourceKey = resourceIte.next();
			
			// The key is split on a literal pipe, e.g. "app1|common|ok.button" gives appID app1,
			// resFileName common and key ok.button; any other part count is logged and skipped.
			String[] keyParts = resourceKey.split("\\|");
			
			if (keyParts == null || keyParts.length != 3) {
				log.error("M3 国际化：自定义key不对" +resourceName + "==="+resourceKey);
				continue;
			}
			
			String appID = keyParts[0];
			String resFileName = keyParts[1];
			String key = keyParts[2];
			
			// A duplicate key is only logged; its value below still overwrites the earlier one in
			// resourceMap.
			if (resourceMap.containsKey(resourceKey)) {
				log.error("M3 国际化：重复定义资源" +resourceName + "==="+resourceKey);
			}
			
			String value = bundle.getString(resourceKey);
			
			if (!Strings.isEmpty(value)) {
				resourceMap.put(resourceKey, value);
				
				ResourceInfo resourceInfo = M3I18nResourceCacheHolder.getResourceInfo(locale, resourceKey);
				// Skips the cache write when the cached value for this locale and key is already
				// identical.
				if (resourceInfo != null && value.equals(resourceInfo.getValue())) {
					continue;
				}
				M3I18nUtile.addResource2Cache(locale, "custom", key, value, appID, i18nFile.getAbsolutePath(), resFileName);
			}
		}
	}

	/**
	 * For each import key and locale, builds a custom ResourceInfo from an existing cached entry
	 * and stores it in the cache; the locale files are rewritten only after all keys are
	 * processed, and a malformed key throws before any file is written.
	 */
	public void saveImportLanguage4M3(Map<String, Map<Locale, String>> importDatas, List<Locale> importLocales) throws BusinessException {
		Set<String> keys = importDatas.keySet();
		List<ResourceInfo> infos = new ArrayList<ResourceInfo>();
		
		//是否是旧格式excell
		int isOldExcel = 0;
		
		for (String key : keys) {
			for (Locale locale : importLocales) {
				
				Map<Locale, String> item = importDatas.get(key);
				String[] keyDivide = key.split("[|]");
				if(keyDivide.length != 3){
					throw new BusinessException("excel import erro:key is " + key);
				}

				String uniqueKey = key;
				String itemKey = keyDivide[2];
				String fileName = keyDivide[1];
					
				//判断是否为旧格式Excel
				if(isOldExcel == 0 || isOldExcel == 1) {
					// Old-format keys hold a path, then the item key, then the file name with its
					// last character dropped; the path's last two segments name the zip group and
					// zip file, which map to an appID used to rebuild uniqueKey as
					// appID|fileName|itemKey.
					if(keyDivide[0].startsWith("${base}/upload/2007/01/01")) {
						itemKey = keyDivide[1];
						fileName = keyDivide[2].substring(0, keyDivide[2].length()-1);
						String pathKey = keyDivide[0];
						String[] paths = pathKey.split("/");
						if(paths.length < 5) {
							log.info("M3 国际化：导入低版本词条，key格式不正确" + key);
							continue;
						}
						String zipFileName = paths[paths.length-1];
						String zipGroup = paths[paths.length-2];
						M3I18nLoaderManager.M3ZipFileInfo m3ZipFileInfo = M3I18nLoaderManager.getInstance().getM3ZipInfoByGroup(zipGroup, zipFileName);
						if(m3ZipFileInfo == null) {
							log.info("M3 国际化：导入低版本词条，在应用包中无法匹配" + key);
							continue;
						}

						uniqueKey = m3ZipFileInfo.getAppID() + "|" + fileName + "|" + itemKey;
					} else {
						//标准新版Excel格式
						isOldExcel = 2;
					}
				}
				
				
					
				String itemValue = item.get(locale);
				if (Strings.isBlank(itemValue)) {
					continue;
				}
				
				
				// Only keys already known to the cache in some locale are imported; unknown keys
				// are silently skipped.
				Map<Locale, ResourceInfo> localeInfoMap = M3I18nResourceCacheHolder.getM3ResourceInfoByUniqueKey(uniqueKey);
				if (localeInfoMap == null) {
					continue;
				}
				// 找到旧的资源
				ResourceInfo oldResource = M3I18nResourceCacheHolder.getResourceInfo(locale, uniqueKey);
				if (oldResource != null && itemValue.equals(oldResource.getValue())) {
					continue;
				}
				
				// Any locale's existing entry serves as the template for appId, module and zip
				// file, since those do not vary by locale.
				oldResource = localeInfoMap.values().iterator().next();
				
				ResourceInfo info = new ResourceInfo();
				
				info.setUniqueKey(uniqueKey);
				info.setKey(itemKey);
				info.setValue(itemValue);
				info.setM3(true);
				info.setAppId(oldResource.getAppId());
				info.setModule(oldResource.getModule());
				info.setModuleName(oldResource.getModuleName());
				info.setLevelType("custom");
				info.setLocale(locale);
				info.setFileName(fileName);
				
				info.setZipFile(oldResource.getZipFile());
				info.setFilePath(M3I18nPathUtil.getM3I18nCustomPathByLocal(locale));
				info.setRelativePath(M3I18nPathUtil.getM3I18nCustomRelativePath(locale));
				
				infos.add(info);
				
				// The cache is updated per entry so that saveAllM3Custom below, which reads custom
				// entries from the cache, writes them out.
				M3I18nResourceCacheHolder.saveOrUpdateResourceInfo4M3(locale, info, true);
			}
		}
		
		// 保存自定义资源
		for (Locale locale : importLocales) {
			saveAllM3Custom(locale);
		}
		// Bumping the modification time makes the next getProperties call reload from the freshly
		// written files.
		M3I18nResourceCacheHolder.updateModifTime();
	}
	
	/**
	 * 添加或修改自定义资源
	 * @param value
	 * @param locale
	 * @param info
	 */
	public void updateM3CustomItem(Locale locale, String key, String value, ResourceInfo info) {

		// getProperties returns the cached object itself, so the put also updates propFilesCache
		// before the whole file is rewritten.
		synchronized (fileLock) {
			Properties prop = getProperties(locale);
			prop.put(info.getUniqueKey(), value);

			File propFile = getCustomFile(locale);
			PropertiesUtil.saveToFile(prop, new com.rentedex.ctp.common.file.model.CtpLocalFile(propFile), "");
			
			info.setFilePath(propFile.getAbsolutePath());
		}
		
		String relativePath = File.separator + "i18n" + File.separator + "custom_M3_"
				+ I18nUtil.getLocalAsString(locale);
		info.setFilePath(getCustomFile(locale).getAbsolutePath());
		info.setRelativePath(relativePath);
		
		info.setLevelType("custom");

		info.setRelativePath(M3I18nPathUtil.getM3I18nCustomRelativePath(locale));
		// Records the entry as custom level in the cache, then bumps the modification time so
		// cached Properties are reloaded on next use.
		M3I18nResourceCacheHolder.saveOrUpdateM3ResourceInfo(locale, info, true);
		
		M3I18nResourceCacheHolder.updateModifTime();
	}
	
	/**
	 * Rebuilds the locale file from all custom-level entries in the cache, replacing its contents,
	 * and caches the same Properties with a fresh load time.
	 */
	private void saveAllM3Custom(Locale locale) {
		synchronized (fileLock) {
			List<ResourceInfo> infos = M3I18nResourceCacheHolder.queryM3ResourceByLevelType("custom", locale);
			Properties properties = new Properties();
			for (ResourceInfo resourceItem : infos) {
				properties.put(resourceItem.getUniqueKey(), resourceItem.getValue());
			}
			File propFile = getCustomFile(locale);
			PropertiesUtil.saveToFile(properties, new com.rentedex.ctp.common.file.model.CtpLocalFile(propFile), "");
			
			updatePropertiesCache(locale, properties);
		}
	}
	
	/**
	 * 获得locale对应的属性文件的properties对象
	 * @param locale
	 * @return
	 */
	private Properties getProperties(Locale locale) {
		// Reloads when the locale has no load time, no cached Properties, or was loaded before the
		// holder's last change, e.g. loaded at 1000 while modified at 1500; a missing file yields
		// an empty SortedProperties.
		boolean reload = false;
		
		if (!lastLoadTimeMap.containsKey(locale)) {
			reload = true;
		} else if(!propFilesCache.containsKey(locale)){
			reload = true;
		} else {
			long lastLoadTime = lastLoadTimeMap.get(locale);
			long lastModifTime = M3I18nResourceCacheHolder.getModifTime();
			if (lastLoadTime < lastModifTime) {
				reload = true;
			}
		}
		
		if (reload) {
			File propFile = getCustomFile(locale);
			Properties prop = new Properties();
			if (propFile.exists() && propFile.isFile()) {
				prop = PropertiesUtil.getFromFile(new CtpLocalFile(propFile));
			}
			
			Properties sortedProp = new SortedProperties();
			sortedProp.putAll(prop);
			
			updatePropertiesCache(locale, sortedProp);
		}
		
		return propFilesCache.get(locale);
	}
	
	private void updatePropertiesCache(Locale locale, Properties properties) {
		propFilesCache.put(locale, properties);
		// The load time is the current timestamp in milliseconds, the same scale getProperties
		// compares against.
		lastLoadTimeMap.put(locale, DateUtil.currentTimestamp().getTime());
	}
	
	private File getCustomFile(Locale locale) {
		return new File(M3I18nPathUtil.getM3I18nCustomPathByLocal(locale));
	}
	
	private final class SortedProperties extends Properties {
		
		private static final long serialVersionUID = 1L;
		
		@Override
		public synchronized Enumeration<Object> keys() {
            // keys() enumerates a TreeSet copy, so keys come back in natural order; this needs
            // mutually comparable keys, which holds because all keys here are Strings.
            return Collections.enumeration(new TreeSet<Object>(super.keySet()));
        }
		
	}
	
	protected static class CTPResourceBundleControl extends
			ResourceBundle.Control {

		private File bundleBase;

		public CTPResourceBundleControl(File bundleBase) {
			this.bundleBase = bundleBase;
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale,
				String format, ClassLoader loader, boolean reload)
				throws IllegalAccessException, InstantiationException,
				IOException {
			// For base name custom_m3I18n and locale zh_CN this resolves
			// custom_m3I18n_zh_CN.properties inside bundleBase.
			String resourceName = toResourceName(toBundleName(baseName, locale),
					"properties");
			File f = new File(bundleBase, resourceName);

			InputStream is = null;
			if (f.exists()) {
				ResourceBundle bundle = null;
				try {
					is = new FileInputStream(f);
					bundle = new PropertyResourceBundle(is);
				} finally {
					IOUtils.closeQuietly(is);
				}
				return bundle;
			}
			// Returning null lets ResourceBundle move on to the next candidate locale instead of
			// failing.
			return null;
		}

		@Override
		public long getTimeToLive(String baseName, Locale locale) {
			// -1 is ResourceBundle.Control.TTL_DONT_CACHE, so bundles are not cached and each load
			// reads the files again.
			return -1;
		}

	}
}
