/*
 * Around advice that times a call and writes one info line to the capability logger when it is
 * slow. When PerfLogConfig.isRunning is false, the call proceeds untimed. Each line holds the
 * proxy text, elapsed milliseconds, an id and, if enabled, the argument properties.
 */
package com.rentedex.ctp.monitor.perfmon;

import com.rentedex.ctp.util.UUIDLong;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;

@SuppressWarnings("unchecked")
public class OperationLog {
    private static final Log log = LogFactory.getLog("capability");

    public Object perfmonLog(ProceedingJoinPoint pjp) throws Throwable {
        if (!PerfLogConfig.isRunning())
            return pjp.proceed();

        long startTime = System.currentTimeMillis();
        Object retVal = pjp.proceed();
        // startTime is reused to hold the elapsed time: a start of 1000 and an end of 3500 give
        // 2500, which passes the default 2000 limit because the test is >=.
        startTime = System.currentTimeMillis() - startTime;
        if (startTime >= PerfLogConfig.getSlowlaunchManagerTime()) {
            String uuid = String.valueOf(UUIDLong.longUUID());
            // A non-null id from PerfmonMisc replaces the generated one.
            if (PerfmonMisc.getUuid() != null)
                uuid = PerfmonMisc.getUuid();

            StringBuilder sb = new StringBuilder(PerfmonMisc.getAopProxy(pjp.getTarget()));
            sb.append(",").append(startTime).append(",").append(uuid);
            // getParaValue adds each argument's bean properties.
            if (PerfLogConfig.isRecordManagerParam())
                sb.append(",").append(getParaValue(pjp.getArgs()));
            log.info(sb.toString());
        }
        return retVal;
    }

    private String getParaValue(Object[] objs) {
        StringBuilder sb = new StringBuilder();
        // If describe throws, the error is logged and that argument's opening brace is left
        // without its closing };.
        for (Object obj : objs) {
            sb.append("{");
            try {
                // BeanUtils.describe returns each readable property as a name to string value map,
                // written as key=value;.
                Map map = BeanUtils.describe(obj);
                Iterator it = map.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (it.hasNext()) {
                    entry = (Map.Entry<String, String>) it.next();
                    sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
                }
                sb.append("};");
            } catch (IllegalAccessException e) {
                log.error(e.getLocalizedMessage(), e);
            } catch (InvocationTargetException e) {
                log.error(e.getLocalizedMessage(), e);
            } catch (NoSuchMethodException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
        return sb.toString();
    }
}
