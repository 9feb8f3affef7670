package com.rentedex.ctp.monitor.domain;

/**
 * <p>
 * Title: 配置信息
 * </p>
 * 
 * <p>
 * Description: T通配置及其临界值即固定值
 * </p>
 */
public class MonitorConfig {

    /**
     * All settings are static, so one value is shared by every caller in this class loader. A
     * setter changes it for all of them.
     */
    private static long intervalTimems = 3000;

    /**
     * Stays null until setFilePath is called. Readers get null before that.
     */
    private static String filePath = null;

    private static long busyThreadsCount4AjpThreshold = 100;

    private static long busyThreadsCount4HttpThreshold = 100;

    private static long spareDBConThreshold = 2;

    public static long getIntervalTimems() {
        return intervalTimems;
    }

    /**
     * None of the setters check their argument, so zero and negative values are stored as given.
     */
    public static void setIntervalTimems(long intervalTimems) {
        MonitorConfig.intervalTimems = intervalTimems;
    }

    /**
     * @return the filePath
     */
    public static String getFilePath() {
        return filePath;
    }

    /**
     * @param filePath
     *            the filePath to set
     */
    public static void setFilePath(String filePath) {
        MonitorConfig.filePath = filePath;
    }

    /**
     * @return the busyThreadsCount4AjpThreshold
     */
    public static long getBusyThreadsCount4AjpThreshold() {
        return busyThreadsCount4AjpThreshold;
    }

    /**
     * @param busyThreadsCount4AjpThreshold
     *            the busyThreadsCount4AjpThreshold to set
     */
    public static void setBusyThreadsCount4AjpThreshold(long busyThreadsCount4AjpThreshold) {
        MonitorConfig.busyThreadsCount4AjpThreshold = busyThreadsCount4AjpThreshold;
    }

    /**
     * @return the busyThreadsCount4HttpThreshold
     */
    public static long getBusyThreadsCount4HttpThreshold() {
        return busyThreadsCount4HttpThreshold;
    }

    /**
     * @param busyThreadsCount4HttpThreshold
     *            the busyThreadsCount4HttpThreshold to set
     */
    public static void setBusyThreadsCount4HttpThreshold(long busyThreadsCount4HttpThreshold) {
        MonitorConfig.busyThreadsCount4HttpThreshold = busyThreadsCount4HttpThreshold;
    }

    /**
     * @return the spareDBConThreshold
     */
    public static long getSpareDBConThreshold() {
        return spareDBConThreshold;
    }

    /**
     * @param spareDBConThreshold
     *            the spareDBConThreshold to set
     */
    public static void setSpareDBConThreshold(long spareDBConThreshold) {
        MonitorConfig.spareDBConThreshold = spareDBConThreshold;
    }
}
