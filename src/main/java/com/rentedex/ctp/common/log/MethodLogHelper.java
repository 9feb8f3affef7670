/*
 * Times advised method calls for Spring AOP: before stores the current time in a thread context
 * entry keyed by target class name plus method name, and afterReturning reads that entry, logs
 * calls of 100 ms or more at debug level, then removes it.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.common.AppContext;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

public class MethodLogHelper implements MethodBeforeAdvice, AfterReturningAdvice {

    private final static Log logCapability = CtpLogFactory.getLog("managerCapability");
    //记录manager的操作使用的intervalThreadLocal
    private final static String THREADLOCAL_KEY_START_TIME = "MethodLogHelper.startTime";


    /**
     * The key must be built exactly as in before, or the start time is not found and nothing is
     * logged.
     */
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
        try {
            Object o = AppContext.getThreadContext(THREADLOCAL_KEY_START_TIME + target.getClass().getName() + method.getName());
            if (logCapability.isDebugEnabled() && null != o) {
                // Elapsed milliseconds, e.g. stored 1000 and now 1150 gives 150, which passes the
                // threshold below.
                long start = System.currentTimeMillis() - (Long) o;
                String loginName = "";
                try {
                    // If the lookup fails, the login name stays empty.
                    loginName = AppContext.currentUserLoginName();
                } catch (Exception e) {
                }

                if (start >= 100)
                    logCapability.debug(loginName + "," + target.getClass().getSimpleName() + "." + method.getName() + "," + start);
            }
        } catch (Throwable ex) {
            logCapability.debug("输出操作日志错误", ex);
        } finally {
            // Removed in finally so the entry is cleared even when logging fails.
            AppContext.removeThreadContext(THREADLOCAL_KEY_START_TIME + target.getClass().getName() + method.getName());
        }

    }


    public void before(Method method, Object[] abj, Object target) throws Throwable {
        AppContext.putThreadContext(THREADLOCAL_KEY_START_TIME + target.getClass().getName() + method.getName(), System.currentTimeMillis());
    }

}
