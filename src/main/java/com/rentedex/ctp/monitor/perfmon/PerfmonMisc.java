/*
 * Static helpers for performance monitoring: a per-thread id slot, and two ways to name the class
 * behind a Spring AOP proxy.
 */
package com.rentedex.ctp.monitor.perfmon;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;

public class PerfmonMisc {

    private static ThreadLocal<String> uuid = new ThreadLocal<String>();

    public static String getUuid() {
        return uuid.get();
    }

    public static void setUuid(String id) {
        uuid.set(id);
    }

    public static String getAopProxy(Object obj) {
        if (obj == null)
            return null;

        String className = AopUtils.getTargetClass(obj).getName();
        // Keeps the text after the last dot, so a.b.Foo gives Foo; a name with no dot is kept
        // whole because lastIndexOf returns -1.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    public static String getAopProxySaneName(Object obj) {
        if (obj == null)
            return null;

        return AopProxyUtils.ultimateTargetClass(obj).getName();
    }

}
