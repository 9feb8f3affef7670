/*
 * Shared machinery for the loader chain. Each subclass names its base directory through
 * getI18nBase. loadI18nResources then scans that directory for bundle base names and reads each
 * bundle through a control limited to that directory. It copies every key and value into the given
 * map and reports each one to I18nResourceManagerImpl. Finally it adds the keys listed in an
 * export_to_js.xml file to the export set. locale and exportJSKeyList are static and shared by all
 * loaders, while each decorator points resourceMap at the map of the loader it wraps.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManager;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public abstract class Loader {
	
	protected static final Logger log =  Logger.getLogger(Loader.class);
	
	/**
	 * Must be set to a modifiable set before any load reaches an export file.
	 */
	protected static Set<String> exportJSKeyList;
	protected Map<String, String> resourceMap;
	/**
	 * Static, so a setLocale call on any instance changes the locale for every loader and every
	 * later load.
	 */
	protected static Locale locale;

	protected abstract void loadResource();
	
	protected Locale getLocale() {
		return locale;
	}

	/**
	 * An instance method that writes the static field.
	 */
	protected void setLocale(Locale locale) {
		Loader.locale = locale;
	}

	protected static Set<String> getExportJSKeyList() {
		return exportJSKeyList;
	}

	protected static void setExportJSKeyList(Set<String> exportJSKeyList) {
		Loader.exportJSKeyList = exportJSKeyList;
	}

	protected Map<String, String> getResourceMap() {
		return resourceMap;
	}

	protected void setResourceMap(Map<String, String> resourceMap) {
		this.resourceMap = resourceMap;
	}

	/**
	 * levelType only tags the listener call. A non-null pluginId restricts loading to keys that
	 * start with pluginId plus a dot.
	 */
	protected void loadI18nResources(String levelType, File i18nBase, Map<String, String> resourceMap, String pluginId) {
	    
	    String prefix = pluginId + ".";
	    
		File i18nBaseHome = getI18nBase(i18nBase);
		
	    List<String> resources = getResources(i18nBaseHome);
	    
	    ResourceBundle.Control control = new CTPResourceBundleControl(i18nBaseHome);
	    
	    for (int j = 0; j < resources.size(); j++) {
	        String baseName = (String)resources.get(j);

	        // Bundles resolve their parents through the control, so keySet also includes keys from
	        // less specific files, such as msg.properties under msg_zh_CN.properties.
	        ResourceBundle b = ResourceBundle.getBundle(baseName, locale, control);
	        Iterator<String> resourceIte = b.keySet().iterator();
	        while (resourceIte.hasNext()) {
	            String resourceKey = (String)resourceIte.next();
	            // For plugin id crm, crm.title is accepted and title is skipped.
	            if(pluginId != null && !resourceKey.startsWith(prefix)) {
	                if(log.isDebugEnabled()) {
	                    log.debug("**** 无效的插件资源，需要匹配前缀： '" + prefix + "'：" + baseName + "(" + locale + ") -- " + resourceKey);
	                }
	                continue;
	            }
	            // A duplicate is only logged. The put below still overwrites the earlier value.
	            if(resourceMap.containsKey(resourceKey)) {
	                if(log.isDebugEnabled()) {
	                    log.debug("**** 重复定义资源：" + baseName + "(" + locale + ") -- " + resourceKey);
	                }
	            }
	            String value = b.getString(resourceKey);
	            resourceMap.put(resourceKey, value);
	            
	            // The file name is rebuilt from the requested locale, for example msg with zh_CN
	            // gives msg_zh_CN.properties. This holds even when the key actually came from a
	            // parent file.
	            String resourceName = control.toResourceName(control.toBundleName(baseName, locale), "properties");
				I18nResourceManager listener = I18nResourceManagerImpl.getInstance();
				// 调用资源加载之后的监听器
				listener.resourceLoaded(locale, levelType, new File(i18nBaseHome,
						resourceName).getPath(), resourceName, resourceKey, value);
	        }
	    }	    
		    
	    /**
	     * 读取需要导出到js的资源配置XML文件。
	     */
		File exportJSConfigFile = new File(i18nBaseHome, "export_to_js.xml");
	    // A missing export file ends the load normally. The resources already loaded stay in the
	    // map.
	    if(!exportJSConfigFile.exists() || !exportJSConfigFile.isFile()) return;
	   
	    // Only the resKey property of this file is used.
	    Properties props = PropertiesLoader.load(exportJSConfigFile);
	    String exportJSCfg = props.getProperty("resKey");
	    if(exportJSCfg == null || "".equals(exportJSCfg)) return;
	   
	    // Keys are separated by |, so "a.title | b.name" yields a.title and b.name after trimming.
	    StringTokenizer st = new StringTokenizer(exportJSCfg.trim(), "|");
        while (st.hasMoreTokens()) {
            String resKey = st.nextToken().trim();
            if(!exportJSKeyList.contains(resKey)) {
                exportJSKeyList.add(resKey);
            }
        }

	}

    /**
     * A missing or non-directory base yields an empty list, so nothing loads.
     */
    protected List<String> getResources(File i18nHome) {
        List<String> resources = null;
        if ((i18nHome.exists()) && (i18nHome.isDirectory())) {
          // The length of the base path is used to cut every subdirectory down to a relative
          // prefix.
          int base = i18nHome.getAbsolutePath().length();
          resources = searchDirectory(i18nHome, base);
        } else {
          resources = new ArrayList<String>();
        }
        return resources;
    }
    
    protected static List<String> searchDirectory(File dir, int base) {
	    // With base /cfg/i18n, the directory /cfg/i18n/sub gives "/sub" and then "/sub/". The base
	    // directory itself gives "".
	    String baseKey = dir.getAbsolutePath().substring(base);
	    if (baseKey.length() > 0) {
	      baseKey = new StringBuilder(baseKey).append('/').toString();
	    }
	    List<String> resources = new ArrayList<String>();
	
	    File[] fs = dir.listFiles();
	    for (int i = 0; i < fs.length; i++) {
	      File f = fs[i];

	      if (f.isDirectory()) {
	    	  // Skips _ctp_i18n subdirectories, so the default scan does not pick up the common,
	    	  // product and custom levels that other loaders handle.
	    	  if(f.getName().compareTo(ResourceConsts.CTP_I18N_FILENAME) != 0) {
	    		  resources.addAll(searchDirectory(f, base));
	    	  }
	      }
	      else if (f.isFile()) {
	    	  String fname = f.getName();
	  	      if(fname.endsWith(".properties")) {
		  	      // The base name is the text before the first underscore, or before the first dot
		  	      // if there is none. Both msg_zh_CN.properties and msg.properties give msg, and
		  	      // my_msg.properties gives my.
		  	      int idx = fname.indexOf('_');
		  	      if(idx == -1) {
		  	    	  idx = fname.indexOf('.');
		  	      }
		  	      
		  	      String resKey = new StringBuilder(baseKey).append(fname.substring(0, idx)).toString();
		          // Several locale files share one base name, so each base is listed once.
		          if (!resources.contains(resKey)) {
		        	  resources.add(resKey);
		          }
	  	      }
	      }
	    }
	    return resources;
	}
    
    protected abstract File getI18nBase(File i18nBase);
    
    protected static class CTPResourceBundleControl extends ResourceBundle.Control {

    	private File bundleBase;
    	
    	public CTPResourceBundleControl(File bundleBase) {
    		this.bundleBase = bundleBase;
    	}
    	
        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format,
            ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException {
            String bundleName = toBundleName(baseName, locale);

            String resourceName = toResourceName(bundleName, "properties");
            
            // 只从bundleBase目录读取资源文件，不读取类路径下的资源
            File f = new File(bundleBase, resourceName);
            // Returning null lets ResourceBundle try the next candidate locale.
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
            } else {
            	return null;
            }
        }

        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            // -1 is ResourceBundle.Control.TTL_DONT_CACHE, so bundles are not cached and each load
            // rereads the files.
            return -1;
        }
    }
}
