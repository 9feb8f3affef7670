package com.rentedex.ctp.monitor.manager;

/**
 * <p>
 * Title: 维修接口
 * </p>
 */
public interface MaintenceManager {

    /**
     * 打包日志文件，将系统日志、tomcat日志都归档到一起，并返回文件名称.
     * 
     * @param date
     *            格式：yyyy-mm-dd，如果无，则下载当前最新的seeyon日志
     * @return
     */
    public String packLog(String date);
}
