/*
 * Loads localised message resources for every configured locale into an in-memory cache, then
 * writes each locale's JavaScript-exported entries to a script file and notifies the resource
 * manager. initResources must run first: it registers the locale list with LocaleContext and fills
 * cacheMap, which the later steps read. Each locale's map is put in the cache before LoaderManager
 * fills it, so getResources can return a partly loaded map during startup.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.i18n.expand.LoaderManager;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManager;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManagerImpl;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class ResourceLoader {
	
	private static final Logger log = Logger.getLogger(ResourceLoader.class);
	
	/**
	 * Maps each configured locale to its key-to-message table; both levels are concurrent maps.
	 */
	private static final Map<Locale, Map<String, String>> cacheMap = new ConcurrentHashMap<Locale, Map<String,String>>();
	/**
	 * Shared across all locales and handed to LoaderManager.loadResource; keys found here are
	 * exported to JavaScript even without a ".js" suffix.
	 */
	private static final Set<String> exportJSKeyList = new HashSet<String>();
	
	public static Map<String, String> getResources(Locale locale) {
		return cacheMap.get(locale);
	}

	/**
	 * Only changes locales that are already loaded; a null or unloaded locale, or a blank key or
	 * value, leaves the cache unchanged.
	 */
	public static void updateResourcesCache(Locale locale, String key, String value){
		if(locale != null && StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)){
			Map<String, String> resMap = cacheMap.get(locale);
			if(resMap != null){
				resMap.put(key, value);
			}
		}
	}
	
	public static void initResources() {
		

		String localeStr = AppContext.getSystemProperty(SystemProperties.CONFIG_LOCALES);

		if(localeStr==null || "".equals(localeStr.trim()))
			localeStr = "zh_CN";
		
		if(log.isDebugEnabled()){
			log.debug("Load locales:"+localeStr);
		}
		
		List<Locale> locales = new ArrayList<Locale>();
		
		if(Strings.isNotBlank(localeStr)){
			// Entries are comma-separated and blank ones are skipped, so "zh_CN,,en" yields two
			// locales in the order given. That order makes the first entry LocaleContext's
			// fallback.
			String[] localeStrs = localeStr.split(",");
			
			for (String l : localeStrs) {		
				if(Strings.isNotBlank(l)){
					Locale locale = parseLocale(l);
					locales.add(locale);
				}
			}
		}
		
		LocaleContext.intAllLocales(locales);
		
		String logState = "";
		
		for(int i=0; i<locales.size(); i++){
			Locale locale =locales.get(i);
			Map<String, String> resourceMap = new ConcurrentHashMap<String, String>();
			
			cacheMap.put(locale, resourceMap);
			LoaderManager.loadResource(resourceMap, locale, exportJSKeyList);
			
			logState += locale + ":"+resourceMap.size()+" ";
		}
		
		ResourceBundle.clearCache();
		
		//加载完资源信息后初始化CTPLang对象
		initResourceJavaScript();
		
		I18nResourceManager listener = I18nResourceManagerImpl.getInstance();
		listener.loadFinished();
		
	}
	
	private static void initResourceJavaScript() {
		File base = new File(SystemEnvironment.getApplicationFolder());
		for(Locale loc : cacheMap.keySet()) {
			// Each locale writes i18n_<locale>.js in the application folder, overwriting any
			// earlier file, as UTF-8 text such as var CTPLang = [];CTPLang['zh_CN'] =
			// {"a.js":"x"};.
			File locFile = new File(base, "i18n_" + loc.toString() + ".js");
			Writer fos = null;
			try {
				fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
				
				Map<String, String> resMap = cacheMap.get(loc);
				fos.write( "var CTPLang = [];CTPLang['" );
				fos.write(loc.toString());
				fos.write( "'] = {");
				
				StringBuilder buf = new StringBuilder();
				int i = 0;
				for(String resKey : resMap.keySet()) {
					if(resKey.endsWith(".js")|| exportJSKeyList.contains(resKey)) {//只选择JS的
						
						buf.append('"');
						buf.append(resKey);
						buf.append('"');
						// Backslashes are doubled before quotes and line breaks are escaped, so
						// the backslashes added by those later replacements are not doubled again.
						buf.append(":\"");
						// Only backslashes, quotes, CR and LF are escaped. Keys are written as
						// they are.
						buf.append(resMap.get(resKey).replace("\\", "\\\\").replaceAll("\"", "\\\\\"").replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
						buf.append("\",");
						
						i++;
					}
				}
				
				// Drops the comma after the last entry; with no exported entries the object stays
				// empty.
				if(i > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				
				fos.write(buf.toString());				
				fos.write("};");
				
			} catch(Exception e) {
				// A failure is logged and the loop moves on, so one locale's file error does not
				// stop the others.
				log.error(e.getLocalizedMessage(), e);
			} finally {				
				if(fos != null) {
					try {
						fos.flush();
				    	fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	private static Locale parseLocale(String language) {
        if (StringUtils.isBlank(language)) {
            return null;
        }
        String[] localeArray = language.split("[-|_]");
        String country = "";
        String variant = "";
        for (int i = 0; i < localeArray.length; i++) {
            if (i == 0) {
                language = localeArray[i];
            }
            else if (i == 1) {
                country = localeArray[i];
            }
            else if (i == 2) {
                variant = localeArray[i];
            }
        }
        return new Locale(language, country, variant);
    }

}
