/*
 * Loads per-module content settings from a Properties object into a shared named cache and wraps
 * one module's settings for typed reads. initCache must run before initConfig or getConfig,
 * because both use the static cache map, which stays null until then. initConfig files each
 * property under a lowercased module name and a setting name. getConfig looks up the lowercased
 * ModuleType name and returns a wrapper whose getters fall back to defaults when a setting, or the
 * whole module, is absent.
 */
package com.rentedex.ctp.common.content;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 内容管理配置项管理类
 */
public class ContentConfig implements Serializable {

	private static final Logger LOGGER = Logger.getLogger(ContentConfig.class);
	
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(ContentConfig.class);
	/**
	 * Maps a lowercased module name to that module's map of setting name to value; null until
	 * initCache runs.
	 */
	private static CacheMap<String, HashMap<String, String>> contentConfigCache = null;
	
	/**
	 * Settings of one module, or null when the module had no properties; getCfg guards that case.
	 */
	private Map<String, String> contentConfig;
	/**
	 * Created lazily and kept per wrapper object, so each getConfig call starts without an
	 * instance.
	 */
	private ContentInterface contentInterface;
	
	/**
	 * 初始化配置缓存
	 */
	public static void initCache(){
		contentConfigCache = cacheFactory.createMap("contentConfigCache");
	}
	
