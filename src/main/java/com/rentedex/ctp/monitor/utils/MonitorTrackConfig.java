package com.rentedex.ctp.monitor.utils;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * MonitorUtil looks this up as the AppContext bean "monitorTrackConfig" and handles its
 * exceptions.
 */
public abstract interface MonitorTrackConfig {

    /**
     * 检查表单是否需要数据追踪
     *
     * @param fid 表单id
     *
     * @return 是否需要
     */
    public boolean needDataTrace(long fid) throws BusinessException;

    /**
     * 读取需要sql跟踪的表
     *
     * @return 所有需要sql跟踪的表
     */
    public Map<String, String> getTrackTables() throws BusinessException;

}
