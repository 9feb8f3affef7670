/*
 * Builds a map from a system property and keeps a JSON string of it. Each key is an enum's simple
 * class name, and each value maps the enum's constant names to their keys. init reads the property
 * as class names separated by |, loads each class, and keeps only enums that implement KeyEnum or
 * KeyEnumForString. The values come from getKey or getKeyString respectively.
 */
package com.rentedex.ctp.common.code;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class EnumsConfigLoader {

	private static Log LOGGER = CtpLogFactory.getLog(EnumsConfigLoader.class);

	private final static Map enumCachMap = new CTPConcurrentHashMap<String, Map>();
	private static String enumJSON;
	
	public static void init(){
		String sysConfig = AppContext.getSystemProperty(SystemProperties.CONFIG_ENUM_EXPORT);
		if (sysConfig != null) {
			// 解析系统配置中要导出的枚举类
			String[] inits = sysConfig.split("\\|");
			for (String c : inits) {
				if (Strings.isNotBlank(c)) {
					try {
						// 判断是否枚举类型
						Class clz = Class.forName(c);
						if (clz.isEnum() && (KeyEnum.class.isAssignableFrom(clz) || KeyEnumForString.class.isAssignableFrom(clz))) {
							Map eMap = new HashMap();
							String nm = clz.getName();
							// Entries are keyed by simple name, so "a.Color" becomes "Color", and
							// a later class with the same simple name replaces the earlier one.
							enumCachMap.put(nm.substring(nm.lastIndexOf('.') + 1), eMap);
							Enum[] enums = (Enum[]) clz.getEnumConstants();
							for (Enum em : enums) {
								if (KeyEnum.class.isAssignableFrom(clz)) {
									KeyEnum keyEnum = (KeyEnum) em;
									eMap.put(em.name(), keyEnum.getKey());
								} else if (KeyEnumForString.class.isAssignableFrom(clz)) {
									KeyEnumForString keyEnum = (KeyEnumForString) em;
									eMap.put(em.name(), keyEnum.getKeyString());
								}
							}
						}
					} catch (Exception e) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(e.getMessage());
						}
					}
				}
			}
		}
		// This runs even without the property, serializing whatever the map holds, which may be
		// empty.
		enumJSON = JSONUtil.toJSONString(enumCachMap);
	}

	public static Map getEnumCachMap() {
		return enumCachMap;
	}

	public static String getEnumJSON() {
		return enumJSON;
	}
	
}
