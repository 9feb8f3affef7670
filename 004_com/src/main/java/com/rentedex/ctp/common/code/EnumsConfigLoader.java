/*
 * Builds a map from the enum classes named in a system property and serializes it to JSON. Each
 * entry maps an enum's simple name to a map of constant name to key. getEnumJSON returns null
 * until init has run.
 */
package com.rentedex.ctp.common.code;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class EnumsConfigLoader {

	private static Logger LOGGER = Logger.getLogger(EnumsConfigLoader.class);

	private static final Map enumCachMap = new HashMap();
	
	private static String enumJSON;
	
	public static void init(){
		String sysConfig=AppContext.getSystemProperty(SystemProperties.CONFIG_ENUM_EXPORT);
		if(sysConfig!=null){
			// Class names are separated by '|'. Blank entries are skipped, and a class that fails
			// to load is logged without stopping the others.
			String[] inits=sysConfig.split("\\|");
			for(String c:inits){
				if(Strings.isNotBlank(c)){
					try{
						Class clz=Class.forName(c);
						// Only enums implementing KeyEnum (int keys) or KeyEnumForString (string
						// keys) are exported. Other classes are skipped without a log.
						if(clz.isEnum()&&(KeyEnum.class.isAssignableFrom(clz)||KeyEnumForString.class.isAssignableFrom(clz))){
							Map eMap=new HashMap();
							String nm=clz.getName();
							// The key is the simple name, so com.a.Color and com.b.Color both map
							// to Color, and the later one replaces the earlier.
							enumCachMap.put(nm.substring(nm.lastIndexOf('.')+1), eMap);
							for(Object em:clz.getEnumConstants()){
								if(KeyEnum.class.isAssignableFrom(clz)){
									KeyEnum keyEnum=(KeyEnum)em;
									eMap.put(((Enum)em).name(), keyEnum.getKey());
								}else if(KeyEnumForString.class.isAssignableFrom(clz)){
									KeyEnumForString keyEnum=(KeyEnumForString)em;
									eMap.put(((Enum)em).name(), keyEnum.getKeyString());
								}
							}
						}
					}catch(Exception e){
						LOGGER.error("Failed to load enum class for export: "+c, e);
					}
				}
			}
		}
		// The JSON is rebuilt even when the property is absent. The static map is never cleared,
		// so a repeated init adds to the earlier entries.
		enumJSON=JSONUtil.toJSONString(enumCachMap);
	}
	
	
	public static Map getEnumCachMap(){
		return enumCachMap;
	}


	public static String getEnumJSON() {
		return enumJSON;
	}
	
	
	
}
