/*
 * Loads localized property files from a directory tree into the shared I18nResource caches. A
 * subclass picks the root through getI18nBase and calls loadI18nResources from loadResource. That
 * method first runs loadProperties, which finds every file ending in the locale suffix, reads it
 * as a ResourceBundle through a file-based control and turns each key into a ResourceInfo merged
 * into the per-locale resource map. It then scans for export_to_js.xml files and records their
 * pipe-separated resKey lists, both globally and per plugin.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public abstract class Loader {

	protected final static Log log = CtpLogFactory.getLog(Loader.class);

	/**
	 * Recurses through dir and appends every file named export_to_js.xml to list; if dir is itself
	 * such a file, only it is added.
	 */
	protected void getExportToJsFlie(CtpLocalFile dir, List<CtpLocalFile> list) {
		if (dir.isDirectory()) {
			CtpLocalFile[] fs = dir.listFiles();
			for (int i = 0; i < fs.length; i++) {
				CtpLocalFile f = fs[i];
				if (f.isDirectory()) {
					getExportToJsFlie(f, list);
				} else if (f.isFile()) {
					if ("export_to_js.xml".equals(f.getName())) {
						list.add(f);
					}
				}
			}
		} else if (dir.isFile()) {
			if ("export_to_js.xml".equals(dir.getName()))
				list.add(dir);
		}
	}

	/**
	 * Adds to files the path between basePath and the locale suffix for each matching .properties
	 * file, e.g. basePath /cfg, file /cfg/a/Msg_zh_CN.properties and locale "_zh_CN" give
	 * "/a/Msg"; the set drops repeats across directories.
	 */
	protected static void getPropertiesPath(CtpLocalFile file, String basePath,
			String locale, Set<String> files) {
		if (file.isDirectory()) {
			CtpLocalFile fis[] = file.listFiles();
			if (fis != null) {
				for (CtpLocalFile fi : fis)
					if (fi.isDirectory()) {
						getPropertiesPath(fi, basePath, locale, files);
					} else if (fi.isFile()) {
						String fileName = fi.getName().trim();
						if (fileName.endsWith(".properties")) {
							String path = fi.getAbsolutePath();
							int end = path.indexOf(locale + ".properties");
							if (end > 0) {
								files.add(path.substring(basePath.length(),
										end));
							}
						}
					}
			}
		} else if (file.isFile()) {
			String fileName = file.getName().trim();
			if (fileName.endsWith(".properties")) {
				String path = file.getAbsolutePath();
				int end = path.indexOf(locale + ".properties");
				if (end > 0) {
					files.add(path.substring(basePath.length(), end));
				}
			}
		}
	}

	
	/**
	 * 加载资源
	 */
	public abstract void loadResource(Locale locale);

	/**
	 * 自定义的资源配置文件加载控制器
	 */
	protected static class CTPResourceBundleControl extends ResourceBundle.Control {
		/**
		 * Directory that resource names are resolved against, so bundles come from the file system
		 * rather than the class loader.
		 */
		private CtpLocalFile bundleBase;

		public CTPResourceBundleControl(CtpLocalFile bundleBase) {
			this.bundleBase = bundleBase;
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale,
				String format, ClassLoader loader, boolean reload)
				throws IllegalAccessException, InstantiationException,
				IOException {

			// The base names built by getPropertiesPath already hold the relative folder, so this
			// becomes e.g. "/a/Msg_zh_CN.properties" under bundleBase.
			String resourceName = toResourceName(toBundleName(baseName, locale), "properties");

			CtpLocalFile f = new CtpLocalFile(bundleBase, resourceName);

			if (f.exists()) {
				InputStream is = null;
				ResourceBundle bundle = null;
				try {
					is = new FileInputStream(f);
					bundle = new PropertyResourceBundle(is);
				} finally {
					IOUtils.closeQuietly(is);
				}
				return bundle;

			}
			// Returning null lets ResourceBundle try the next candidate locale or base file for
			// the same name.
			return null;
		}

		public long getTimeToLive(String baseName, Locale locale) {
			// -1 is ResourceBundle.Control.TTL_DONT_CACHE, so every getBundle call reads the files
			// again and edits on disk are picked up on reload.
			return -1;
		}
	}

	/**
	 * 加载资源
	 * 
	 * @param locale
	 *            语言环境
	 * 
	 * @param i18nBase
	 *            国际化资源所在cfghome根路径
	 * @param pluginId
	 *            插件资源ID,为空时取文件的上级目录名称,上级目录为i18n时取common
	 */
	protected void loadI18nResources(String levelType, Locale locale,
			CtpLocalFile i18nBase, String pluginId) {

		// If the directory chosen by the subclass is missing, neither properties nor export lists
		// are loaded.
		CtpLocalFile baseFile = getI18nBase(i18nBase);

		if (!baseFile.exists()) {
			return;
		}
		// A null customKeys set means every key of every bundle is kept.
		loadProperties(levelType, locale, baseFile, null);

		List<CtpLocalFile> jsFiles = Lists.newArrayList();

		// 加载exportToJS的
		this.getExportToJsFlie(baseFile, jsFiles);

		Set<String> exportJSKeyList = new HashSet<String>();
		Map<String, List<String>> pluginResourceMap = new HashMap<String, List<String>>();
		if (CollectionUtils.isNotEmpty(jsFiles)) {
			for (CtpLocalFile file : jsFiles) {
				List<String> pluginJSKeyList = new ArrayList<String>();
				Properties props = PropertiesLoader.load(file);
				String exportJSCfg = props.getProperty("resKey");
				if (StringUtils.isNotEmpty(exportJSCfg)) {
					// Tokens are split on "|" and trimmed, and repeats are dropped in both lists,
					// e.g. "a.b | c.d|a.b" yields [a.b, c.d].
					StringTokenizer st = new StringTokenizer(exportJSCfg.trim(), "|");
					while (st.hasMoreTokens()) {
						String resKey = st.nextToken().trim();
						if (!exportJSKeyList.contains(resKey)) {
							exportJSKeyList.add(resKey);
						}
						if (!pluginJSKeyList.contains(resKey)) {
							pluginJSKeyList.add(resKey);
						}
					}

					// With no pluginId given, the export file's folder name is used, and a folder
					// named i18n maps to "common"; a later file with the same id replaces the
					// earlier list.
					String filePluginId = pluginId;
					if (filePluginId == null) {
						if ("i18n".equals(file.getParentFile().getName())) {
							filePluginId = "common";
						} else {
							filePluginId = file.getParentFile().getName();
						}
					}
					pluginResourceMap.put(filePluginId, pluginJSKeyList);
				}

			}

			// Results are added to the static caches, so keys from earlier loads stay.
			I18nResource.getExportJSKeyList().addAll(exportJSKeyList);
			I18nResource.getPluginResourceMap().putAll(pluginResourceMap);
		}

	}

	/**
	 * 国际化相对路径
	 */
	protected abstract CtpLocalFile getI18nBase(CtpLocalFile i18nBase);

	/**
	 * 加载资源
	 */
	public static void loadProperties(String levelType, Locale locale,
			CtpLocalFile baseFile, Set<String> customKeys) {
		// Collects entries from all bundles found for this locale; a key seen in a later bundle
		// replaces the earlier entry.
		Map<String, ResourceInfo> resourceMap = Maps.newHashMap();

		String basePath = baseFile.getAbsolutePath();

		Set<String> paths = Sets.newHashSet();
		getPropertiesPath(baseFile, basePath, "_" + locale.toString(), paths);

		ResourceBundle.Control control = new CTPResourceBundleControl(baseFile);
		// Entries already cached for this locale, if any; they supply defaults for custom entries
		// and receive the merge at the end.
		Map<String,ResourceInfo> map = (Map) I18nResource.getResourceMap().get(locale);
		for (String baseName : paths) {
			// keySet of the returned bundle also includes keys of its parent bundles, such as a
			// base file without a locale suffix.
			ResourceBundle b = ResourceBundle.getBundle(baseName, locale,
					control);

			String resourceName = control.toResourceName(
					control.toBundleName(baseName, locale), "properties");

			CtpLocalFile f = new CtpLocalFile(baseFile, resourceName);
			// Only names whose exact locale file exists contribute entries.
			if (!f.exists()) {
				continue;
			}

			Properties prop  = new Properties();
			Iterator<String> iterator = b.keySet().iterator();
			
			// 读取语言类型
			if("LocaleSelectorResources_zh_CN.properties".equals(f.getName())) {
				Map<String, String> resouceLocaleType = new HashMap<String, String>();
				while (iterator.hasNext()) {
					String resourceKey = iterator.next();
					String value = b.getString(resourceKey);
					// 获取语言类型
					if (resourceKey.contains("localeselector.locale")) {
						String rk = resourceKey.substring(resourceKey.lastIndexOf(".")+1, resourceKey.length());
						resouceLocaleType.put(rk, value);
					}
				}
				// 将key-value存入缓存
				I18nResourceCacheHolder.setResouceLocaleType(resouceLocaleType);
			}
			
			String module = "";
			boolean isCustom = "custom".equals(levelType);
			// Custom entries take their module from the folder name; the file is also read raw as
			// UTF-8 and stored per module, replacing any earlier map for that module, and an IO
			// error leaves an empty Properties stored.
			if (isCustom) {
				module = f.getParentFile().getName();
				 Map<Locale,Properties> prop2 = Maps.newHashMap();
				InputStream in = null;
				try {
					in = new FileInputStream(new CtpLocalFile(basePath + resourceName));
					// 以UTF-8编码读取配置文件
					prop.load(new InputStreamReader(in,"UTF-8"));
				} catch (IOException e) {
					log.error(e.getLocalizedMessage(), e);
				} finally{
					IOUtils.closeQuietly(in);
				}
				prop2.put(locale, prop);
				I18nResource.getCustomProp().put(module,prop2);
				
			}
			iterator = b.keySet().iterator();
			while (iterator.hasNext()) {
				String resourceKey = iterator.next();
				// A non-empty customKeys set limits loading to the keys it lists.
				if (CollectionUtils.isNotEmpty(customKeys)
						&& !customKeys.contains(resourceKey)) {
					continue;
				}
				if (resourceMap.containsKey(resourceKey)) {
					log.debug("**** 重复定义资源：" + baseName + "(" + locale + ") -- "
							+ resourceKey);
				}
				ResourceInfo info = new ResourceInfo();
				info.setKey(resourceKey);
				info.setValue(b.getString(resourceKey));
				info.setLocale(locale);
				info.setLevelType(levelType);
				info.setFilePath(basePath + resourceName);
				if (isCustom) {
					// A custom key that already exists keeps the earlier entry's level, file and
					// relative path as defaults and takes the UTF-8 value unless it is blank, in
					// which case the bundle value stays.
					if (MapUtils.isNotEmpty(map)) {
						if (map.containsKey(resourceKey)) {
							ResourceInfo i = map.get(resourceKey);
							info.setDefaultLevelType(i.getLevelType());
							info.setDefaultFilePath(i.getFilePath());
							info.setDefaultRelativePath(i.getRelativePath());
							String value = prop.getProperty(resourceKey);
							if (Strings.isNotBlank(value)) {
								info.setValue(value);
							}
						}
					}
				}

				info.setRelativePath(resourceName);
				// 取源文件
				info.setSrcRelativePath(resourceName);

				// Custom entries get a module and a module-name key made from the folder name; all
				// others are handed to the cache holder to fill in module data.
				if (StringUtils.isNotEmpty(module)) {
					info.setModule(module);
					info.setModuleName("plugin.module2Name" + module);
				}else{
					I18nResourceCacheHolder.setModuleInfo(info, locale);
				}

				resourceMap.put(resourceKey, info);
			}
		}
		// The first load for a locale installs this map; later loads merge into the cached one,
		// overriding keys that repeat.
		if(MapUtils.isEmpty(map)){
			I18nResource.getResourceMap().put(locale, resourceMap);		
		}else{
			map.putAll(resourceMap);
		}
		
	}

	/**
	 * Holds the first entry seen for each key, shared by all loadDumplicate calls on this
	 * instance.
	 */
	private Map<String, Map<String,Object>> dumpKeys = Maps.newHashMap();
	/**
	 * Records keys defined in more than one file for the same locale in the shared duplicate list,
	 * adding the first entry once and then each new one; read errors are silently ignored.
	 */
	private void loadDumplicate(CtpLocalFile file,String locale){
		List<Map<String,Object>> dumplicateKeys = I18nResource.getDumplicateKeys();
		Map<String,Map<String,Object>> keyMap = Maps.newHashMap();
		if(file.exists()){
			try {
				Properties properties = new Properties();
				BufferedReader reader = new BufferedReader(new FileReader(file));
				properties.load(reader);
				Enumeration<Object> keys = properties.keys();
				while(keys.hasMoreElements()){
					String key = keys.nextElement().toString();
					Map<String,Object> info = Maps.newHashMap();
					String filePath = file.getAbsolutePath();
					info.put("i18nKey", key);
					info.put("locale", locale);
					info.put("i18nValue", properties.get(key).toString());
					info.put("filePath", filePath);
					if(keyMap.containsKey(key)){
						Map<String,Object> dump = keyMap.get(key);
						if(dumplicateKeys.contains(dump)){
							dumplicateKeys.add(keyMap.get(key));
						}
						dumplicateKeys.add(info);
					}else{
						keyMap.put(key, info);
					}
					if(dumpKeys.containsKey(key)){
							Map<String, Object> dump = dumpKeys.get(key);
							if(dump.get("locale").equals(locale)){
								if(!dump.get("filePath").equals(filePath)){
									if(!dumplicateKeys.contains(dump)){
										dumplicateKeys.add(dump);
									}
									dumplicateKeys.add(info);
								}
							}
					}else{
						dumpKeys.put(key, info);
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}
}
