/*
 * Applies a report's schedule configuration to the database through the injected DAO.
 * transReportSchedule reads the stored XML and parses it into a ScheduleCfg. It first creates any
 * listed tables that are missing, and only then runs the config's SQL with ${nowTime}, ${lastTime}
 * and ${currentUserId} substituted. Each statement is filtered by a comma-separated dialect list
 * matched against the database product name. Lookup and parse failures in transReportSchedule are
 * only logged, while SQL failures in table creation or statement execution become
 * BusinessException.
 */
package com.rentedex.ctp.report.schedule.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.quartz.QuartzListener;
import com.rentedex.ctp.report.schedule.bo.Schedule4ReportBO;
import com.rentedex.ctp.report.schedule.dao.Schedule4ReportDao;
import com.rentedex.ctp.report.schedule.po.ScheduleCfg;
import com.rentedex.ctp.report.schedule.po.SqlCfg;
import com.rentedex.ctp.report.schedule.po.TableCfg;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public class Schedule4ReportManagerImpl implements Schedule4ReportManager {
    private static final Log log = LogFactory.getLog(Schedule4ReportManagerImpl.class);

    /**
     * Must be set through the setter before any method runs, because every public method calls it.
     */
    private Schedule4ReportDao schedule4ReportDao;

    public void setSchedule4ReportDao(final Schedule4ReportDao _schedule4ReportDao) {
        this.schedule4ReportDao = _schedule4ReportDao;
    }

    @Override
    public void transReportSchedule(Long _reportId) throws BusinessException {
        String scheduleXML = null;
        try {
            scheduleXML = this.schedule4ReportDao.getScheduleInfoById(_reportId);
        } catch (SQLException e) {
            // A failed lookup is logged and the run is skipped; nothing reaches the caller.
            this.log.error("查询ScheduleXML失败，报表ID：" + _reportId, e);
            return;
        }

        ScheduleCfg cfg = new ScheduleCfg();
        try {
            // scheduleXML is null when no live report has this ID. If loadFromXML throws for that
            // or for malformed XML, the run ends after logging.
            cfg.loadFromXML(scheduleXML);
        } catch (Exception e) {
            this.log.error("#report#scheduleXML转ScheduleCfg失败！", e);
            return;
        }
        // 创建中间表
        transReportTable(cfg);
        // 执行SQL更新
        transScheduleQuery(cfg, _reportId);
    }

    @Override
    public void transReportTable(ScheduleCfg _scheduleCfg) throws BusinessException {
        String logSql = null;
        try {
            for (TableCfg tableCfg : _scheduleCfg.getTableCfgList()) {
                // A table counts as present when the probe succeeds, so its statements run only
                // when the probe fails for any reason.
                if (!this.schedule4ReportDao.checkDBExsit(tableCfg.getName())) {
                    List<SqlCfg> sqlList = tableCfg.getSqlCfgList();
                    for (SqlCfg sqlCfg : sqlList) {
                        // Statements whose dialect list does not name the current database are
                        // skipped. If none match, the table stays missing and is probed again on
                        // the next run.
                        if (checkDialect(sqlCfg.getDialect())) {
                            // Held outside the loop so the exception message can name the failing
                            // statement. The first failure stops all remaining tables.
                            logSql = sqlCfg.getQuery();
                            this.schedule4ReportDao.createTable(logSql);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new BusinessException("#report#创建中间表失败！SQL=" + logSql, e);
        }
    }

    /**
     * Entries are compared case-insensitively but not trimmed, so "MySQL,Oracle" matches a
     * database reporting "mysql", while "MySQL, Oracle" never matches "Oracle". A null dialect
     * throws NullPointerException, which this method does not catch.
     */
    private Boolean checkDialect(final String _dialectStr) {
        DatabaseMetaData metaData = null;
        try {
            metaData = this.schedule4ReportDao.getDBMetaData();
            String dbName = metaData.getDatabaseProductName();
            for (String string : _dialectStr.split(",")) {
                if (string.equalsIgnoreCase(dbName)) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            // A metadata failure counts as no match, so the statement is skipped instead of
            // failing the run.
            this.log.error("#report#检查是否适合当前数据库异常！", e);
        }
        return false;
    }

    @Override
    public void transScheduleQuery(ScheduleCfg _scheduleCfg, Long _reportId) throws BusinessException {
        List<SqlCfg> sqlList = _scheduleCfg.getSqlCfgList();
        try {
            // Statements run in config order and each is substituted separately, so ${nowTime} can
            // differ between statements of one run. The first SQLException stops the rest.
            for (SqlCfg sqlCfg : sqlList) {
                if (checkDialect(sqlCfg.getDialect())) {
                    String sql = sqlCfg.getQuery();
                    this.schedule4ReportDao.saveScheduleQuery(parseParamsSql(sql, _reportId));
                }
            }
        } catch (SQLException e) {
            throw new BusinessException("当前SQL不适合当前数据库类型！", e);
        }
    }

    private String parseParamsSql(String _sql, Long _reportId) {
        // replaceAll treats $ and \ in the replacement text as special characters. The formatted
        // date contains neither.
        String sql =
                _sql.replaceAll("\\$\\{nowTime\\}",
                        String.valueOf(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss")));
        // For report 42 the trigger is looked up as schedule4report42 with a null group.
        String jobName = "schedule4report" + _reportId;
        try {
            Scheduler scheduler = QuartzListener.getScheduler();
            Date previousFireTime = scheduler.getTrigger(jobName, null).getPreviousFireTime();
            // A trigger that has not fired yet has no previous fire time, so on a first run
            // ${lastTime} and ${nowTime} hold nearly the same moment.
            if (previousFireTime == null) {
                previousFireTime = new Date();
            }
            sql =
                    sql.replaceAll("\\$\\{lastTime\\}",
                            String.valueOf(DateUtil.format(previousFireTime, "yyyy-MM-dd HH:mm:ss")));
        } catch (SchedulerException e) {
            // When the scheduler call fails, ${lastTime} stays unreplaced in the SQL and the run
            // continues.
            this.log.error("#report#获取schedule异常", e);
        }
        // Runs even when the scheduler lookup failed.
        sql = sql.replaceAll("\\$\\{currentUserId\\}", String.valueOf(AppContext.currentUserId()));
        return sql;
    }

    @Override
    public List<Schedule4ReportBO> findScheduleCfgList(final int _firstCategory, final int _secondCategory,
            final int _thirdCategory) throws BusinessException {
        List<Schedule4ReportBO> scheduleXML = null;
        try {
            // The DAO result passes through unchanged, so null means no matching reports. SQL
            // errors are wrapped without a message.
            scheduleXML = this.schedule4ReportDao.findScheduleInfo(_firstCategory, _secondCategory, _thirdCategory);
        } catch (SQLException e) {
            throw new BusinessException(e);
        }
        return scheduleXML;
    }

    @Override
    public List<ScheduleCfg> parseXML2Cfg(List<String> _xmlList) throws BusinessException {
        List<ScheduleCfg> scheduleCfgList = null;
        // Null or empty input returns null. So does input where StringUtil.checkNull is true for
        // every entry, because the list is created only on the first kept string.
        if (_xmlList == null || _xmlList.isEmpty()) {
            return scheduleCfgList;
        }
        for (String string : _xmlList) {
            if (StringUtil.checkNull(string)) {
                continue;
            }
            if (scheduleCfgList == null) {
                scheduleCfgList = new ArrayList<ScheduleCfg>();
            }
            ScheduleCfg cfg = new ScheduleCfg();
            try {
                cfg.loadFromXML(string);
            } catch (Exception e) {
                this.log.error("解析ScheduleCfg XML出错！", e);
            }
            // A config that failed to parse is still added, in whatever state loadFromXML left it.
            // The output therefore has one entry per kept input, in input order.
            scheduleCfgList.add(cfg);
        }
        return scheduleCfgList;
    }

}
