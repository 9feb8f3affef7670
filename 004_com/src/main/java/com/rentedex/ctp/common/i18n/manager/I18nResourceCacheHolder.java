/*
 * Holds one static, process-wide map from locale to entries keyed by resource key; the getter
 * hands out that same live map.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class I18nResourceCacheHolder {

	private static Map<Locale, Map<String, ResourceInfo>> resInfoMap = new ConcurrentHashMap<Locale, Map<String, ResourceInfo>>();

	public static Map<Locale, Map<String, ResourceInfo>> getResInfoMap() {
		return resInfoMap;
	}

}
