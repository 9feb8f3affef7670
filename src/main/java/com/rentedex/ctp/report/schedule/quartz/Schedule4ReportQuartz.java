/*
 * Quartz job entry point that runs one report schedule, chosen by reportId, through
 * Schedule4ReportManager. After a BusinessException it retries up to failRetryTimes more times.
 * The manager must be injected through the setter before execute runs.
 */
package com.rentedex.ctp.report.schedule.quartz;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.report.schedule.manager.Schedule4ReportManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类是每个报表调度的类，quartz调用这个类时执行的入口
 * 
 */
public class Schedule4ReportQuartz implements QuartzJob {

    private static final Log log = LogFactory.getLog(Schedule4ReportQuartz.class);
    
    private Schedule4ReportManager schedule4ReportManager;
    
    public void setSchedule4ReportManager(
        Schedule4ReportManager schedule4ReportManager) {
        this.schedule4ReportManager = schedule4ReportManager;
    }

    @Override
    public void execute(Map<String, String> parameters) {
        // A missing or non-numeric reportId throws NumberFormatException here, before any run.
        // That exception is not caught below.
        Long reportId = Long.valueOf(parameters.get("reportId"));
        log.info("#report#开始执行Quartz调度!reportId=" + reportId);
        try {
            schedule4ReportManager.transReportSchedule(reportId);
        } catch (BusinessException e) {
            log.error("#report#执行Quartz调度操作时异常，reportId=" + reportId, e);
            //错误之后是否要重试
            int failRetryTimes = Integer.parseInt(parameters.get("failRetryTimes"));
            int runCount = 0;
            if (failRetryTimes != 0) {
                while (runCount < failRetryTimes) {
                    try {
                        schedule4ReportManager.transReportSchedule(reportId);
                        // Pushing runCount past the limit ends the loop after the first success.
                        // Example: with failRetryTimes 3 there are at most four attempts, and
                        // success on the second retry sets runCount to 4 and stops.
                        runCount = failRetryTimes + 1;
                    } catch (BusinessException e1) {
                        log.error("#report#重新执行Quartz调度操作时异常，"
                            + "重复次数：" + runCount + "，reportId=" + reportId, e1);
                        runCount ++;
                    }
                }
            }
        }
    }

}
