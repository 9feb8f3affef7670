/*
 * Chooses one cache implementation on the first getInstance call, checking distributed mode first,
 * then multi-app deploy mode, and otherwise using the local cache. Subclasses store, per locale, a
 * map from resource key to ResourceInfo. The base class supplies the conversion between a Locale
 * and the string key used for storage, with transSet turning those strings back into Locales.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.util.Strings;

public abstract class ResourceCache {

	/**
	 * Set by init on the first getInstance call and returned on every later call.
	 */
	private static ResourceCache INSTANCE = null;

	ResourceCache() {}

	private static void init() {
		if (SystemEnvironment.isDistributedMode()) {
			INSTANCE = new DistributedResourceCache();
		} else if (SystemEnvironment.isMultiAppDeployMode()) {
			INSTANCE = new HostLocaleResourceCache();
		} else {
			INSTANCE = new LocalResourceCache();
		}
	}

	public static ResourceCache getInstance() {
		if (INSTANCE == null) {
			init();
		}
		return INSTANCE;
	}

	/**
	 * 获取资源信息
	 */
	@Deprecated
	abstract public Map<String, ResourceInfo> get(Locale locale);

	abstract public String getValue(Locale locale, String key);

	abstract public ResourceInfo getResourceInfo(Locale locale, String key);

	/**
	 * 往缓存中添加资源信息
	 * @param resourceMap
	 */
	abstract public void put(Locale locale, Map<String, ResourceInfo> resourceMap);

	abstract public void put(Locale locale, String key, ResourceInfo info);

	/**
	 * 删除缓存中对应Key值
	 * @param key
	 */
	abstract public void remove(Locale loc, String key);

	abstract public Set<Locale> keySet();

	abstract public boolean containsKey(Locale loc);

	/**
	 * Remembers each Locale's computed key so getKey builds the string only once per locale.
	 */
	private Map<Locale, String> keyCache = new ConcurrentHashMap<Locale, String>();

	/**
	 * Builds the language, plus "_" and the lowercased country when one is present, ignoring any
	 * variant. For example, Locale("zh","CN") gives "zh_cn" and Locale("en") gives "en".
	 */
	protected String getKey(Locale loc) {
		String key = keyCache.get(loc);
		if (key != null) {
			return key;
		}

		StringBuilder sb = new StringBuilder(loc.getLanguage());
		String country = loc.getCountry();
		if (!Strings.isBlank(country)) {
			sb.append("_").append(country.toLowerCase());
		}

		key = sb.toString();
		keyCache.put(loc, key);
		return key;
	}

	/**
	 * Reverses getKey. The regex class splits on '-', '|' or '_', and only the first two parts are
	 * used. For example, "zh_cn" becomes Locale("zh","CN") and "en" becomes Locale("en").
	 */
	protected Set<Locale> transSet(Set<String> keySet) {
		Set<Locale> result = new HashSet<Locale>();
		for (String string : keySet) {
			String[] split = string.split("[-|_]");
			Locale locale = null;
			if (split.length == 1) {
				locale = new Locale(string);
			} else {
				locale = new Locale(split[0], split[1].toUpperCase());
			}
			result.add(locale);
		}
		return result;

	}

}
