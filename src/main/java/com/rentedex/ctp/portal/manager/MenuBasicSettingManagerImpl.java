/*
 * Manages editable menu display names across locales. getAllSysPresetMenu gathers qualifying
 * top-level menus and all their nested items into flat rows. Each row holds a category, a resource
 * key and one HTML-escaped label per locale, and the rows are returned as JSON. updateMenuname
 * rewrites one locale's label in the i18n caches and writes it to a per-locale menu properties
 * file under the shared partition folder, while keeping the first-seen old value in a separate
 * per-locale backup file. collBackMenuResource deletes the menu files and reapplies the backed-up
 * values, and file access in all three paths synchronizes on one lock.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.PropertiesUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class MenuBasicSettingManagerImpl implements MenuBasicSettingManager {
	private static final Log log = CtpLogFactory.getLog(MenuBasicSettingManagerImpl.class);
	/**
	 * Shared monitor for saveMenuResource, saveOldeResource and the deletion loop in
	 * collBackMenuResource, so reads and rewrites of the properties files do not interleave.
	 */
	private Object fileLock = new Object();
	/**
	 * Per-locale Properties reused by saveMenuResource between calls; cleared when
	 * collBackMenuResource deletes the menu files, so later saves start from a fresh Properties.
	 */
	private Map<Locale, Properties> propFiles = new HashMap<Locale, Properties>();
	private PrivilegeMenuManager privilegeMenuManager;
	private AppLogManager appLogManager;
	private PortalApi portalApi;
	
	 public PortalApi getPortalApi() {
	        return portalApi;
	    }
	 public void setPortalApi(PortalApi portalApi) {
		this.portalApi = portalApi;
	}
	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}
	public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
		this.privilegeMenuManager = privilegeMenuManager;
	}

	/**
	 * Adds one row per qualifying menu, followed by rows for its descendants flattened by
	 * addMenuData, which inherit the top-level menu's category.
	 */
	@Override
	@AjaxAccess
	public String getAllSysPresetMenu() throws BusinessException {
		List<Map<String, String>> listMap = new ArrayList<Map<String,String>>();
		Map<String, String> map = null;
		List<Locale> allLocales = LocaleContext.getAllLocales();
		List<PrivMenuBO> allMenus = privilegeMenuManager.findMenus(null);
		for (PrivMenuBO menu : allMenus) {
			if(1 == menu.getExt4() && "1".equals(menu.getExt2()) &&
				"0".equals(menu.getExt1()) && null != menu.getType() && 0 == menu.getType()){
				map = new HashMap<String, String>();
				String key = menu.getResourceNameKey();
				// The category comes from the menu name through ResourceUtil.getString, while the
				// per-locale columns below resolve the resource key for each locale explicitly.
				String category = ResourceUtil.getString(menu.getName());
				map.put("category", Strings.toHTML(category));
				map.put("resourceKey", key);
				for (Locale l : allLocales) {
					// One column per locale, keyed by the locale string; with two configured
					// locales a row has four entries: category, resourceKey and two labels.
					map.put(I18nUtil.getLocalAsString(l),Strings.toHTML(ResourceUtil.getStringByParams(l, key, null)));
				}
				listMap.add(map);
				List<PrivMenuBO> itemMenus = menu.getPrivMenuBOItems();
				if(itemMenus.size() > 0){
					// addMenuData appends to this same list and returns it, so the reassignment
					// keeps the same reference.
					listMap = addMenuData(category,key,listMap,itemMenus);
				}
			}
		}
		//用比较器按分类排序
		Collections.sort(listMap, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> o1,
					Map<String, String> o2) {
				String category1 = o1.get("category");
				String category2 = o2.get("category");
				// Case-sensitive lexicographic order on the HTML-escaped category;
				// Collections.sort is stable, so rows sharing a category keep their depth-first
				// tree order.
				return category1.compareTo(category2);
			}
		});
		return JSONUtil.toJSONString(listMap);
	}
	
	/**
	 * Depth-first walk that adds each item's row before its children's rows, passing the top-level
	 * category down unchanged; the recursive call's return value is ignored because it appends to
	 * the shared listMap.
	 */
	private List<Map<String,String>> addMenuData(String category,String resourceKey,
			List<Map<String,String>> listMap,List<PrivMenuBO> itemMenus){
		Map<String, String> map = null;
			List<Locale> allLocales = LocaleContext.getAllLocales();
			for(PrivMenuBO otherMenu : itemMenus){
				map = new HashMap<String, String>();
				String key = otherMenu.getResourceNameKey();
				map.put("category", Strings.toHTML(category));
				map.put("resourceKey", key);
				for (Locale l : allLocales) {
					map.put(I18nUtil.getLocalAsString(l),Strings.toHTML(ResourceUtil.getStringByParams(l, key, null)));
				}
				listMap.add(map);
				if(otherMenu.getPrivMenuBOItems().size() > 0)
					addMenuData(category,key,listMap,otherMenu.getPrivMenuBOItems());
			}	
		 return listMap;
	}
	
	@Override
	@AjaxAccess
	public boolean updateMenuname(String localType,String resourceKey,String newValue,String oldValue) throws BusinessException {
		boolean flag = false;
		try {
			List<Map<Locale,ResourceInfo>> listInfos = I18nResourceCacheHolder.queryAccurateResourceByKey(resourceKey,false);
			ResourceInfo resourceInfo = null;
			// resourceInfo is reassigned on each outer pass, so it ends as the matching-locale
			// entry of the last map in listInfos.
			for(int i=0;i < listInfos.size();i++){
				Map<Locale,ResourceInfo> item = listInfos.get(i);
				List<Locale> allLocales = LocaleContext.getAllLocales();
				for (Locale l : allLocales) {
					String strLocale = I18nUtil.getLocalAsString(l);
					if(null != strLocale && strLocale.equals(localType)){
						resourceInfo = item.get(l);
						break;
					}
				}
			}
			resourceInfo.setValue(newValue);
			//标识为自定义资源
			resourceInfo.setLevelType("custom");
			I18nResourceCacheHolder.saveOrUpdateResourceInfo(resourceInfo.getLocale(),resourceInfo,true);
			// The single entry is wrapped in a HashMap keyed by its unique key, the shape the
			// loader cache update takes.
			ResourceLoader.updateResourcesCache(resourceInfo.getLocale(),new HashMap<String, ResourceInfo>(Collections.singletonMap(resourceInfo.getUniqueKey(),resourceInfo)));
			saveMenuResource(resourceInfo.getLocale(),resourceInfo.getUniqueKey(),resourceInfo.getValue());
			// Backs up oldValue under resourceKey; saveOldeResource keeps only the first value
			// stored for a key, so repeated renames leave the earliest name available for
			// rollback.
			saveOldeResource(resourceInfo.getLocale(),resourceKey,oldValue);
			flag = true;
//			记录修改日志
			appLogManager.insertLog(AppContext.getCurrentUser(), 906, new String[] {resourceKey,oldValue,newValue});
			//重置Portal缓存
            portalApi.clearPortalMenusCache();
            
		} catch (Exception e) {
			log.error("更新菜单名称失败原因："+e.getMessage());
		}
		return flag;	
	}
	
	
	/**
     * 持久化菜单资源
     * @param locale
     * @param key
     * @param value
     * @throws BusinessException
     * @throws IOException
     */
    @Override
    public void saveMenuResource(Locale locale,String key, String value) throws BusinessException, IOException {
//设置共享盘路径
        String filePath = SystemEnvironment.getPartitionPublicFolder() + getRelativePath(locale);   
        //文件锁，保证文件的读写同步
        synchronized (fileLock) { 
        	InputStream in = null;
            try { 
                // Starts from the cached Properties for this locale when present; loading the file
                // over it lets on-disk values override cached ones before the new key is set.
                Properties prop = propFiles.get(locale);
                if(prop == null) {
                    prop = new Properties();
                }
            	File propFile = new File(filePath);
            	//若不存在，初始化文件
            	if(!propFile.exists() && !propFile.isDirectory()){
            		//创建文件夹
            		File f = new File(propFile.getParent());
            		f.mkdirs();
            		//创建文件
            		try {
            			// A failed create is only logged; saveToFile below still attempts to write
            			// the file.
            			propFile.createNewFile();
            		}catch(IOException e){
            			log.error("创建文件失败"+e.getMessage());
            		}	
            	}else{           		
            		in = new BufferedInputStream(new FileInputStream(filePath));
            		prop.load(in);
            	}
        		prop.put(key, value);
        		// Keeps the merged Properties so the next save for this locale reuses it.
        		propFiles.put(locale, prop);
        		PropertiesUtil.saveToFile(propFiles.get(locale), new CtpLocalFile(propFile),"");
            } catch (IOException e) {
            	log.error("保存i18n文件失败"+e.getMessage());
            	// Rethrown after logging so callers see the failure; the finally block still
            	// closes the stream.
            	throw e;
            }finally{
            	if(in != null)
            		in.close();
            }    
        }
    }

	/**
	 * Works in two phases. Under fileLock it deletes each locale's menu file and clears propFiles.
	 * Then, outside the lock, it reads each locale's backup file and reapplies every key's value
	 * as a custom resource in both caches, skipping keys with no cached ResourceInfo. flag becomes
	 * true once any locale is processed, and only then is the portal menu cache cleared.
	 */
	@Override
	@AjaxAccess
	public boolean collBackMenuResource() throws BusinessException {
		boolean flag = false;
		List<Locale> allLocales = LocaleContext.getAllLocales();
		synchronized (fileLock) {
		for(Locale l : allLocales){
			//设置共享盘路径
	        String filePath = SystemEnvironment.getPartitionPublicFolder() + getRelativePath(l);    
			File file = new File(filePath);
			if(file != null){
				FileUtil.deleteFile(file);
				propFiles.clear();
				flag = true;
			}
		}
		}
		if(flag){
			for(Locale l : allLocales){
				//设置共享盘路径
		        String filePath = SystemEnvironment.getPartitionPublicFolder() + getOldeMenuPath(l);    
				File file = new File(filePath);
				Properties prop = new Properties();
				try {
					if(file.exists()){
						InputStream in = new BufferedInputStream(new FileInputStream(filePath));
						prop.load(in);
						Iterator<String> it = prop.stringPropertyNames().iterator();
						while(it.hasNext()){
							String key = it.next();
							String value = prop.getProperty(key); 
							ResourceInfo resourceInfo = I18nResourceCacheHolder.getResourceInfo(l, key);
							if(null != resourceInfo){
								resourceInfo.setValue(value);
								resourceInfo.setLevelType("custom");
								I18nResourceCacheHolder.saveOrUpdateResourceInfo(l,resourceInfo,true);
								ResourceLoader.updateResourcesCache(resourceInfo.getLocale(),new HashMap<String, ResourceInfo>(Collections.singletonMap(resourceInfo.getUniqueKey(),resourceInfo)));
							}
							// Removal only touches the in-memory copy; the backup file stays on
							// disk, so later restores read the same values.
							prop.remove(key);
						}
						in.close();
					}
				} catch (FileNotFoundException e) {
					log.error("", e);
				}catch (IOException e){
					log.error("",e);
				}
			}
			portalApi.clearPortalMenusCache();
		}
		return flag;
	}
	
	
	/**
	 * Creates the backup file and its folder when absent, loads it, adds the key only if missing,
	 * and rewrites the whole file. A fresh Properties is used each call, so nothing is cached.
	 * FileNotFoundException is logged rather than thrown, while other IOExceptions propagate.
	 */
	private void saveOldeResource(Locale locale,String key, String value) throws BusinessException, IOException {
        //设置共享盘路径
        String filePath = SystemEnvironment.getPartitionPublicFolder() + getOldeMenuPath(locale);   
        //文件锁，保证文件的读写同步
        synchronized (fileLock) {
        	File file = new File(filePath);
            Properties prop = new Properties();
            InputStream in = null;
            try { 
        		//若不存在，初始化文件
            	if(!file.exists() && !file.isDirectory()){
            		//创建文件夹
            		File f = new File(file.getParent());
            		f.mkdirs();
            		//创建文件
            		file.createNewFile();
            	}
            	in = new BufferedInputStream(new FileInputStream(filePath));
            	prop.load(in);
            	boolean hasKey = prop.containsKey(key);
            	if(!hasKey){
            		prop.put(key, value);
            	}
        		PropertiesUtil.saveToFile(prop, new CtpLocalFile(file),"");
            } catch (FileNotFoundException e) {
            	log.error("文件未找到"+e.getMessage());
            }finally{
            	if(in != null)
            		in.close();
            }    
        }
    }
	
	/**
	 * Path relative to the partition folder; for a locale string L it is /i18n/menu_L.properties
	 * with the platform separator.
	 */
	private String getRelativePath(Locale locale) {
		return File.separator + "i18n" + File.separator + "menu_" 
			+ I18nUtil.getLocalAsString(locale) + ".properties";
	}
	
	/**
	 * Backup counterpart of getRelativePath; for a locale string L it is
	 * /oldMenuDir/oldMenu_L.properties.
	 */
	private String getOldeMenuPath(Locale locale) {
		return File.separator + "oldMenuDir" + File.separator + "oldMenu_" 
		+ I18nUtil.getLocalAsString(locale) + ".properties";
	}
}
