/*
 * Around advice that writes one info line to the capability logger for each controller call slower
 * than the configured limit. The line holds the login name, short signature, elapsed time and,
 * optionally, the query string.
 */
package com.rentedex.ctp.monitor.perfmon;

import com.rentedex.ctp.common.AppContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;

public class PerfLogController {
    private static final Log log = LogFactory.getLog("capability");

    public Object perfmonLog(ProceedingJoinPoint pjp) throws Throwable {
        if (!PerfLogConfig.isRunning())
            return pjp.proceed();

        long startTime = System.currentTimeMillis();

        Object retVal = pjp.proceed();

        startTime = System.currentTimeMillis() - startTime;

        // Strictly greater, unlike the >= used in OperationLog; with the default limit of 0, only
        // calls of at least 1 ms are logged.
        if (startTime > PerfLogConfig.getSlowlaunchControllerTime()) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppContext.currentUserLoginName()).append(",").append(
                    pjp.getSignature().toShortString());

            sb.append(",").append(startTime);

            if (PerfLogConfig.isRecordControllerParam()) {
                Object[] objs = pjp.getArgs();
                // controller的第一个参数必须是request，且是controller的请求
                if (objs != null && objs.length > 0 && objs[0] instanceof HttpServletRequest) {
                    HttpServletRequest request = (HttpServletRequest) objs[0];
                    sb.append(",").append(request.getQueryString());
                }
            }
            log.info(sb.toString());
        }

        return retVal;
    }
}
