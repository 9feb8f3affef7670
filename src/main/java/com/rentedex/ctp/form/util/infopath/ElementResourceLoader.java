/*
 * Maps edoc element display names, which may be localized, to element field names for an account.
 * getKey4I18n lazily builds two per-locale caches from the resource bundles and searches them
 * across all locales: one from i18n key to text, and one from text back to key. getMappField first
 * compares the name with each element's name resolved through ResourceUtil. If nothing matches, it
 * uses that reverse lookup and compares the returned key with the raw element names.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.edoc.bo.EdocElementBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ElementResourceLoader {

	private static final Logger logger = Logger.getLogger(ElementResourceLoader.class);
	
	/**
	 * Per-locale map from key to text. getKey4I18n treats an empty map as the signal to rebuild
	 * both caches.
	 */
	private static final Map<Locale, Map<String, String>> cacheMap = new ConcurrentHashMap<Locale, Map<String, String>>();
	
	/**
	 * Per-locale map from text to key, read by getKey4I18n. When two keys share the same text,
	 * whichever is put last in HashMap iteration order wins.
	 */
	private static final Map<Locale, Map<String, String>> cacheMap2 = new ConcurrentHashMap<Locale, Map<String, String>>();
	
	/**
	 * Keeps keys starting with "edoc.element." except "edoc.element.receive.note_append", plus
	 * "sup.unit.opinion". A locale whose resources are null gets no entry in either map.
	 */
	private static void initCahenMap(){
		List<Locale> locales = LocaleContext.getAllLocales();
		Map<Locale, Map<String, String>> built = new HashMap<Locale, Map<String, String>>();
		for (Locale locale : locales) {
			Map<String, ResourceInfo> m = ResourceLoader.getResources(locale);
			if(m != null){
				Map<String, String> map1 = new HashMap<String, String>();
				Map<String, String> map2 = new HashMap<String, String>();
				Set<String> keys = m.keySet();
				Iterator<String>  it = keys.iterator();
				while(it.hasNext()){
					String key = it.next();
					if((key.startsWith("edoc.element.") && !key.equals("edoc.element.receive.note_append")) ||"sup.unit.opinion".equals(key)){
						map1.put(key, m.get(key).getValue());
						map2.put(m.get(key).getValue(), key);
					}
				}
				built.put(locale, map1);
				cacheMap2.put(locale, map2);
			}
		}
		// cacheMap is filled only here, after all locales are done, while cacheMap2 is filled per
		// locale. If no locale yields resources, cacheMap stays empty and the next call rebuilds.
		cacheMap.putAll(built);
	}
	
	public static String getKey4I18n(String value){
		if(cacheMap.size() == 0){
			initCahenMap();
		}
		// Locales are tried in getAllLocales order and the first hit wins. The result is null when
		// the text is not the value of any kept key in any locale.
		List<Locale> locales = LocaleContext.getAllLocales();
		String v = null;
		for (Locale locale : locales) {
			Map<String, String> m = cacheMap2.get(locale);
			if(m == null)continue;			
			v = m.get(value);
			if(v != null)break;
		}
		return v;
	}
	/**
	 * 根据公文元素名称获取对应的字段名
	 * 名称含有国际化内容，需解析，否则无法匹配
	 * @param value
	 * @param accountId
	 * @return
	 */
	public static String getMappField(String value, long accountId) {
		if(value == null)return null;
		String sp = "\\|";		
		String v = value;
		String s = null;
		// split takes a regex, so the pipe is escaped. For "Title|abc", v is "Title" and s is
		// "abc"; anything after a second pipe is dropped.
		String[] vs = value.split(sp);
		if(vs.length > 1){
			v = vs[0];
			s = vs[1];
		}
		String returnValue = "";
		EdocApi edocApi = (EdocApi)AppContext.getBean("edocApi");
		List<EdocElementBO> eList = null;
		try {
			eList = edocApi.findAllEdocElements(accountId);
		} catch (BusinessException e1) {
			// On failure eList stays null and the method returns "", or "|" plus the suffix.
			logger.error("根据单位ID获取公文元素出错"+e1);
		}
		if(eList!=null && eList.size()>0){
			for (EdocElementBO e : eList) {				
				if(v.equals(ResourceUtil.getString(e.getName()))){
					returnValue = e.getFieldName();
					break;
				}
			}
			if(Strings.isBlank(returnValue)){
				String key = ElementResourceLoader.getKey4I18n(v);
				if(key != null){
					for (EdocElementBO e : eList) {
						if(key.equals(e.getName())){
							returnValue = e.getFieldName();
							break;
						}
					}
				}
			}
		}
		// returnValue is never null here, so with no match and suffix "x" the result is "|x".
		if(returnValue != null && Strings.isNotBlank(s)){
			return returnValue + "|" + s;
		}
		return returnValue;
	}

}
