package com.rentedex.ctp.monitor.perfmon;

/**
 * <p>
 * Title: 性能日志开关
 * </p>
 * 
 * <p>
 * Description: 日志配置
 * </p>
 */
public class PerfLogConfig {

    /**
     * All switches are static and shared across the JVM. OperationLog and PerfLogController read
     * them on every call, so a change takes effect on the next intercepted method.
     */
    private static boolean isRunning = true;

    private static boolean isRecordControllerParam = false;
    
    /**
     * By default only manager parameters are recorded. Controller and DAO parameters are off.
     */
    private static boolean isRecordManagerParam = true;
    
    private static boolean isRecordDaoParam = false;
    
    /** 是否记录Controller执行开始时间 */
    private static boolean isRecordControllerStartTime = false;

    /** 是否记录Manager执行开始时间 */
    private static boolean isRecordManagerStartTime = false;

    /** 是否记录Dao执行开始时间 */
    private static boolean isRecordDaoStartTime = false;
    
    /** 大于制定时间的controller才记录 */
    private static int slowlaunchControllerTime = 0;
    
    /** 大于制定时间的manager才记录 */
    private static int slowlaunchManagerTime = 2000;
    
    /** 大于制定时间的Dao才记录 */
    private static int slowlaunchDaoTime = 1000;

    /**
     * @return the isRunning
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * @param isRunning
     *            the isRunning to set
     */
    public static void setRunning(boolean isRunning) {
        // Turning this off makes both interceptors call straight through.
        PerfLogConfig.isRunning = isRunning;
    }

    /**
     * @return the isRecordControllerParam
     */
    public static boolean isRecordControllerParam() {
        return isRecordControllerParam;
    }

    /**
     * @param isRecordControllerParam the isRecordControllerParam to set
     */
    public static void setRecordControllerParam(boolean isRecordControllerParam) {
        // When on, PerfLogController appends the query string of a leading HttpServletRequest
        // argument.
        PerfLogConfig.isRecordControllerParam = isRecordControllerParam;
    }

    /**
     * @return the isRecordManagerParam
     */
    public static boolean isRecordManagerParam() {
        return isRecordManagerParam;
    }

    /**
     * @param isRecordManagerParam the isRecordManagerParam to set
     */
    public static void setRecordManagerParam(boolean isRecordManagerParam) {
        // When on, OperationLog appends every argument's bean properties, which can make log lines
        // long.
        PerfLogConfig.isRecordManagerParam = isRecordManagerParam;
    }

    /**
     * @return the isRecordDaoParam
     */
    public static boolean isRecordDaoParam() {
        return isRecordDaoParam;
    }

    /**
     * @param isRecordDaoParam the isRecordDaoParam to set
     */
    public static void setRecordDaoParam(boolean isRecordDaoParam) {
        PerfLogConfig.isRecordDaoParam = isRecordDaoParam;
    }

    /**
     * @return the isRecordControllerStartTime
     */
    public static boolean isRecordControllerStartTime() {
        return isRecordControllerStartTime;
    }

    /**
     * @param isRecordControllerStartTime the isRecordControllerStartTime to set
     */
    public static void setRecordControllerStartTime(boolean isRecordControllerStartTime) {
        PerfLogConfig.isRecordControllerStartTime = isRecordControllerStartTime;
    }

    /**
     * @return the isRecordManagerStartTime
     */
    public static boolean isRecordManagerStartTime() {
        return isRecordManagerStartTime;
    }

    /**
     * @param isRecordManagerStartTime the isRecordManagerStartTime to set
     */
    public static void setRecordManagerStartTime(boolean isRecordManagerStartTime) {
        PerfLogConfig.isRecordManagerStartTime = isRecordManagerStartTime;
    }

    /**
     * @return the isRecordDaoStartTime
     */
    public static boolean isRecordDaoStartTime() {
        return isRecordDaoStartTime;
    }

    /**
     * @param isRecordDaoStartTime the isRecordDaoStartTime to set
     */
    public static void setRecordDaoStartTime(boolean isRecordDaoStartTime) {
        PerfLogConfig.isRecordDaoStartTime = isRecordDaoStartTime;
    }

    /**
     * @return the slowlaunchControllerTime
     */
    public static int getSlowlaunchControllerTime() {
        // PerfLogController logs only when elapsed time is strictly greater than this value. The
        // default 0 logs every call that takes at least 1 ms.
        return slowlaunchControllerTime;
    }

    /**
     * @param slowlaunchControllerTime the slowlaunchControllerTime to set
     */
    public static void setSlowlaunchControllerTime(int slowlaunchControllerTime) {
        // No check is made here. A negative value makes every controller call qualify, including
        // ones that take 0 ms.
        PerfLogConfig.slowlaunchControllerTime = slowlaunchControllerTime;
    }

    /**
     * @return the slowlaunchManagerTime
     */
    public static int getSlowlaunchManagerTime() {
        // OperationLog compares with >=. At the default 2000, a call of exactly 2000 ms is logged.
        return slowlaunchManagerTime;
    }

    /**
     * @param slowlaunchManagerTime the slowlaunchManagerTime to set
     */
    public static void setSlowlaunchManagerTime(int slowlaunchManagerTime) {
        // No check is made here. At 0 or below, every manager call is logged.
        PerfLogConfig.slowlaunchManagerTime = slowlaunchManagerTime;
    }

    /**
     * @return the slowlaunchDaoTime
     */
    public static int getSlowlaunchDaoTime() {
        return slowlaunchDaoTime;
    }

    /**
     * @param slowlaunchDaoTime the slowlaunchDaoTime to set
     */
    public static void setSlowlaunchDaoTime(int slowlaunchDaoTime) {
        PerfLogConfig.slowlaunchDaoTime = slowlaunchDaoTime;
    }
}
