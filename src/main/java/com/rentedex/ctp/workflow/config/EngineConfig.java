/*
 * Finds and caches the workflow engine home directory and the location this class was loaded from,
 * and keeps a static map from domain id to DomainConfig. Init triggers the path work, and until it
 * runs getEngine_Home and getBrirozo_Jar_Path return null. The home is the platform config home
 * plus "workflow", or else a folder derived from the class location.
 */
package com.rentedex.ctp.workflow.config;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public class EngineConfig {
	private final static Log								log					= CtpLogFactory.getLog(EngineConfig.class);
	
	
	private static String								WorkflowEngineHome	= null;
	
	
	private static String								WorkflowJarPath		= null;

	
	/**
	 * Map<域ID, 域配置信息>
	 */
	
	private static Map<String,DomainConfig>				domainConfigMap		= new HashMap<String,DomainConfig>();

	/**
	 * Returns the live static map, so changes made by a caller are seen by getConfig.
	 */
	public static Map<String,DomainConfig> getDomainConfigMap() {
		return domainConfigMap;
	}

	/**
	 * Wraps each entry as a DomainConfig with id set to the key and task set to the value. The
	 * existing map is not cleared, so other keys remain and a matching key is replaced.
	 */
	public static void setDomainConfigMap(Map<String,String> domainConfigMap) {
		for (Iterator<String> iterator = domainConfigMap.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			String value = domainConfigMap.get(key);
			DomainConfig dc = new DomainConfig();
			dc.setId(key);
			dc.setTask(value);
			
			EngineConfig.domainConfigMap.put(key, dc);
		}
	}

	private EngineConfig() {
		
	}

	private static String getClassPath() {

		String classPath = null;

		ClassLoader classloader = EngineConfig.class.getClassLoader();

		String classStr = "com/rentedex/ctp/workflow/config/EngineConfig.class";

		URL url = classloader.getResource(classStr);

		if (url != null) {

			String filePath = url.getFile();

			// Removing the class resource path leaves its root, for example
			// "/opt/app/WEB-INF/classes/" for a class folder, or "file:/opt/lib/wf.jar!/" for a
			// jar.
			classPath = filePath.substring(0, filePath.length() - classStr.length());

			// In the jar case, this cuts the tail and then everything after the last slash, so
			// "file:/opt/lib/wf.jar!/" becomes "file:/opt/lib", which is the folder holding the
			// jar.
			if (classPath.endsWith("jar!/")) {

				classPath = classPath.substring(0, classPath.length() - 3);
				classPath = classPath.substring(0, classPath.lastIndexOf('/'));

			}

			// The "file:" prefix appears only in the jar form, because getFile of a jar URL keeps
			// the inner file URL.
			if ("file:".equals(classPath.substring(0, 5))) {

				classPath = classPath.substring(5);
			}

			if (classPath.charAt(0) == '\\') {

				classPath = classPath.substring(1);
			}

			int endIndex = classPath.length() - 1;

			// A trailing separator is removed, so the result names a directory with no final
			// slash.
			if (classPath.charAt(endIndex) == '/' || classPath.charAt(endIndex) == '\\') {
				classPath = classPath.substring(0, endIndex);
			}

		}

		return classPath;

	}


	/**
	 * Computed once and cached. It also sets WorkflowJarPath, so getBrirozo_Jar_Path is null
	 * until this has run.
	 */
	private static String getEngineHome() throws BPMException {

		if (WorkflowEngineHome != null) {
			return WorkflowEngineHome;
		}
		String ctpPlatformEnvPath = AppContext.getCfgHome().getAbsolutePath();
		String brirozo_home = null;
		WorkflowJarPath = getClassPath();
		if (null == ctpPlatformEnvPath && null != WorkflowJarPath) {
			// With "/opt/app/WEB-INF/classes", this cuts "/classes" and appends the cfgHome and
			// workflow parts, giving "/opt/app/WEB-INF/cfgHome/workflow".
			brirozo_home = WorkflowJarPath.substring(0, WorkflowJarPath.lastIndexOf("classes") - 1)
					+ File.separatorChar + "cfgHome" + File.separatorChar + "workflow";

		} else {
			brirozo_home = ctpPlatformEnvPath + File.separatorChar + "workflow";
		}

		// A trailing slash or backslash is dropped before caching, so callers can append a
		// separator themselves.
		char ch = brirozo_home.charAt(brirozo_home.length() - 1);

		if (ch == '/' || ch == '\\') {
			WorkflowEngineHome = brirozo_home.substring(0, brirozo_home.length() - 1);
		} else {
			WorkflowEngineHome = brirozo_home;
		}

		return WorkflowEngineHome;

	}

	public static void Init() {
		try {
			String brirozoHome = getEngineHome();

			if (brirozoHome == null) {
				log.error("  ENGINE_HOME not Set !!! ");
				return;
			}

		} catch (Exception e) {
			// Errors are logged and not rethrown, so startup continues and the home stays null.
			log.error(e.getMessage(), e);
		}
	}


	public static String getEngine_Home() {

		return WorkflowEngineHome;
	}

	public static String getBrirozo_Jar_Path() {

		return WorkflowJarPath;
	}

	/**
	 * Returns null for a domain id that was never set.
	 */
	public static DomainConfig getConfig(String engineDomain) {
		return domainConfigMap.get(engineDomain);
	}



}
