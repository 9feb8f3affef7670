/*
 * Keeps the uriConfig.properties settings from the configuration home's base folder in static
 * state, loaded once when the class initializes. writeProperties saves a given Properties object
 * to that file with the current time as its header comment. It then reloads the in-memory copy
 * from disk. setProperty changes only the in-memory copy, so its changes are lost at the next
 * writeProperties unless they are in the object passed in.
 */
package com.rentedex.ctp.rest.filter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.util.PropertiesUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UriPropertiesUtil {
	private static Log log = LogFactory.getLog(UriPropertiesUtil.class);
	private static String baseFile;
	private static Properties properties = new Properties();
	/**
	 * Nothing in this class fills this map. getUriIp returns the live map itself, so callers share
	 * and modify the same instance.
	 */
	private static Map<String,List<String>> uriIp = new HashMap<String, List<String>>();

	static {
		baseFile = AppContext.getCfgHome() + File.separator + "base" + File.separator + "uriConfig.properties";
		properties = PropertiesUtil.getFromAbsolutepath(baseFile);
		log.info("uriConfig配置文件读取完毕。Path:" + baseFile);
	}

	public static void writeProperties(Properties prop) {
		Date nowTime = new Date();
		PropertiesUtil.saveToAbsolutePath(prop, baseFile, nowTime.toString());
		properties = PropertiesUtil.getFromAbsolutepath(baseFile);
		log.info("uriConfig配置文件保存完毕。Path:" + baseFile);
	}
	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
	public static void setProperty(String key,String value) {
		properties.setProperty(key,	value);
	}

	public static Map<String,List<String>> getUriIp(){
		return uriIp;
	}

	/**
	 * Returns the canonical path of the conf folder under the system base folder, resolved through
	 * Strings.getCanonicalPathAndCreate.
	 */
	public static String getA8ConfBaseFolder() {
		String sysBase = SystemEnvironment.getBaseFolder();
		return Strings.getCanonicalPathAndCreate(sysBase
				+ File.separator + "conf");
	}
}
