/*
 * Turns methods carrying HandleNotification into notification listeners at system start-up.
 * initialize asks the injected AnnotationFactory for those methods, wraps each in an
 * AnnotationReflectListener that calls the bean method by reflection, and registers it with the
 * NotificationManager singleton. After the loop it sets the static registerFinished flag and has
 * the PendingNotificationQueue handle its contents.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.notification.PendingNotificationQueue;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.lang.reflect.Method;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationAnnotationAware extends AbstractSystemInitializer implements AnnotationAware, PublicResourceInitializer {
    private static final Log logger = LogFactory.getLog(NotificationAnnotationAware.class);
    /**
     * Set through setAnnotationFactory; initialize dereferences it when notifications are enabled,
     * so it must be set first.
     */
    private AnnotationFactory annotationFactory;

    /**
     * Stays false when the manager is disabled, since initialize returns before setting it.
     */
    private static boolean registerFinished = false;

    @Override
    public void setAnnotationFactory(AnnotationFactory annotationFactory) {
        this.annotationFactory = annotationFactory;
    }

    class AnnotationReflectListener implements NotificationListener {
        private final NotificationType type;
        private final String beanName;
        private final String methodName;
        private final Method method;
        private final Object bean;

        /**
         * Resolves bean and method once: a missing bean throws UnsupportedOperationException, and
         * getMethod finds only a public method of that name taking one Object parameter, throwing
         * otherwise; initialize logs either failure and skips that method.
         */
        public AnnotationReflectListener(String beanName, String methodName, NotificationType type) throws Exception {
            this.type = type;
            this.beanName = beanName;
            this.methodName = methodName;
            this.bean = AppContext.getBean(beanName);
            if (bean == null) {
                throw new UnsupportedOperationException("bean not found:" + beanName);
            }
            method = bean.getClass().getMethod(methodName, Object.class);
        }

        public NotificationType getType() {
            return type;
        }

        /**
         * Exceptions from the call, including ones thrown by the handler, are logged and
         * swallowed, so they never reach the dispatching caller.
         */
        public void handle(Object o) {
            try {
                method.invoke(bean, o);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
            }
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("AnnotationReflectListener:");
            String simpleName = "";
            if (beanName != null) {
                // Looks the bean up again by name instead of using the stored one; an empty name
                // is printed when it is no longer found.
                Object currentBean = AppContext.getBean(beanName);
                if (currentBean != null) {
                    simpleName = currentBean.getClass().getSimpleName();
                }
            }
            s.append(simpleName).append(".").append(methodName);
            return s.toString();
        }
    }

    @Override
    public void initialize() {
        NotificationFactory manager = NotificationManager.getInstance();
        if (!manager.isEnabled()) {
            logger.debug("集群未启用，忽略。");
            return;
        }
        Set<MethodAnnotation> methodAnnotation = this.annotationFactory.getAnnotationOfMethod(HandleNotification.class);
        if (methodAnnotation != null) {
            for (MethodAnnotation ma : methodAnnotation) {
                if (ma.getAnnotation() instanceof HandleNotification) {
                    try {
                        manager.register(new AnnotationReflectListener(ma.getBeanName(), ma.getMethodName(), ((HandleNotification) ma.getAnnotation()).type()));
                    } catch (Exception e) {
                        logger.error(e.getLocalizedMessage(), e);
                    }
                }
            }
        }
        // Set even when some registrations failed, and before the pending queue is handled, so
        // isRegisterFinished already reads true while that queue is processed.
        registerFinished = true;
        PendingNotificationQueue.getInstance().handle();
    }


    public static boolean isRegisterFinished() {
        return registerFinished;
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getSortOrder() {
        return -8;
    }
}
