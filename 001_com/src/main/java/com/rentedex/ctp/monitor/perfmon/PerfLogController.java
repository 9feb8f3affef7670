/*
 * Around advice that times a call only while PerfLogConfig reports monitoring as running. A call
 * slower than the configured controller threshold produces one CapabilityLogger debug line with
 * the user's login name, the short signature and the elapsed milliseconds. When parameter
 * recording is on and the first argument is an HttpServletRequest, its query string is appended.
 */
package com.rentedex.ctp.monitor.perfmon;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CapabilityLogger;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

public class PerfLogController {
    public Object perfmonLog(ProceedingJoinPoint pjp) throws Throwable {
        if (!PerfLogConfig.isRunning())
            return pjp.proceed();

        long startTime = System.currentTimeMillis();  
        Object retVal = pjp.proceed();  
        // startTime is reused to hold the elapsed time; a call that throws is never timed or
        // logged.
        startTime = System.currentTimeMillis() - startTime;  
        if (startTime > PerfLogConfig.getSlowlaunchControllerTime()) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppContext.currentUserLoginName()).append(",").append(pjp.getSignature().toShortString());
            sb.append(",").append(startTime);
            if (PerfLogConfig.isRecordControllerParam()) {
                Object[] objs = pjp.getArgs();
                if (objs != null && objs.length > 0 && objs[0] instanceof HttpServletRequest) {
                    HttpServletRequest request = (HttpServletRequest) objs[0];
                    sb.append(",").append(request.getQueryString());
                }
            }
            
            CapabilityLogger.getInstance().debug(sb.toString());
        }
        
        return retVal;
    }
}
