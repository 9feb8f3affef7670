/*
 * Keeps per-module content settings in a static cache built from properties and hands out views
 * over one module's map. Module names are lower-cased on both the store and lookup side, so
 * initConfig must run first or every setting reads as null. Getters read single settings and apply
 * defaults, and one builds a JSON list of main-body types.
 */
package com.rentedex.ctp.common.content;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 所有的配置项，均以moduleType.key的格式进行存储
 */
public class ContentConfig {
	private static final Logger LOGGER = Logger.getLogger(ContentConfig.class);
	
	/**
	 * Shared by every instance; a second initConfig call adds to or overwrites entries rather than
	 * clearing them.
	 */
	private static final Map<String/* module type*/, Map<String, String>> contentConfigCache = new HashMap<String, Map<String, String>>();
	
	private Map<String, String> contentConfig;
	
	  /**
	   * 初始化，按模块类型缓存配置项
	   * 
	   * @param contentConfig
	   */
	  public static void initConfig(Properties contentConfig){
		 Iterator keys = contentConfig.keySet().iterator();
		 while(keys.hasNext()){
			 String key = keys.next().toString();
			 // Splits at the first dot: "Mod.contentType" becomes module "mod" and setting
			 // "contentType". A key with no dot gives idx -1, and substring(0, -1) throws
			 // StringIndexOutOfBoundsException.
			 int idx = key.indexOf('.');
			 String moduleType = key.substring(0, idx).toLowerCase();
			 String cfgKey = key.substring(idx+1);
			 Map<String, String> moduleCfg = contentConfigCache.get(moduleType);
			 if(moduleCfg == null){
				 moduleCfg = new HashMap<String, String>();
				 contentConfigCache.put(moduleType, moduleCfg);
			 }
			 moduleCfg.put(cfgKey, contentConfig.getProperty(key));
		 }
	  }
	
	public static ContentConfig getConfig(ModuleType moduleType) {
		// An unknown module yields a config over a null map, whose getters then return their
		// defaults.
		return new ContentConfig(contentConfigCache.get(moduleType.name().toLowerCase()));
	}
  
	public ContentConfig(Map<String, String> contentConfig){
		this.contentConfig = contentConfig;
	}

  private ContentInterface contentInterface;

  public ContentInterface getContentInterface()
  {
	  String ciCfg = getCfg("contentInterface");
	  // The configured class is instantiated once per ContentConfig and reused; a failure is
	  // logged and null returned, and the next call tries again.
	  if(this.contentInterface == null && (ciCfg != null && !"".equals(ciCfg))){
	    try {
	      this.contentInterface = (ContentInterface)Class.forName(ciCfg).newInstance();
	    }
	    catch (Exception e) {
	      LOGGER.error("初始化自定义内容组件接口类失败：" + ciCfg, e);
	    }
	  }

	  return this.contentInterface;
  }

  public boolean isCommentListByCreateDateDesc() {
	  // Only the exact string "true" enables this; a missing or other value gives false.
	  return "true".equals(getCfg("commentListByCreateDateDesc"));
  }

  public boolean getUseWorkflow(){
	  return "true".equals(getCfg("useWorkflow"));
  }
  public String getContentType(){
	  String val = getCfg("contentType");
	  return  val == null ? "all" : val.toLowerCase();
  }

  public String getCommentTemplate(){
	  return getCfg("commentTemplate");
  }

  public String getContentDealTemplate(){
	  String val = getCfg("contentDealTemplate");
	  return val == null ? "default" : val;
  }
  
  public String getMainbodyList(){
	  String val = getCfg("getMainbodyList");
	  return val == null ? "default" : val;
  }
  
  public String getMainbodyTypeListJSONStr(){
	  String mainbodyTypeCfg = getCfg("mainbodyType");
	  String[] mainbodyTypeCfgs = null;
	  // Without a mainbodyType setting every MainbodyType constant is listed. Otherwise the
	  // comma-separated names are matched case-insensitively in their listed order, and unknown
	  // names are skipped.
	  if(Strings.isNotBlank(mainbodyTypeCfg)){
		  mainbodyTypeCfgs = mainbodyTypeCfg.split("\\,");
	  }
	  MainbodyType[] mts = MainbodyType.class.getEnumConstants();
	  
	  if(mainbodyTypeCfgs != null){
		  List<MainbodyType> cfgMts = new ArrayList<MainbodyType>();
		  for(String cfgStr : mainbodyTypeCfgs){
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
	  for(MainbodyType mt : mts){
		  Map<String, Object> mtMap = new HashMap<String, Object>();
		  mtTypeList.add(mtMap);
		  mtMap.put("mainbodyType", mt.getKey());
		  mtMap.put("name", mt.getText());
	  }
	  return JSONUtil.toJSONString(mtTypeList);
  }
  
  private String getCfg(String key){
	  if(contentConfig != null){
		  return contentConfig.get(key);
	  }
	  return null;
  }
}
