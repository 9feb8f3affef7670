/*
 * Writes user-customized resource values to properties files under the i18n directory of the
 * partition public folder, and keeps the in-memory copies in step. It is a lazily created
 * singleton whose constructor reads the existing per-locale custom files into propFiles. The
 * writing, reset and publish methods run under one fileLock, so file writes and cache updates do
 * not interleave. Two layouts are used: one file per locale directly under i18n (propFiles,
 * getCustomFile), and per-module files under i18n/<module> (the I18nResource custom map,
 * getCustomPath(module, locale)). rest deletes module files and reloads the default values into
 * ResourceCache.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceCache;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class CustomSaver
{
  private static final Log log = CtpLogFactory.getLog(CustomSaver.class);

  /**
   * Guards the file writes and the shared maps touched by the save, delete, reset and publish
   * methods.
   */
  private Object fileLock = new Object();

  private String customFilePath;

  /**
   * Properties of the module-less per-locale custom files, read in init and replaced or edited by
   * later calls.
   */
  private Map<Locale, Properties> propFiles = new HashMap<Locale, Properties>();

  /**
   * If the public folder cannot be resolved, customFilePath stays null; the error is only logged
   * and the directory step still runs.
   */
  private void init()
  {
    try
    {
      customFilePath = SystemEnvironment.getPartitionPublicFolder()  + File.separator + "i18n" + File.separator;
    }
    catch (BusinessException e)
    {
    	log.error("获取共享目录位置出错" + e.getMessage()); 
    }
    
    CtpLocalFile customFileDir = new CtpLocalFile(customFilePath);
    if (!customFileDir.exists())
    {
      customFileDir.mkdirs();
    }

    List<Locale> allLocales = LocaleContext.getAllLocales();
    for (Locale locale : allLocales)
    {
      // getCustomFile creates an empty file when none exists, so this normally loads every locale,
      // possibly as an empty set.
      CtpLocalFile propFile = getCustomFile(locale);
      if (propFile.exists() && propFile.isFile())
      {
        Properties prop = PropertiesUtil.getFromFile(propFile);
        // Copied into SortedProperties, whose keys() enumerates in sorted order.
        Properties sortedProp = new SortedProperties();
        sortedProp.putAll(prop);
        propFiles.put(locale, sortedProp);
      }
    }
  }

  /**
   * Sets one key in a module's custom file for a locale. The module's cached Properties is read
   * from disk on first use, or started empty. The key is then set, the file is created if absent,
   * and the whole set is rewritten. Finally info is pointed at the custom file and marked
   * "custom", so later lookups and resets treat it as customized.
   */
  public void save(Locale locale, String key, String value, ResourceInfo info) throws BusinessException, IOException {
	  synchronized (fileLock) {
		  
		  String module = info.getModule();
		  
		  // This map is shared with I18nResource, so the new value is visible there without a
		  // reload.
		  Map<Locale, Properties> props = I18nResource.getCustomProp().get(module);
		  
		  if (props == null ) {
			  props = Maps.newHashMap();
			  
			  I18nResource.getCustomProp().put(module, props);
		  }
		  
		  
		  CtpLocalFile propFile = new CtpLocalFile(getCustomPath(module, locale));
		  
		  Properties prop= props.get(locale);
		  
		  if (prop == null) {
			  prop = new Properties();
			  
			  if (propFile.exists()) {
				  // Read from disk only when not yet cached, so earlier custom keys in the same
				  // file survive the rewrite.
				  try (InputStreamReader reader = new InputStreamReader(new FileInputStream(propFile), "UTf-8")) {
					  prop.load(reader);
				  }
			  }
			  
			  props.put(locale, prop);
		  }
		  
		  prop.put(key, value);
		  
		  if (!propFile.exists() && !propFile.isDirectory()) {
			  CtpLocalFile dir = new CtpLocalFile(propFile.getParent());
			  
			  dir.mkdirs();
			  
			  propFile.createNewFile();
		  }
		  
		  PropertiesUtil.saveToFile(prop, propFile, "");
		  
		  info.setFilePath(propFile.getAbsolutePath());
		  
		  info.setLevelType("custom");
		  
		  info.setRelativePath(getRelativePath(module, locale));

	  }
  }
  
  /**
   * Replaces each locale's module file with exactly the given entries. Each list becomes a new
   * Properties that overwrites both propFiles and the module's cached map, and is then written
   * out. Keys missing from the list drop out of the file.
   */
  public void saveCustom(String module , Map<Locale, List<ResourceInfo>> resourceMap) {
    synchronized (fileLock)
    {
      for (Locale locale : resourceMap.keySet())
      {
        
        List<ResourceInfo> resources = resourceMap.get(locale);

        Properties prop = new Properties();
        for (ResourceInfo resource : resources)
        {
          // Properties is a Hashtable, so a null key or value throws NullPointerException here.
          prop.put(resource.getKey(), resource.getValue()); 
        }
        propFiles.put(locale, prop);

        Map<Locale, Properties> props = I18nResource.getCustomProp().get(module);
        if (props == null) {
          props = Maps.newHashMap();
          I18nResource.getCustomProp().put(module, props);
        }
        props.put(locale, prop);

        // Creates the directory and an empty file when needed; the result is null if the public
        // folder cannot be resolved.
        CtpLocalFile file = createCustomPath( module , locale);
        PropertiesUtil.saveToFile(prop, file, "");
      }
    }
  }

  /**
   * Replaces the module-less custom file of a locale with prop, both in memory and on disk.
   */
  public void save(Locale locale, Properties prop)
  {
    synchronized (fileLock)
    {
      propFiles.put(locale, prop);
      CtpLocalFile propFile = getCustomFile(locale);
      PropertiesUtil.saveToFile(prop, propFile, "");
    }
  }

  /**
   * Acts only if that locale's file was loaded; otherwise nothing is removed or written.
   */
  public void delete(Locale locale, String key)
  {
    synchronized (fileLock)
    {
      if (propFiles.get(locale) != null)
      {
        propFiles.get(locale).remove(key);

        CtpLocalFile propFile = getCustomFile(locale);
        PropertiesUtil.saveToFile(propFiles.get(locale), propFile, "");
      }
    }
  }

  public boolean containsKey(Locale locale, String key)
  {
    boolean contains = false;
    synchronized (fileLock)
    {
      if (propFiles.get(locale) != null)
      {
        contains = propFiles.get(locale).containsKey(key);
      }
    }
    return contains;
  }

  /**
   * Reads without fileLock and returns the live entry set of the cached Properties, or an empty
   * set.
   */
  public Set<Map.Entry<Object, Object>> getCustomKey(Locale locale)
  {
    Map map = propFiles.get(locale);
    if (map == null)
      return Collections.emptySet();
    return map.entrySet();
  }

  public CtpLocalFile getCustomFile(Locale locale)
  {
    return new CtpLocalFile(getCustomPath(locale));
  }
  
  /**
   * A BusinessException leaves the result null; an IOException while creating returns the file
   * even though it may not exist.
   */
  public CtpLocalFile createCustomPath(String module, Locale locale){
	  CtpLocalFile file = null;
	  try {
		file = new CtpLocalFile(getCustomPath(module, locale));
		 if (!file.exists() && !file.isDirectory()) {
			  CtpLocalFile dir = new CtpLocalFile(file.getParent());
			  
			  dir.mkdirs();
			  
			  file.createNewFile();
		  }
	} catch (BusinessException e) { 
		log.error("获取共享目录位置出错"+ e.getMessage());
	} catch (IOException e) {
		log.error("目录不存在" + e.getMessage());
	}
	  return file;
  }
  
  public String getCustomPath(String module, Locale locale)  throws BusinessException{
	  return SystemEnvironment.getPartitionPublicFolder() + getRelativePath(module, locale);
  }

  /**
   * Also creates the file and its parent directories on first call. If the public folder cannot be
   * resolved, the result is "".
   */
  public String getCustomPath(Locale locale)
  {
    String path = "";
    try
    {
      path = SystemEnvironment.getPartitionPublicFolder() + getRelativePath(locale);
      CtpLocalFile file = new CtpLocalFile(path);
      if (!file.exists() && !file.isDirectory()) {
		  CtpLocalFile dir = new CtpLocalFile(file.getParent());
		  
		  dir.mkdirs();
		  
		  file.createNewFile();
	  }
    }
    catch (BusinessException e)
    {
    	log.error("获取共享目录位置出错" + e.getMessage());
    } catch (IOException e) {
		log.error("目录不存在" + e.getMessage());
	}
    return path;
  }

 

  private CustomSaver()
  {
    init();
  }

  /**
   * Resets customization for a category. The localized label of "common.pending.all" resets every
   * module of every category; any other value resets only the modules mapped to that category.
   * Afterwards the cached JS resources are rebuilt.
   */
  public void rest(String category) throws BusinessException 
  {
	  synchronized (fileLock) {
		  //重置分类下的资源
		  if(ResourceUtil.getString("common.pending.all").equals(category)){//所有
			  Map<String, List<String>> categoryModule = I18nResourceCacheHolder.getCategoryModule();
			  
			  for (String key : categoryModule.keySet()) {
				  
				  List<String> modules = categoryModule.get(key);
				  
				  restI18nModule(modules);
				  
			  }
		  } else {//选定分类
			  List<String> modules = I18nResourceCacheHolder.getCategoryModule().get(category);
			  restI18nModule(modules);
		  }
		  
		  I18nResourceCacheHolder.updateCacheI18nJs(); 
	  }
	
  }
  

  /**
   * Clears the init flag, reruns full resource loading and spins until ResourceLoader reports
   * success, then updates the timestamp. The flag is cleared first so the wait is for this run
   * rather than an earlier one. Returns true.
   */
  public boolean hotPublishPC() {
		synchronized (fileLock) {
			ResourceLoader.setInitSuccess(false);
	
			ResourceLoader.initResources();
	
			while (!ResourceLoader.isInitSuccess()) {
			}
			
			I18nResourceCacheHolder.updateI18nTimestamp();
		}

		return true;
  }
  

  /**
   * For each module, deletes its custom files for the system locales and then its folder. Custom
   * entries that have default information are reloaded from their default base paths, limited to
   * the reset keys. Custom entries without it are removed from both the PC resource map and
   * ResourceCache.
   */
  @SuppressWarnings("rawtypes")
