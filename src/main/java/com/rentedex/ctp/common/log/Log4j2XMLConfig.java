/*
 * Reads the running Log4j 2 XML file from the configuration home once, when the singleton is
 * created at class load. It keeps each AsyncLogger's name and level in insertion order. A
 * configuration error leaves the map empty without any report.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.common.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class Log4j2XMLConfig {
	/**
	 * defaultLogMap is an instance field, so it is initialized before the constructor body calls
	 * readConfig, even though it is declared below.
	 */
	private static  Log4j2XMLConfig instance = new Log4j2XMLConfig();
	
	private Log4j2XMLConfig() {
		readConfig();
	}
	
	public static Log4j2XMLConfig getInstance() {
		return instance;
	}
	
	 private Map<String, String> defaultLogMap =new LinkedHashMap<String, String>();

	/**
	 * 获取当前配置文件中配置的logger及其level
	 * @return 返回：LinkedHashMap<loggerName, loggerLevel>
	 */
	public Map<String, String> getDefaultLogMap() {
		return defaultLogMap;
	}
	
	/**
	 * 从配置文件中读取logger的name与level配置
	 */
	private  void readConfig() {
		try {
			parseLogger();
		} catch (ConfigurationException e) {
			// Any load or parse error is swallowed here, and the map keeps whatever it held, which
			// is nothing on first load.
			return;
		}
	}
	
	/**
	 * 读取log4j中的Logger列表
	 * @throws ConfigurationException
	 */
	private  void parseLogger() throws  ConfigurationException{
		XMLConfiguration config =  loadLog4jXML(AppContext.getCfgHome().getAbsolutePath()+"/base/log4j2_sys_running.xml");
		// Only AsyncLogger elements under Loggers are read; other logger element types do not
		// reach the map.
		Object logName =  config.getProperty("Loggers.AsyncLogger[@name]");
		Object logLevel = config.getProperty("Loggers.AsyncLogger[@level]");
		// A single AsyncLogger yields a plain value rather than a Collection and is stored on its own. Names
		// and levels are paired by index, so every logger needs both attributes.
		if((logName instanceof Collection)&&(logLevel instanceof Collection)) {
			ArrayList<String> name = (ArrayList<String>)logName;
			ArrayList<String> level = (ArrayList<String>)logLevel;
			for(int i = 0; i<name.size(); i++) {
				defaultLogMap.put(name.get(i), level.get(i));
			}
		} else if((logName instanceof String)&&(logLevel instanceof String)) {
			defaultLogMap.put((String)logName, (String)logLevel);
		}
	}
	private static XMLConfiguration   loadLog4jXML(String fileName) throws ConfigurationException{
		XMLConfiguration config = new XMLConfiguration();
		// With delimiter parsing off, a value containing commas stays one string instead of being
		// split into a list.
		config.setDelimiterParsingDisabled(true);
		config.setFileName(fileName);
		config.load();
		return config;
	}
}
