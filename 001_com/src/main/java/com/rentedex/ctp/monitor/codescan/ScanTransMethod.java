/*
 * Around advice that writes the target object and method name at debug level, before and after the
 * call proceeds, to the log named org.hibernate.SQL.
 */
package com.rentedex.ctp.monitor.codescan;

import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;
import org.aspectj.lang.ProceedingJoinPoint;

public class ScanTransMethod {
	private static final Log log = CtpLogFactory.getLog("org.hibernate.SQL");
    public Object scanTrans(ProceedingJoinPoint pjp) throws Throwable {
        String method = pjp.getTarget() + "," + pjp.getSignature().getName();
        log.debug(method);
        // If proceed throws, the exception propagates and the closing debug line is not written.
        Object retVal = pjp.proceed();

        log.debug(method);
        return retVal;
    }
}
