/*
 * Around advice that logs the target object and method name at debug level to the
 * org.hibernate.SQL logger, before and after the call runs.
 */
package com.rentedex.ctp.monitor.codescan;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;

public class ScanTransMethod {
    private static final Log log = LogFactory.getLog("org.hibernate.SQL");
    /**
     * 获取方法
     * 
     * @param pjp
     * @return
     * @throws Throwable
     */
    public Object scanTrans(ProceedingJoinPoint pjp) throws Throwable {
        String method = pjp.getTarget() + ","
                + pjp.getSignature().getName();
        log.debug(method);
        // An exception from proceed propagates, so the second log line appears only on normal
        // return.
        Object retVal = pjp.proceed();
        log.debug(method);
        return retVal;
    }
}
