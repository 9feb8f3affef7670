/*
 * Formats the time between two dates as a localized day, hour and minute string.
 * convertDiffDateToString asks the WorkTimeManager bean, fetched lazily from AppContext, for the
 * elapsed milliseconds, turns them into whole minutes and hands them to showDate. showDate divides
 * by a 24-hour day or, for work-time display, by the current year's per-day work minutes, which
 * are cached in static fields shared across threads.
 */
package com.rentedex.ctp.workflow.prediction.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.v3x.worktimeset.exception.WorkTimeSetExecption;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowAppUtil {

    private static Log log = LogFactory.getLog(WorkflowAppUtil.class);

    private static WorkTimeManager workTimeManager;

    private static WorkTimeManager getWorkTimeManager() {
        if (workTimeManager == null) {
            workTimeManager = (WorkTimeManager)AppContext.getBean("workTimeManager");
        }
        return workTimeManager;
    }

    public static String convertDiffDateToString(java.util.Date receiveTime,
            java.util.Date computeDate, Long orgAccountId, boolean isComputeByWorkTime) {

        long time = 0;
        try {
            // On WorkTimeSetExecption the error is logged and time stays 0, so showDate returns
            // the dash placeholder.
            time = getWorkTimeManager().getDealWithTimeValue(receiveTime, computeDate,orgAccountId);
        } catch (WorkTimeSetExecption e) {
            log.error("", e);
        }
        // Integer division drops the remainder, so 90,500 ms becomes 1 minute.
        time = time / (1000 * 60);
        return showDate(time, isComputeByWorkTime);
    }

    /**
     * Cache for showDate, guarded by the class lock: the per-day work minutes plus the year and
     * login account they were read for.
     */
    private static Integer workTime = 0;
    private static int year = 0;
    private static Object account;

    private static String showDate(Long minutes, boolean isWork) {
        if (minutes == null || minutes == 0) {
            return "－";
        }

        //默认每天按24小时计算

        int dayH = 24 * 60;
        if (isWork) {
            Calendar cal = Calendar.getInstance();
            int y = cal.get(Calendar.YEAR);
            // The cache is keyed by year and login account and is re-read when either changes or
            // the stored value is 0.
            Object acc = AppContext.getCurrentUser().getLoginAccount();
            Integer wt;
            synchronized (WorkflowAppUtil.class) {
                if (year != y || workTime == 0 || !acc.equals(account)) {
                    workTime = getCurrentYearWorkTime();
                    year = y;
                    account = acc;
                }
                wt = workTime;
            }
            // A zero or missing work-day length returns the dash instead of dividing by zero.
            if (wt == null || wt == 0) {
                return "－";
            }
            dayH = wt;
        }

        long m = minutes;
        // For 1,500 minutes and a 1,440-minute day this gives 1 day, 1 hour, 0 minutes; with a
        // 480-minute work day it gives 3 days, 1 hour.
        long day = m / dayH;//多少天
        long d1 = m % dayH;
        long hour = d1 / 60;//多少小时
        long minute = d1 % 60;//多少分钟

        // Each part is passed with a 1/0 flag, and a zero part is passed as an empty string with
        // flag 0.
        return ResourceUtil.getStringByParams("collaboration.date.display",
                ((day > 0) ? day : ""), ((day > 0)?1:0),
                ((hour > 0) ? hour : ""), ((hour > 0)?1:0),
                ((minute > 0) ? minute : ""), ((minute > 0)?1:0));
    }

    /**
     * 获取当年每天的工作时间（分钟）
     */
    private static int getCurrentYearWorkTime() {
        // Returns 0 when the lookup fails, which also makes showDate read it again on its next
        // call.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int t = 0;
        try {
            t = getWorkTimeManager().getEachDayWorkTime(year, AppContext.getCurrentUser().getLoginAccount());
        } catch (WorkTimeSetExecption e) {
            log.error("", e);
        }
        return t;
    }
}
