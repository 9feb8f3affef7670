/*
 * Stores i18n resource entries per locale in named maps obtained from the CacheFactory registered
 * for ResourceCache. The map name is the locale's string from I18nUtil.getLocalAsString. Each read
 * or write goes through getLocaleCache, which creates the map on first use and fills it from Redis
 * when it is a RedisCacheMap. keySet turns the existing cache names back into Locales.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.redis.RedisCacheMap;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.util.I18nUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;

class DistributedResourceCache extends ResourceCache {

	private CacheAccessable factory = CacheFactory.getInstance(ResourceCache.class);
	
	/**
	 * 根据locale取得对应的cache
	 * 
	 * @param locale
	 * @return
	 */
	private CacheMap<String, ResourceInfo> getLocaleCache(Locale locale) {
		String cacheName = I18nUtil.getLocalAsString(locale);
		// The map is created lazily. Only a Redis-backed map is preloaded with data already stored
		// in Redis, so the first access does not see an empty cache.
		if (factory.isExist(cacheName))
			return factory.getMap(cacheName);
		else {
			CacheMap cacheMap = factory.createMap(cacheName);
			if (cacheMap instanceof RedisCacheMap)
				((RedisCacheMap) cacheMap).initDataFromRedis();
			return cacheMap;
		}
	}
	
	/**
	 * 取得某一个国际化的cache Map
	 */
	@Override
	@Deprecated
	public Map<String, ResourceInfo> get(Locale locale) {
		return getLocaleCache(locale).toMap();
	}    

	@Override
	public void put(Locale locale, Map<String, ResourceInfo> resourceMap) {
		// A null locale is ignored and nothing is written.
		if (locale != null)
			getLocaleCache(locale).putAll(resourceMap);
	}

	/**
	 * 取得所有国际化的key set
	 */
	@Override
	public Set<Locale> keySet() {
		// Example cache names: "zh-CN" becomes Locale("zh","CN") and "en_US" becomes
		// Locale("en","US"). A name with neither separator, such as "en", becomes a language-only
		// Locale. Segments beyond the second are dropped.
		Set<String> keys=new HashSet<String>();
		keys.addAll(Arrays.asList(factory.getCacheNames()));
		Transformer<String, Locale> transformer = new Transformer<String, Locale>() {

			@Override
			public Locale transform(String input) {
				if (input.indexOf('-') > -1) {
					String[] arr = input.split("-");
					return new Locale(arr[0], arr[1]);
				}
				else if (input.indexOf('_') > -1) {
					String[] arr = input.split("_");
					return new Locale(arr[0], arr[1]);
				}
				else
					return new Locale(input);
			}
		};

		return new HashSet<Locale>(CollectionUtils.collect(keys, transformer));
	}

	/**
	 * 根据local , key取得国际化的值
	 */
	@Override
	public String getValue(Locale locale, String key) {
		if(locale == null){
			return null;
		}
		CacheMap<String, ResourceInfo> map = getLocaleCache(locale);
		// The entry is looked up twice, once for the null check and once to read it. A missing key
		// or a null ResourceInfo both give null.
		if (map != null && map.get(key) != null) {
			ResourceInfo info = map.get(key);
			return info.getValue();
		}

		return null;
	}

	/**
	 * 根据locale, key取得资源信息对象
	 */
	@Override
	public ResourceInfo getResourceInfo(Locale locale, String key) {
		if(locale == null){
			return null;
		}
		CacheMap<String, ResourceInfo> map = getLocaleCache(locale);
		if (map != null)
			return map.get(key);
		return null;
	}
	
	/**
	 * 添加或修改某一国际化信息
	 */
	@Override
	public void put(Locale locale, String key, ResourceInfo value) {
		// Blank keys and null values are silently ignored rather than stored.
		if (locale != null && StringUtils.isNotBlank(key) && value != null) {
			getLocaleCache(locale).put(key, value);
		}
	}
	
	@Override
	public void remove(Locale locale, String key) {
		if (locale != null && StringUtils.isNotBlank(key)) {
			getLocaleCache(locale).remove(key);
		}
	}

	@Override
	public boolean containsKey(Locale locale) {
		// Unlike the other methods, this only checks whether the named cache exists and never
		// creates it.
		if (locale == null)
			return false;
		return factory.isExist(I18nUtil.getLocalAsString(locale));
	}
}