private void restI18nModule(List<String> modules) throws BusinessException { 
	  
	  if (CollectionUtils.isEmpty(modules))
		return;
	
	 List<Locale> locales = I18nResourceCacheHolder.getSystemLocales();	//资源文件包含的语言国家类型
	 
	 List<String> localeNames = Lists.newArrayList();
	 
	 for (Locale locale : locales) {
		 localeNames.add(I18nUtil.getLocalAsString(locale));
	}
	 
	 for (String module : modules) {
		 String path = SystemEnvironment.getPartitionPublicFolder() + File.separator  + "i18n" + File.separator  +module;
	 
		 CtpLocalFile pfile = new CtpLocalFile(path);
		 
		 if(pfile.exists() && pfile.isDirectory()){
			 CtpLocalFile[] files = pfile.listFiles();
			 
			 if(files.length > 0){
				 for (CtpLocalFile file :files){
					 if(file.exists() && file.isFile()){
						 
						 String fileName = file.getName();
						 
						 //删除对应语言的资源文件
						 for (String name : localeNames) {
							// Substring match on the locale string; the first matching locale
							// deletes the file and ends the scan.
							if(fileName.contains(name)){
								file.delete();
								break; 
							}
						}
					 }
				 }
			 }
			 
			 pfile.delete();
			 
		 }
	 
		 Map<String, List<Map<Locale, ResourceInfo>>> pcResource = I18nResourceCacheHolder.getPcResourceInfo();
		 
		 // PC resources are keyed by the module's display name from "plugin.module2Name.<module>",
		 // not by the module id.
		 List<Map<Locale, ResourceInfo>> resources = pcResource.get(ResourceUtil.getString("plugin.module2Name." + module));
		 
		 if (CollectionUtils.isNotEmpty(resources)) {
			 	
			Map<String, List<String>> restPaths = Maps.newHashMap();//重置的资源包路径
			
			Set<String> customKeys = Sets.newHashSet();//重置的key的集合 
			 
			for (int i = 0; i < resources.size(); i++) {

				Map<Locale, ResourceInfo> map = resources.get(i);
				
				Set<Map.Entry<Locale, ResourceInfo>>  set = map.entrySet();
				
				Iterator<Map.Entry<Locale, ResourceInfo>> it = set.iterator();
				
				while (it.hasNext()) {
					 
					Map.Entry<Locale, ResourceInfo> entry = it.next();
					
					ResourceInfo info = entry.getValue();
					
					if (!"custom".equals(info.getLevelType()))
						continue;

					String levelType = info.getDefaultLevelType();
					
					String defaultFilePath = info.getDefaultFilePath();
					
					if(!StringUtils.isEmpty(defaultFilePath) && !StringUtils.isEmpty(levelType)){
						
						// Example: default path /cfg/x/i18n/a.properties with relative path
						// i18n/a.properties gives the base /cfg/x/.
						defaultFilePath = defaultFilePath.substring(0, defaultFilePath.lastIndexOf(info.getDefaultRelativePath()));
						
						customKeys.add(info.getKey());
						 
						// Base paths are collected per level without duplicates, so each base is
						// loaded once per locale.
						if(restPaths.containsKey(levelType)){
							List<String> paths = restPaths.get(levelType);
							
							if(!paths.contains(defaultFilePath)){
								paths.add(defaultFilePath);
							}
						} else {
							List<String> paths = Lists.newArrayList();
							paths.add(defaultFilePath);
							 
							restPaths.put(levelType, paths);
						}
					} else { //没有默认资源信息时直接从缓存中清除
						// Removing through the iterator allows changing the map during the loop;
						// the key is then dropped from that locale's cache.
						it.remove();
						
						ResourceCache.getInstance().get(entry.getKey()).remove(info.getKey());
					}
				}
				 
			}
			
			if(MapUtils.isNotEmpty(restPaths)){
		 
				for (Locale locale : locales) {//loaderResource
					for (String level : restPaths.keySet()) {
	
						List<String> paths = restPaths.get(level);
						
						for (String basePath : paths) {
							CtpLocalFile file = new CtpLocalFile(basePath);
							
							if( ! file.exists())
								continue;
							 
							// customKeys limits loading to the reset keys.
							Loader.loadProperties(level, locale, file, customKeys);
						}
					}
				}
				
				// Pushes everything I18nResource now holds into ResourceCache, locale by locale.
				Map<Locale, Map<String, ResourceInfo>> resourceMap = I18nResource.getResourceMap(); 
			 
				//将资源放置入缓存中
				for (Locale locale : resourceMap.keySet()) {
					ResourceCache.getInstance().put(locale, resourceMap.get(locale));
				}
			}
		}
	} 
	 
  }

  private static CustomSaver instance = null;

  /**
   * Synchronized lazy creation; the first call runs init with its file reads.
   */
  public static synchronized CustomSaver getInstance()
  {
    if (instance == null)
      instance = new CustomSaver();
    return instance;
  }

  /**
   * keys() returns the keys in natural sorted order; used for the per-locale files read in init.
   */
  private final class SortedProperties extends Properties
  {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized Enumeration<Object> keys()
    {
      return Collections.enumeration(new TreeSet(super.keySet()));
    }
  }

  public String getRelativePath(Locale locale)
  {
    return File.separator + "i18n" + File.separator + "custom_"
    + I18nUtil.getLocalAsString(locale) + ".properties";
  }
  
  /**
   * Example: module "m" gives /i18n/m/custom_<locale string>.properties, with the platform
   * separator.
   */
  public String getRelativePath(String module , Locale locale)
  {
    return File.separator + "i18n" + File.separator + module + File.separator + "custom_"
    + I18nUtil.getLocalAsString(locale) + ".properties";
  }

  public String getCustomRoot()
  {
    return customFilePath;
  }

}
