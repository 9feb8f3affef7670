/*
 * Loads localized resource maps for the configured locales on a background thread, stores them in
 * ResourceCache, and writes JavaScript files that expose selected keys to browsers. initResources
 * parses the configured locale list, registers it with LocaleContext, then the thread builds one
 * map per locale through LoaderManager, which also receives the shared exportJSKeyList and
 * pluginResourceMap, before any file is generated. initAllResourceJavaScript writes one script per
 * cached locale and then calls initFrountI18n for scripts that seed browser localStorage;
 * initPluginResourceJavaScript writes one script per plugin and locale. In distributed mode the
 * export key set is merged with a cluster cache set, and other nodes are told to regenerate
 * through a message channel. extportToXml separately lists the keys of _en.properties files as
 * XML.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.config.MessageChannel;
import com.rentedex.ctp.common.config.MessageListener;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.expand.LoaderManager;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManager;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public final class ResourceLoader {
    private static final Log      log                   = CtpLogFactory.getLog(ResourceLoader.class);

    /**
     * Keys written to the generated scripts in addition to those ending in ".js"; it is passed to
     * LoaderManager, grown by merges from the cluster set, and read by every generator, including
     * from the message listener.
     */
    private static final Set<String> exportJSKeyList = new HashSet<String>();
    /**
     * Plugin id to the resource keys that plugin exports; drives initPluginResourceJavaScript, one
     * file per entry and locale.
     */
    private static Map<String, List<String>> pluginResourceMap = new HashMap<String, List<String>>();
    /**
     * Stays null until the distributed branch creates it after boot, which is why the message
     * listener checks it before use.
     */
    private static CacheSet<String> exportJSKeyCacheSet = null;

    @Deprecated
    public static Map<String, ResourceInfo> getResources(Locale locale) {
        Map<String, ResourceInfo> map = ResourceCache.getInstance().get(locale);
        if (map == null) {
            String lang = locale.getLanguage();
            map = ResourceCache.getInstance().get(new Locale(lang));
        }
        return map;
    }

    /**
     * The fallback applies only to English: an uncached en_US is looked up under "en", while any
     * other uncached locale is still queried as given.
     */
    public static String getResources(Locale locale, String key) {
        ResourceCache cache = ResourceCache.getInstance();
        if (cache.containsKey(locale) == false) {
            String lang = locale.getLanguage();
            if ("en".equals(lang)) {
                return cache.getValue(new Locale(lang), key);
            }
        }
        return cache.getValue(locale, key);
    }

    public static void updateResourcesCache(Locale locale,
            Map<String, ResourceInfo> resourceMap) {
        // Replaces the whole map held for that locale rather than merging into it.
        ResourceCache.getInstance().put(locale, resourceMap);

    }

    public static void resetResourcesCache(Locale locale, String key) {
        // Drops one key for one locale; the generated script files are not rewritten here.
        ResourceCache.getInstance().remove(locale, key);

    }


    /**
     * 初始化国际化资源
     */
    public static void initResources() {
        final ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
        String localeStr = configManager.getSystemLocales();
        if (log.isDebugEnabled()) {
            log.debug("Load locales:" + localeStr);
        }
        final List<Locale> locales = new UniqueList<Locale>();
        // An empty setting becomes zh_CN, so the split below always has at least one entry.
        if (Strings.isBlank(localeStr)) {
            localeStr = "zh_CN";
        }
        if (Strings.isNotBlank(localeStr)) {
            // E.g. "zh_CN,en,,zh_CN" yields [zh_CN, en]: blank parts are skipped and repeated
            // locales are added once.
            String[] localeStrs = localeStr.split(",");
            for (String l : localeStrs) {
                if (Strings.isNotBlank(l)) {
                    Locale locale = I18nUtil.parseLocale(l);
                    if (!locales.contains(locale)) {
                        locales.add(locale);
                    }
                }
            }
        }
        // The locale list is registered before the asynchronous load, so it is known while
        // resources are still loading.
        LocaleContext.intAllLocales(locales);

        log.info("准备异步加载国际化资源...");
        // initResources returns as soon as the thread starts, so ResourceCache may hold no locale
        // yet when callers first read it.
        Thread thread = new Thread("I18nLoadThread") {
            @Override
            public void run() {
            	//国际化资源加载过程中先关闭缓存同步
            	//在资源加载后再开启通知加入集群
            	NotificationManager.getInstance().enableSend(false);

                log.info("开始加载国际化资源...");
                int i = 0;
                try {
                    for (; i < locales.size(); i++) {
                        Locale locale = locales.get(i);
                        
                        // Each locale gets a fresh map that is filled completely before being put
                        // into the cache, so readers see either no map or a loaded one.
                        Map<String, ResourceInfo> resourceMap = new ConcurrentHashMap<String, ResourceInfo>();
                        LoaderManager.loadResource(resourceMap, locale, exportJSKeyList, pluginResourceMap);
                        
                        //开启缓存同步通知
                        CacheFactory.enableCacheNotify();
                        
                        ResourceCache.getInstance().put(locale, resourceMap);
                    }

                    // 重置所有國際化資源解析的Bundle
                    ResourceBundle.clearCache();

                    // Runs after the loop because both generators iterate over the locales now
                    // present in ResourceCache.
                    initAllResourceJavaScript();
                    initPluginResourceJavaScript();
                    
                    I18nResourceManager i18resourceManager = (I18nResourceManager) AppContext.getBean("i18nResourceManager");
                    // Reached only when every step above succeeded; an exception skips the rest of
                    // this block and is logged, and the distributed step below still runs.
                    i18resourceManager.loadFinished();
                }
                catch (Exception e) {
                	log.error(e.getLocalizedMessage(), e);
                }
                log.info("国际化资源加载完成。");
                
	                //分布式模式下，启动完成后同步需要导出到js的资源key
	                if(SystemEnvironment.isDistributedMode()) {
	                	// Polls every three seconds until boot finishes; an interruption is logged
	                	// and the wait continues.
	                	while(!SystemEnvironment.isBootFinished()) {
	                		try {
	                			Thread.sleep(3000);
	                		}catch(InterruptedException e) {
	                			log.error(e.getLocalizedMessage());
	                		}
	                	}
	                    exportJSKeyCacheSet = CacheFactory.getInstance(ResourceCache.class).createSet("exportJSKeyCache");
	                	// Loads the cluster copy first so the set holds keys contributed by other
	                	// nodes before the local ones are added.
	                	exportJSKeyCacheSet.loadFromCacheCenter();
	                	//发布生成静态文件事件监听器
	            		//先将本机缓存的key加到缓存块,再从缓存块取出，合并到本机缓存lsit，然后重新生成静态文件
	            		exportJSKeyCacheSet.addAll(exportJSKeyList);
	            		// After the addAll, a larger set means other nodes hold keys missing
	            		// locally: local {a,b} and cluster {b,c} give {a,b,c}, size 3 > 2, so c is
	            		// added and the scripts are regenerated; equal sizes skip regeneration.
	            		if(exportJSKeyCacheSet.size() > exportJSKeyList.size()){
	            			exportJSKeyList.addAll(exportJSKeyCacheSet.toSet());
	            			initAllResourceJavaScript();
	            		}	            		
	            		// Announces this node's app id so other nodes reload the set; the listener
	            		// below ignores messages carrying its own id, compared case-insensitively.
	            		PlatformConfigUtil.sendMessage(MessageChannel.EXPORT_JS_KEY_CHANGE, SystemEnvironment.getAppId());
	            		PlatformConfigUtil.addMessageListener(MessageChannel.EXPORT_JS_KEY_CHANGE,new MessageListener(){
	            			// Reloads and merges the cluster set, then rewrites the per-locale
	            			// scripts; plugin scripts are not rewritten here, and errors are
	            			// logged without the stack trace.
	            			public void onMessage(String message) {
	            				try{
	            					if(message.equalsIgnoreCase(SystemEnvironment.getAppId())) return;
	            					if(exportJSKeyCacheSet != null){
	            						exportJSKeyCacheSet.loadFromCacheCenter();
	            						exportJSKeyList.addAll(exportJSKeyCacheSet.toSet());
	            					}
	            					initAllResourceJavaScript();
	            				} catch(Exception e){
	            					log.error("process distributed message["+MessageChannel.EXPORT_JS_KEY_CHANGE+"] error, deatail: "+e.getLocalizedMessage());
	            				}
	            			}
	            		});
	                }
            }
        };
        thread.start();
    }

    /**
     * 初始化生成国际化资源js文件
     */
    private static void initAllResourceJavaScript() {
        // Scripts are written directly into the application folder, named i18n_ plus the locale
        // string plus .js.
        File base = new File(SystemEnvironment.getApplicationFolder());
        // 所有已加载的语言资源集合
        for (Locale loc : ResourceCache.getInstance().keySet()) {
            File locFile = new File(base, "i18n_" + I18nUtil.getLocalAsString(loc) + ".js");
            Writer fos = null;
            try {
                // The old file is deleted and recreated so the content starts empty.
                if(locFile.exists()) {
                    locFile.delete();
                }
                locFile.createNewFile();

                fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
                Map<String, ResourceInfo> resMap = ResourceCache.getInstance().get(loc);
                // The file takes the form var CTPLang = [];CTPLang['<locale>'] =
                // {"key":"value",...};
                fos.write("var CTPLang = [];CTPLang['");
                fos.write(I18nUtil.getLocalAsString(loc));
                fos.write("'] = {");

                // 每项资源单独写入缓冲中，最后一起写入js文件中
                StringBuilder buf = new StringBuilder();
                int i = 0;
                String resKey;
                for (Iterator<String> it = resMap.keySet().iterator(); it.hasNext(); ) {
                    resKey = it.next();
                    // A key is exported when it ends in ".js" or appears in exportJSKeyList.
                    if (resKey.endsWith(".js") || exportJSKeyList.contains(resKey)) {
                        ResourceInfo info = resMap.get(resKey);

                        // 资源值用双引号包裹，并转义其中的双引号和换行
                        buf.append('"').append(resKey).append('"').append(":\"");
                        // Backslashes are doubled first so those added for quotes, CR and LF are
                        // not doubled again; e.g. a"b\c becomes a\"b\\c. Keys themselves are
                        // written unescaped.
                        buf.append(info.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
                        buf.append("\",");
                        i++;
                    }
                }
                // Drops the trailing comma after the last entry; with no entries the object is
                // written as {}.
                if(i > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                    fos.write(buf.toString());
                    fos.write("};");
                    fos.flush();
                } else {
                    fos.write("};");
                    fos.flush();
                }
            }
            catch (Exception e) {
            	// A failure for one locale is logged and the loop goes on with the next.
            	log.error(e.getLocalizedMessage(), e);
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException e) {
                    	log.error(e.getLocalizedMessage(), e);
                    }
                }
            }
        }
        
        // Runs after the per-locale scripts, over the same cached locales and selection rule.
        initFrountI18n(base);
    }
    
    /**
     * Writes i18n_init_<locale>.js scripts that store every selected pair in localStorage under
     * i18n_DATA, skipping the work when the browser already holds this locale with a timestamp not
     * older than the last node start.
     */
    private static void initFrountI18n(File base) {
        String dataKey = "DATA";
        // 所有已加载的语言资源集合
        for (Locale loc : ResourceCache.getInstance().keySet()) {
            File locFile = new File(base, "i18n_init_" + I18nUtil.getLocalAsString(loc) + ".js");
            Writer fos = null;
            try {
                if(locFile.exists()) {
                    locFile.delete();
                }
                locFile.createNewFile();

                fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
                Map<String, ResourceInfo> resMap = ResourceCache.getInstance().get(loc);

                StringBuilder buf = new StringBuilder();
                buf.append("(function($) {\n");
                // The locale here is written with Locale.toString, while the file name uses
                // I18nUtil.getLocalAsString.
                buf.append("var l = '").append(loc).append("';");
                buf.append("var ts = '").append(SystemEnvironment.getLastNodeStartTime()).append("';\n");
                buf.append("function i(k,v){window.localStorage.setItem('i18n_'+k,v);}\n");
                buf.append("function ii(){var s = window.localStorage;\nif(typeof(s) !== 'undefined' && s !== null){\n");
                buf.append("var T = 'LASTUPDATE_TIMESTAMP';\n");
                buf.append("var L = 'LASTUPDATE_LANG';\n");
                buf.append("var tv = s.getItem('i18n_'+T);\n");
                buf.append("var lv = s.getItem('i18n_'+L);\n");
                // The early return needs a stored timestamp, the same language and ts not later
                // than it; the values are strings, so JavaScript compares them as text.
                buf.append("if(tv!=null && (l==lv) && (ts<=tv)){\nreturn;\n}");
                
                String resKey;
                StringBuilder sb = new StringBuilder();
                for (Iterator<String> it = resMap.keySet().iterator(); it.hasNext(); ) {
                    resKey = it.next();
                    if (resKey.endsWith(".js") || exportJSKeyList.contains(resKey)) {
                        ResourceInfo info = resMap.get(resKey);
                        // Pairs are joined as |_key,value_|, e.g. |_a,x_||_b,y_| for keys a and b.
                        sb.append("|_");
                        sb.append(resKey).append(",");
                        sb.append(info.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
                        sb.append("_|");
                    }
                }
                // Removes every localStorage entry starting with i18n_ before writing, walking
                // indexes backwards because each removal shifts later ones.
                buf.append("if(typeof(s.key)!=='undefined'){");
                buf.append("for(var j=s.length-1;j>=0;j--){var key = s.key(j); try{if(key.startsWith('i18n_')){ s.removeItem(key);}}catch(e){};}");
                buf.append("};");
                
                // The packed string sits inside double quotes, which is why values were escaped
                // for quotes and line breaks.
                buf.append("i('").append(dataKey).append("',\"").append(sb).append("\");\n");
                // The timestamp and language are stored after the data, so the early-return check
                // passes only once data has been written.
                buf.append("i(T,ts);\n");
                buf.append("i(L,l);\n");
                buf.append("}}\n");
                buf.append("ii();\n");
                buf.append("})(jQuery);");
                fos.write(buf.toString());
          
                fos.flush();
            }
            catch (Exception e) {
            	log.error(e.getLocalizedMessage(), e);
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException e) {
                    	log.error(e.getLocalizedMessage(), e);
                    }
                }
            }
        }
    }
    
    @SuppressWarnings("unused")
    private static void initFrountI18n1(File base) {
		// 所有已加载的语言资源集合
      for (Locale loc : ResourceCache.getInstance().keySet()) {
        File locFile = new File(base, "i18n_init_" + I18nUtil.getLocalAsString(loc) + ".js");
        Writer fos = null;
        try {
            if(locFile.exists()) {
                locFile.delete();
            }
            locFile.createNewFile();

            fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
            Map<String, ResourceInfo> resMap = ResourceCache.getInstance().get(loc);

            StringBuilder buf = new StringBuilder();
            buf.append("(function($) {\n");
            buf.append("var l = '").append(loc).append("';");
            buf.append("var ts = '").append(SystemEnvironment.getLastNodeStartTime()).append("';\n");
            buf.append("function i(k,v){window.localStorage.setItem('i18n_'+k,v);}\n");
            buf.append("function ii(){var s = window.localStorage;\nif(s !== 'undefined'){\n");
            buf.append("var T = 'LASTUPDATE_TIMESTAMP';\n");
            buf.append("var L = 'LASTUPDATE_LANG';\n");
            buf.append("var tv = s.getItem('i18n_'+T);\n");
            buf.append("var lv = s.getItem('i18n_'+L);\n");
            buf.append("if(tv!=null && (l==lv) && (ts<=tv)){\nreturn;\n}");
            
            String resKey;
            // 每项资源单独写入缓冲中，最后一起写入js文件中
            int i = 0;
            for (Iterator<String> it = resMap.keySet().iterator(); it.hasNext(); ) {
                resKey = it.next();
                if (resKey.endsWith(".js") || exportJSKeyList.contains(resKey)) {
                    ResourceInfo info = resMap.get(resKey);

                    // 资源值用双引号包裹，并转义其中的双引号和换行
                    buf.append("i('").append(resKey).append("',\"");
                    buf.append(info.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
                    buf.append("\");\n");
                    i++;
                }
            }
            if(i > 0) {
                // Removes the newline ending the last i(...) call when at least one pair was
                // written.
                buf.deleteCharAt(buf.length() - 1);
            }
            buf.append("i(T,ts);\n");
            buf.append("i(L,l);\n");
            buf.append("}}\n");
            buf.append("setTimeout(ii,1000);\n");
            buf.append("})(jQuery);");
            fos.write(buf.toString());
      
            fos.flush();
        }
        catch (Exception e) {
        	log.error(e.getLocalizedMessage(), e);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                	log.error(e.getLocalizedMessage(), e);
                }
            }
        }
      }
   }

    /**
     * Writes <app>/i18n/<pluginId>/<pluginId>_i18n_<locale>.js holding only the keys the plugin
     * lists, in list order; listed keys absent from the locale map are skipped.
     */
    private static void initPluginResourceJavaScript() {
    	File base = new File(SystemEnvironment.getApplicationFolder());
    	for (Locale loc : ResourceCache.getInstance().keySet()) {
    		// The try covers all plugins of one locale, so an error stops the remaining plugins
    		// for that locale while the next locale still runs.
    		try {
    			for(Map.Entry<String, List<String>> entry:pluginResourceMap.entrySet()) {
        			String pluginId = entry.getKey();
        			List<String> entryValue = entry.getValue();//插件需要导出的资源key
        			String fileDirPath = "";
        			fileDirPath = base + File.separator + "i18n" + File.separator + pluginId + File.separator;
        			File fileDir = new File(fileDirPath);
        	        // Creates the plugin's directory, including parents, the first time it is
        	        // needed.
        	        if(!fileDir.exists()){
        	        	fileDir.mkdirs();
        	        }
        	        File pluginFile = new File(fileDirPath + pluginId + "_i18n_" + I18nUtil.getLocalAsString(loc) + ".js");
        	        if(pluginFile.exists()) {
        	        	pluginFile.delete();
        	        }
        	        pluginFile.createNewFile();
        			Writer fos = null;
        			StringBuilder buf = new StringBuilder();
        	        try{
        	        	fos = new OutputStreamWriter(new FileOutputStream(pluginFile, false), "UTF-8");
        	        	Map<String, ResourceInfo> resMap = ResourceCache.getInstance().get(loc);
        	        	fos.write("var CTPLang = [];CTPLang['");
        	            fos.write(I18nUtil.getLocalAsString(loc));
        	            fos.write("'] = {");
        	            
        	            // 每项资源单独写入缓冲中，最后一起写入js文件中
        	            int j = 0;
        	    		for (int i = 0; i < entryValue.size(); i++) {
        	    			String resKey = entryValue.get(i);
        	    			if(resMap.containsKey(resKey)) {
        	    				ResourceInfo info = resMap.get(resKey);
        	    				buf.append('"').append(resKey).append('"').append(":\"");
        	    				buf.append(info.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
        	    				buf.append("\",");
        	    				j++;
        	    			}
        	    		}

            			if(j>0) {
            				// Drops the trailing comma; with no matching keys the object is
            				// written as {}.
            				buf.deleteCharAt(buf.length()-1);
            				fos.write(buf.toString());
            				fos.write("};");
                            fos.flush();
                        }
                        else {
                            fos.write("};");
                            fos.flush();
                        }	
        	        } finally {
        	        	 if (fos != null) {
        	        		 fos.close();
        	        	 }
        	        }
        		}
    		}catch(Exception e){
    	        log.error(e.getLocalizedMessage(), e);
    	    }
    	}
    }
    
    /**
     * Scans only the direct children of sourceFolder for names ending in _en.properties and writes
     * each key as a <resKey> line into export_to_js.xml in that folder; a missing folder is only
     * logged and nothing is written.
     */
    public static void extportToXml(String sourceFolder) throws Exception, FileNotFoundException{
    	File parentDir = new File(sourceFolder);
        File extFile = new File(sourceFolder+ File.separator +"export_to_js.xml");
    	if(!parentDir.exists()){//文件夹不存在
    		log.info("当前文件夹不存在");
    	}else{
    		File[] listFile = parentDir.listFiles();
    		// The writer is opened before the scan, so the XML file is produced even when no file
    		// matches, holding just <export></export>.
    		Writer fos = new OutputStreamWriter(new FileOutputStream(extFile, false), "UTF-8");
    		try{
    			InputStream in = null;
    			fos.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    			fos.write("\r\n");
    			fos.write("<export>");
    			for(int i=0;i<listFile.length;i++){
    				File file = listFile[i];
    				if(file.getName().endsWith("_en.properties")){
    					Properties prop = new Properties();
    					if(file.exists()){
    						try{
    							in = new BufferedInputStream(new FileInputStream(file.getPath()));
        						prop.load(in);
        						// Keys are written as read, without XML escaping, in the set's
        						// iteration order.
        						Iterator<String> it = prop.stringPropertyNames().iterator();
        						while(it.hasNext()){
        							String key = it.next();
        							fos.write("<resKey>"+key+"</resKey>");
                                	fos.write("\r\n");
        						}
    						} finally {
    							if(in != null){
    								// Closed per file so each properties stream is released before
    								// the next file is opened.
    								in.close();
								}
    						}
    					}
    				}
    			}
    			fos.write("</export>");
    		} finally {
    			if(fos != null){
	   				fos.close();
	        	}
    		}
    	}
    }
    
    
}
