/*
 * Singleton that keeps an in-memory copy of each locale's custom-level ctp_<locale>.properties
 * file. It rewrites the whole file each time a key is saved or deleted. init creates the custom
 * directory and reads the existing file for every locale that LocaleContext reports, wrapping each
 * in SortedProperties. save, delete and containsKey all lock on fileLock, so map changes and file
 * writes never interleave.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.util.PropertiesUtil;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class CustomSaver {

	/**
	 * Guards both propFiles and the writes to the custom files.
	 */
	private Object fileLock = new Object();
	private String customFilePath;
	/**
	 * One property set per locale, created either from disk in init or on the first save for that
	 * locale.
	 */
	private Map<Locale, Properties> propFiles = new HashMap<Locale, Properties>();
    
    private void init() {
    	// Resolves to <cfgHome>/i18n/_ctp_i18n/custom/.
    	customFilePath = AppContext.getCfgHome() + "/i18n/"+ResourceConsts.CTP_I18N_FILENAME+"/"+ResourceConsts.LEVEL_TYPE_CUSTOM+"/";
    	File customFileDir = new File(customFilePath);
    	// 目录不存在时创建
        if (!customFileDir.exists())
        	customFileDir.mkdirs();
        
        for (Locale locale : LocaleContext.getAllLocales()) {
            File propFile = getCustomFile(locale);
        	// Locales without a file get no entry here. save creates one on demand.
        	if (!propFile.exists() || !propFile.isFile())
        		continue;
        	
        	Properties prop = PropertiesUtil.getFromFile(propFile);
        	Properties sortedProp = new SortedProperties();
        	sortedProp.putAll(prop);
        	propFiles.put(locale, sortedProp);
        }
    }
    
    /**
     * Adds or replaces the key, rewrites the locale's file, and then records its location on info.
     * info must be non-null.
     */
    public void save(Locale locale, String key, String value, ResourceInfo info) {
    	synchronized (fileLock) {
    		Properties prop = propFiles.get(locale);
    		if (prop == null) {
    			// A locale first written here gets a plain Properties, not the sorted subclass
    			// used for files read in init.
    			prop = new Properties();
    			propFiles.put(locale, prop);
    		}
    		prop.put(key, value);
    	
	    	File propFile = getCustomFile(locale);
			// The full property set is written every time, not only the changed key.
			PropertiesUtil.saveToFile(propFiles.get(locale), propFile, "");
			info.setFilePath(propFile.getAbsolutePath());
			info.setLevelType(ResourceConsts.LEVEL_TYPE_CUSTOM);
			// For zh_CN this gives /i18n/_ctp_i18n/custom/ctp_zh_CN.properties.
			info.setRelativePath("/i18n/"+ResourceConsts.CTP_I18N_FILENAME+"/"+ResourceConsts.LEVEL_TYPE_CUSTOM+"/"+propFile.getName());
    	}
    }

    /**
     * Does nothing when the locale has no property set. Removing an absent key still rewrites the
     * file with unchanged content.
     */
    public void delete(Locale locale, String key) {
    	synchronized (fileLock) {
    		if(propFiles.get(locale) != null) {
		    	propFiles.get(locale).remove(key);
		    	
		    	File propFile = getCustomFile(locale);
				PropertiesUtil.saveToFile(propFiles.get(locale), propFile, "");
    		}
    	}
    }
    
    /**
     * Answers from memory only, so edits made to the file on disk after init are not seen.
     */
    public boolean containsKey(Locale locale, String key) {
    	boolean contains = false;
    	synchronized (fileLock) {
    		if(propFiles.get(locale) != null) {
    			contains = propFiles.get(locale).containsKey(key);
    		}
    	}
    	return contains;
    }
    
    private File getCustomFile(Locale locale) {
    	// Locale.toString supplies the suffix, for example ctp_zh_CN.properties for Locale zh_CN.
    	return new File(customFilePath + ResourceConsts.CTP_I18N_CUSTOM_FILENAME + "_" + locale.toString() + ".properties");
    }
    
    
    private final class SortedProperties extends Properties {
    	
    	private static final long serialVersionUID = 1L;
    	
    	@SuppressWarnings("unchecked")
		public synchronized Enumeration<Object> keys() {
    		// Enumerates a sorted snapshot of the keys through a TreeSet. The keys must be
    		// mutually comparable, as Strings are.
    		final Enumeration<Object> enu = Collections.enumeration(new TreeSet<Object>(super.keySet()));
    		return enu;
    	}
    }
    
    // ----------------------------单例模式------------------------------
	private static CustomSaver instance = null;
	/**
	 * Lazy singleton. The method is synchronized, so init finishes before any caller receives the
	 * instance.
	 */
	public static synchronized CustomSaver getInstance() {
		if (instance == null) {
			instance = new CustomSaver();
			instance.init();
		}
		return instance;
	}
    
	private CustomSaver() {}
}
