/*
 * Keeps the user-edited messages of each locale in memory and writes them back to one properties
 * file per locale under the i18n folder of the shared partition folder. getInstance lazily builds
 * a single instance and runs init, which creates the folder and loads each locale's file into a
 * key-sorted Properties. Both save methods and delete update the in-memory map under one lock and
 * then rewrite the whole locale file. containsKey and getCustomKey read the map as it stands.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;

public class CustomSaver {
    private static final Log log = CtpLogFactory.getLog(CustomSaver.class);
    /**
     * Shared by all writers, so one call's map update and file rewrite are not interleaved with
     * another call's.
     */
    private Object fileLock = new Object();

	private String customFilePath;
	/**
	 * One Properties per locale, filled by init and by save. A locale appears here only after its
	 * file was loaded or something was saved for it.
	 */
	private Map<Locale,Properties> propFiles=new HashMap<Locale, Properties>();
	
	private void init(){
		try {
			customFilePath=SystemEnvironment.getPartitionPublicFolder()+File.separator+"i18n"+File.separator;
		} catch (BusinessException e) {
			log.error("获取共享目录位置出错" + e.getMessage());
		}
		if(customFilePath!=null){
			File customFileDir=new File(customFilePath);
			if(!customFileDir.exists()){
				customFileDir.mkdirs();
			}
		}
		// getCustomFile creates a missing file as a side effect, so the existence check below
		// normally succeeds and each known locale gets an entry, possibly an empty one.
		List<Locale> allLocales=LocaleContext.getAllLocales();
		for (Locale locale : allLocales) {
			File propFile = getCustomFile(locale);
			if(propFile.exists() && propFile.isFile()){
				Properties prop=PropertiesUtil.getFromFile(propFile);
				Properties sortedProp=new SortedProperties();
				sortedProp.putAll(prop);
				propFiles.put(locale, sortedProp);
			}
		}
	}
	
	public void save(Locale locale, String key, String value, ResourceInfo info){
	    synchronized (fileLock) {
	        Properties prop=propFiles.get(locale);
	        // A locale with no map gets a new plain Properties, registered before the write so
	        // later calls reuse it.
	        if(prop == null){
	            prop = new Properties();
	            propFiles.put(locale, prop);
	        }
	            prop.put(key, value);
                File propFile = getCustomFile(locale);
                PropertiesUtil.saveToFile(propFiles.get(locale), propFile, "");
                // After the file is written, the caller's entry is stamped with the file's
                // absolute path, level type custom, and the path relative to the shared folder.
                info.setFilePath(propFile.getAbsolutePath());
	            info.setLevelType("custom");
	            info.setRelativePath(getRelativePath(locale));
        }
	}

	/**
	 * Replaces the whole map for the locale with the given object and rewrites the locale's file
	 * from it.
	 */
	public void save(Locale locale, Properties prop){
	    synchronized (fileLock) {
            propFiles.put(locale, prop);
    		File propFile = getCustomFile(locale);
    		PropertiesUtil.saveToFile(prop, propFile, "");
        }
	}
	
	public void delete(Locale locale, String key){
	    synchronized (fileLock) {
            // Deleting from a locale that has no map does nothing and writes no file.
            if (propFiles.get(locale) != null) {
                propFiles.get(locale).remove(key);
                File propFile = getCustomFile(locale);
                PropertiesUtil.saveToFile(propFiles.get(locale), propFile, "");
            }
        }
	}
	
	public boolean containsKey(Locale locale, String key){
		boolean contains=false;
		if(propFiles.get(locale)!=null){
			contains=propFiles.get(locale).containsKey(key);
		}
		return contains;
	}

	/**
	 * Returns the live entry set of the locale's map. The locale must already have a map, because
	 * there is no null check here.
	 */
	public Set<Map.Entry<Object, Object>> getCustomKey(Locale locale){
		Map map=propFiles.get(locale);
		Set<Map.Entry<Object, Object>> set = map.entrySet();
		return set;
	}
	
	
	public File getCustomFile(Locale locale){
		return new File(this.getCustomPath(locale));
	}
	
	/**
	 * Joins the shared folder with the relative path; when nothing exists there yet, it creates
	 * the parent folders and an empty file. If the shared folder cannot be resolved, the error is
	 * logged and an empty path is returned.
	 */
	public String getCustomPath(Locale locale){
		String path = "";
		try {
			path = SystemEnvironment.getPartitionPublicFolder()+ this.getRelativePath(locale);
			File file = new File(path);
			if(!file.exists() && !file.isDirectory()){
				new File(file.getParent()).mkdirs();
				file.createNewFile();
			}
		} catch (BusinessException e) {
			log.error("获取共享目录位置出错" + e.getMessage());
		} catch (IOException e) {
			log.error("目录不存在" + e.getMessage());
		}
		return path;
	}

	/**
	 * Builds separator, i18n, separator, then custom_ followed by the locale string from I18nUtil
	 * and .properties, all inside the folder that getCustomRoot returns.
	 */
	public String getRelativePath(Locale locale){
		return File.separator + "i18n" + File.separator+"custom_"+I18nUtil.getLocalAsString(locale)+".properties";
	}
	
	private static CustomSaver instance=null;
	
	private CustomSaver(){}
	
	/**
	 * Synchronized so that only one instance is created and init runs just once.
	 */
	public static synchronized CustomSaver getInstance(){
		if(instance==null){
			instance=new CustomSaver();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Properties whose keys() enumerates keys in sorted order through a TreeSet, so anything that
	 * walks keys() sees them sorted.
	 */
	private final class SortedProperties extends Properties {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public synchronized Enumeration<Object> keys() {
			return Collections.enumeration(new TreeSet<Object>(super.keySet()));
		}
	}
	
	public String getCustomRoot(){
		return customFilePath;
	}
	
}
