/*
 * Gives callers a static, exception-free way to reach the MonitorTrackConfig bean: it answers
 * whether a form needs data tracing and copies the SQL-tracked table map into a JMTrackTableCfg. A
 * BusinessException is logged and swallowed, not passed on.
 */
package com.rentedex.ctp.monitor.utils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackTableCfg;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorUtil {

    private static final Log log = LogFactory.getLog(MonitorUtil.class);

    /**
     * Looked up on the first call to getMonitorTrackConfig and reused after that; the
     * check-then-set is not synchronized.
     */
    private static MonitorTrackConfig monitorTrackConfig;

    public static MonitorTrackConfig getMonitorTrackConfig() {

        if (MonitorUtil.monitorTrackConfig == null) {
            MonitorUtil.monitorTrackConfig = (MonitorTrackConfig) AppContext.getBean("monitorTrackConfig");
        }

        return MonitorUtil.monitorTrackConfig;
    }

    /**
     * 表单是否需要数据跟踪
     * @param formid   表单ID
     * @return 是否需要，出错时为false
     */
    public static boolean needDataTrace(long formid) {

        try {
            return getMonitorTrackConfig().needDataTrace(formid);
        } catch (BusinessException e) {
            log.error("判断表单是否需要数据跟踪异常", e);
            e.printStackTrace();
        }

        // Reached only when the config threw, so an error reads as "no tracing".
        return false;
    }

    /**
     * 加载sql分析时，需要分析的表
     * @param fCfg  设置需要跟踪的表
     */
    public static void loadTrackTables(JMTrackTableCfg fCfg) {

        Map<String, String> trackTables = null;

        try {
            trackTables = getMonitorTrackConfig().getTrackTables();
        } catch (BusinessException e) {
            log.error("装载需要sql跟踪的表异常", e);
            e.printStackTrace();
        }

        // A failed lookup or a null map leaves fCfg unchanged.
        if (trackTables == null)
            return;

        // Each table name is passed to fCfg with its mapped value.
        for (String table : trackTables.keySet()) {
            fCfg.putTrackTableName(table, trackTables.get(table));
        }
    }
}
