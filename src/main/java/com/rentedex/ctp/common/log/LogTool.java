/*
 * Lists and changes Log4j 1 logger levels for the names read by Log4j2XMLConfig. getLogInfos pairs
 * each logger's current level with its configured one. updateLevels resets levels to the
 * configured values, and updateLevel sets one logger's level.
 */
package com.rentedex.ctp.common.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LogTool {
	/** 默认日志对象*/
	private static Map<String,String> logMap = Log4j2XMLConfig.getInstance().getDefaultLogMap(); 
	
	/**
	 *获取Log4j配置文件中配置的Logger
	 */
	public static List<Logger> getLoggers() {
		Set<String> keySet = logMap.keySet();
		List<Logger>loggerList = new ArrayList<Logger>(logMap.size());
		for(String key: keySet) {
			// LogManager.getLogger creates a logger when none exists, so each configured name
			// yields one entry.
			loggerList.add(LogManager.getLogger(key));
		}
		return loggerList;
	}
	
	/**
	 * 获取当前系统日志输出信息
	 */
	public static List<LogInfo> getLogInfos() {
		List<Logger> loggerList = getLoggers();
		List<LogInfo> logInfoList = new ArrayList<LogInfo>(loggerList.size());
		for (int i = 0; i < loggerList.size(); i++) {
			Logger logger = loggerList.get(i);
			// Loggers with no level of their own, which inherit one, are left out of the result.
			if(null!=logger.getLevel()) {
				LogInfo bean = new LogInfo();
				String name = logger.getName();
				bean.setName(name);//日志名
				bean.setLevel(logger.getLevel().toString());//当前日志级别
				// The configured level is upper-cased to match Level.toString(), so "debug"
				// becomes "DEBUG".
				bean.setInitLevel(logMap.get(name).toUpperCase());//初始日志级别
				logInfoList.add(bean);
			}
		}
		return logInfoList;
	}
	
	/**
	 * 将日志级别与配置文件中的同步
	 */
	public static void updateLevels() {
		for (Map.Entry<String, String> entry : logMap.entrySet()) {
			String loggerName = entry.getKey();
			Level level = switchLevel(entry.getValue());
			Logger logger = LogManager.getLogger(loggerName);
			// Loggers with no explicit level keep inheriting instead of being given one.
			if(null==logger.getLevel()) continue;
			logger.setLevel(level);
		}
	}
	
	/**
	 * 更新Log4j配置的日志输出级别
	 * @param loggerName
	 * @param loggerLevel
	 */
	public static void updateLevel(String loggerName, String loggerLevel) {
		Logger logger = LogManager.getLogger(loggerName);
		// Unlike updateLevels, this sets a level even on a logger that had none.
		logger.setLevel(switchLevel(loggerLevel));
	}
	
	/**
	 * Matching ignores case, and any other text, such as "VERBOSE", maps to ALL. A null argument
	 * throws on the first check, since equalsIgnoreCase is called on it.
	 */
	private static 	Level switchLevel(String loggerLevel){
		if(loggerLevel.equalsIgnoreCase("OFF")) return Level.OFF;
		if("FATAL".equalsIgnoreCase(loggerLevel)) return Level.FATAL;
		else if("ERROR".equalsIgnoreCase(loggerLevel)) return Level.ERROR;
		else if("WARN".equalsIgnoreCase(loggerLevel)) return Level.WARN;
		else if("INFO".equalsIgnoreCase(loggerLevel)) return Level.INFO;
		else if("DEBUG".equalsIgnoreCase(loggerLevel)) return Level.DEBUG;
		else if("TRACE".equalsIgnoreCase(loggerLevel)) return Level.TRACE;
		else if("ALL".equalsIgnoreCase(loggerLevel)) return Level.ALL;
		return Level.ALL;
	}
}
