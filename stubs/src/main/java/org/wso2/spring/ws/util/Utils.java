/*
 * Replacement written for this build of an unavailable outside library (WSO2 WSF/Spring, which is
 * served by no public registry): the class behind a Spring AOP proxy.
 */
package org.wso2.spring.ws.util;

import org.springframework.aop.support.AopUtils;

public final class Utils {
    private Utils() {
    }

    /** The target class of a Spring AOP proxy (JDK or CGLIB), or the object's own class. */
    public static Class<?> getTargetClassFromJdkDynamicAopProxy(Object bean) {
        return AopUtils.getTargetClass(bean);
    }
}
