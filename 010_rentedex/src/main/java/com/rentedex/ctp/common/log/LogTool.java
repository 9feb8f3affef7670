/*
 * Reads and adjusts log4j 1.x logger levels against a default level map that is taken once, at
 * class load, from the Log4j2 XML configuration holder. getLoggers turns each map key into a
 * logger, and getLogInfos pairs each logger's current level with its configured one for display.
 * updateLevels resets loggers to their configured levels, and updateLevel applies one level to a
 * named logger and to every logger below it in the Log4j2 context. Both update paths use
 * switchLevel to turn level text into a log4j Level.
 */
package com.rentedex.ctp.common.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * 通过Log4j2.xml对象中提供的默认属性来获取对日志进行动态配置的工具类
 *
 */
public class LogTool {

    private static Log LOGGER = CtpLogFactory.getLog(LogTool.class);
    /**
     * Log4JConfigurator puts each plugin logger's name and level into this map, so plugin loggers
     * are also listed and reset here.
     */
    private static Map<String, String> logMap = Log4j2XMLConfig.getInstance().getDefaultLogMap();
    /**
     * 根据配置文件获取配置的logger对象
     *
     * @return
     */
    public static List<org.apache.log4j.Logger> getLoggers() {
        Set<String> keySet = logMap.keySet();
        List<org.apache.log4j.Logger> loggerList = new ArrayList<org.apache.log4j.Logger>(logMap.size());
        for (String key : keySet) {
            loggerList.add(org.apache.log4j.LogManager.getLogger(key));
        }
        return loggerList;
    }

    /**
     * 根据loggerList和配置文件获取loggerInfo数据列表,用以页面展示
     *
     * @return
     */
    public static List<LogInfo> getLogInfos() {
        List<org.apache.log4j.Logger> loggerList = getLoggers();
        List<LogInfo> logInfoList = new ArrayList<LogInfo>(logMap.size());

        for (int i = 0; i < loggerList.size(); i++) {
            org.apache.log4j.Logger logger = loggerList.get(i);
            // Loggers with no level of their own, which inherit one, are left out. Because the
            // name is the map key, the lookup below finds a configured level.
            if (null != logger.getLevel()) {
                LogInfo bean = new LogInfo();
                String name = logger.getName();
                bean.setName(name);
                bean.setLevel(logger.getLevel().toString());
                bean.setInitLevel(logMap.get(name).toUpperCase());
                logInfoList.add(bean);
            }
        }
        return logInfoList;
    }

    /**
     * 将所有logger的level改为配置文件中logger的level
     *
     */
    public static void updateLevels() {
    	// The plugin scan is only submitted to a thread pool, so this loop does not wait for the
    	// loggers and map entries it adds.
    	Log4JConfigurator.addPluginLogger();
        for (Map.Entry<String, String> entry : logMap.entrySet()) {
            String loggerName = entry.getKey();
            org.apache.log4j.Level level = switchLevel(entry.getValue());
            org.apache.log4j.Logger logger = org.apache.log4j.LogManager.getLogger(loggerName);
            // Only loggers that already carry an explicit level are reset; loggers that inherit
            // their level stay unchanged.
            if (null == logger.getLevel()) {
                continue;
            }
            logger.setLevel(level);
        }
    }

    /**
     * 指定更新日志名称级别
     *
     * @param loggerName
     * @param loggerLevel
     */
    public static void updateLevel(String loggerName, String loggerLevel) {
        try {
            // Names are collected from the Log4j2 context first and then set through the log4j 1.x
            // API, one call per matching name.
            Collection<org.apache.logging.log4j.core.Logger> loggers = ((org.apache.logging.log4j.core.LoggerContext) org.apache.logging.log4j.LogManager
                    .getContext(false)).getLoggers();

            List<String> matchLoggerNames = new ArrayList<>();

            if (loggers != null) {
                for (org.apache.logging.log4j.core.Logger logger : loggers) {
                    if (logger != null) {
                        String tempLoggerName = logger.getName();
                        // Matches the name itself and its descendants: "com.a" catches "com.a.b" but not "com.ab".
                        if (StringUtils.isNotBlank(tempLoggerName) && (tempLoggerName.equals(loggerName)
                                || tempLoggerName.startsWith(loggerName + "."))) {
                            matchLoggerNames.add(tempLoggerName);
                        }
                    }
                }
            }

            for (String matchName : matchLoggerNames) {
                org.apache.log4j.Logger logger = org.apache.log4j.LogManager.getLogger(matchName);
                logger.setLevel(switchLevel(loggerLevel));
            }

            // 当前改变的日志级别
            org.apache.log4j.Logger logger = org.apache.log4j.LogManager.getLogger(loggerName);
            logger.setLevel(switchLevel(loggerLevel));

        } catch (Exception e) {
            LOGGER.error("", e);
        }
        // This runs even when the scan above throws, so the named logger itself still gets the new
        // level when the scan fails.
        org.apache.log4j.Logger logger = org.apache.log4j.LogManager.getLogger(loggerName);
        logger.setLevel(switchLevel(loggerLevel));
    }

    /**
     * Matching ignores case. Text that names no level, such as "VERBOSE", falls through to ALL, so
     * that logger logs every event.
     */
    private static Level switchLevel(String loggerLevel) {
        if (loggerLevel.equalsIgnoreCase("OFF")) {
            return Level.OFF;
        }
        else if ("FATAL".equalsIgnoreCase(loggerLevel)) {
            return Level.FATAL;
        }
        else if ("ERROR".equalsIgnoreCase(loggerLevel)) {
            return Level.ERROR;
        }
        else if ("WARN".equalsIgnoreCase(loggerLevel)) {
            return Level.WARN;
        }
        else if ("INFO".equalsIgnoreCase(loggerLevel)) {
            return Level.INFO;
        }
        else if ("DEBUG".equalsIgnoreCase(loggerLevel)) {
            return Level.DEBUG;
        }
        else if ("TRACE".equalsIgnoreCase(loggerLevel)) {
            return Level.TRACE;
        }
        else if ("ALL".equalsIgnoreCase(loggerLevel)) {
            return Level.ALL;
        }
        return Level.ALL;
    }
}