	/**
	 * 初始化所有模块配置<br>
	 * <p>Properties key－相当于moduleType，如：<br>collaboration.contentInterface=com.rentedex.oa.main.controller.content.impl.CollaborationContentInterfaceImpl</p>
	 * <p>value－自定义配置项值</p>
	 * @param contentConfig
	 */
	public static void initConfig(Properties contentConfig) {
		Iterator<Object> keys = contentConfig.keySet().iterator();
		CacheFactory.enableCacheNotify();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			
			// A key without a dot gives -1 here, and substring(0, -1) then throws
			// StringIndexOutOfBoundsException, which stops the remaining keys. Only the first dot
			// splits: "collaboration.useWorkflow" gives module "collaboration" and setting
			// "useWorkflow", and "a.b.c" gives "a" and "b.c".
			int idx = key.indexOf('.');
			
			String moduleType = key.substring(0, idx).toLowerCase();
			String cfgKey = key.substring(idx + 1);
			
			// Reads the existing map so that several keys of one module add to each other instead
			// of replacing each other.
			HashMap<String, String> moduleCfg = (HashMap<String, String>) contentConfigCache.get(moduleType);
						
			if (moduleCfg == null) {
				moduleCfg = new HashMap<String, String>();
			}
			
			moduleCfg.put(cfgKey, contentConfig.getProperty(key));
			
			// The map is put back after every change so the cache entry holds the merged settings,
			// including a newly created map.
			contentConfigCache.put(moduleType, moduleCfg);
		}		
	}
	
	/**
	 * 获取当前模块的内容配置项
	 * 
	 * @param moduleType
	 * @return
	 */
	public static ContentConfig getConfig(ModuleType moduleType) {
		// When the module has no cached entry the wrapper holds null, and every getter returns its
		// default, null or false.
		return new ContentConfig((HashMap<String, String>) contentConfigCache.get(moduleType.name().toLowerCase()));
	}
	
	/**
	 * 构造函数
	 * @param contentConfig
	 */
	public ContentConfig(HashMap<String, String> contentConfig) {
		this.contentConfig = contentConfig;
	}
	
	/**
	 * 获取当前模块的内容组件接口实现类
	 * @return
	 */
	public ContentInterface getContentInterface() {
		String ciCfg = getCfg("contentInterface");
		
		// Creation is tried only while no instance exists. On failure the error is logged, null is
		// returned, and the next call tries again. The named class needs an accessible no-argument
		// constructor.
		if (contentInterface == null && ciCfg != null && !"".equals(ciCfg)) {			
			try {
				contentInterface = (ContentInterface)Class.forName(ciCfg).newInstance();
			} catch (Exception e) {
				LOGGER.error("初始化自定义内容组件接口类失败：" + ciCfg, e);
			}
		}
		
		return contentInterface;
	}
	
	/**
	 * 当前模块意见列表是否按时间倒序
	 * @return
	 */
	public boolean isCommentListByCreateDateDesc() {
		return "true".equals(getCfg("commentListByCreateDateDesc"));
	}
	
	/**
	 * 当前模块是否使用了流程
	 * @return
	 */
	public boolean getUseWorkflow() {
		return "true".equals(getCfg("useWorkflow"));
	}

	/**
	 * 当前模块contentType，默认all
	 * @return
	 */
	public String getContentType() { 
		String val = getCfg("contentType");
		// A missing setting defaults to "all"; a set value is lowercased, so "Form" gives "form".
		return val == null ? "all" : val.toLowerCase(); 
	}
	
	/**
	 * 当前模块意见模版，默认null
	 * @return
	 */
	public String getCommentTemplate() { 
		return getCfg("commentTemplate"); 
	}
	
	/**
	 * 当前模块处理模板，默认default
	 * @return
	 */
	public String getContentDealTemplate() {
		String val = getCfg("contentDealTemplate");
		return val == null ? "default" : val;  
	}
	
	/**
	 * 当前模块正文列表URL，默认default
	 * @return
	 */
	public String getMainbodyList() { 
		// Looks up the setting stored under the key "getMainbodyList" and falls back to "default".
		String val = getCfg("getMainbodyList"); 
		return val == null ? "default" : val;
	}
	
	/**
	 * 当前模块的正文类型集合(JSON格式)
	 */
	public String getMainbodyTypeListJSONStr(){
		String mainbodyTypeCfg = getCfg("mainbodyType");
		String[] mainbodyTypeCfgs = null;
		// A blank or missing setting leaves the array null, so every MainbodyType constant is
		// listed.
		if(Strings.isNotBlank(mainbodyTypeCfg)){
			mainbodyTypeCfgs = mainbodyTypeCfg.split("\\,");
		}

		MainbodyType[] mts = MainbodyType.class.getEnumConstants();
		if(mainbodyTypeCfgs != null){
			List<MainbodyType> cfgMts = new ArrayList<MainbodyType>();
			// Names keep the configured order and are matched case-insensitively but not trimmed,
			// so " A" after a comma does not match A. Unknown names are dropped, and a repeated
			// name is listed twice.
			for(String cfgStr : mainbodyTypeCfgs){
				// "ofd" in any case is skipped unless the plugin "ofd" is present, so "A,ofd"
				// without that plugin keeps only the constant named A, if there is one.
				if("ofd".equals(cfgStr.toLowerCase()) && !AppContext.hasPlugin(cfgStr.toLowerCase())){
					continue;
				}
				for(MainbodyType mt : mts){
					if(mt.name().equalsIgnoreCase(cfgStr)){
						cfgMts.add(mt);
						break;
					}
				}
				
			}
			mts = cfgMts.toArray(new MainbodyType[cfgMts.size()]);
		}

		List<Map<String, Object>> mtTypeList = new ArrayList<Map<String, Object>>();

		// Each entry carries the enum's key as "mainbodyType" and its text as "name".
		for(MainbodyType mt : mts){
			Map<String, Object> mtMap = new HashMap<String, Object>();
			mtTypeList.add(mtMap);

			mtMap.put("mainbodyType", mt.getKey());
			mtMap.put("name", mt.getText());
		}
		
		return JSONUtil.toJSONString(mtTypeList);
	}
	
	/**
	 * 根据介绍项的key获取配置项的value
	 * @param key
	 * @return
	 */
	private String getCfg(String key) {
		if (contentConfig != null) {
			return contentConfig.get(key);
		} else {
			return null;
		}
	}
}
