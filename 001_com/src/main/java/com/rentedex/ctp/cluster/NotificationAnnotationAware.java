/*
 * Registers a reflective notification listener for every bean method annotated with
 * HandleNotification, as one of the system initializers. initialize() does nothing when the
 * cluster notification manager is disabled. Otherwise it asks the annotation factory for the
 * annotated methods and builds one AnnotationReflectListener per method, bound to the annotation's
 * notification type. Each listener resolves its bean and method once and then calls the method
 * with the notification payload. After registration the static finished flag is set and
 * notifications queued in PendingNotificationQueue are handled.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.notification.PendingNotificationQueue;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.lang.reflect.Method;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 注册通知消息注解的监听类。
 *
 */
public class NotificationAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {
    private static final Log logger = LogFactory.getLog(NotificationAnnotationAware.class);
    private AnnotationFactory annotationFactory;
    /**
     * Static, so the value is shared by every instance; it becomes true only after initialize()
     * finishes registering, and is read through isRegisterFinished().
     */
    private static boolean registerFinished = false;

    @Override
    public void setAnnotationFactory(AnnotationFactory annotationFactory) {this.annotationFactory = annotationFactory;}

    /**
     * Binds one bean method to one notification type; the bean and method are resolved at
     * construction, so a failing lookup prevents registration instead of failing on each
     * notification.
     */
    class AnnotationReflectListener implements NotificationListener {
        private final NotificationType type;

        private final String beanName;
        private final String methodName;

        private final Method method;
        private final Object bean;

        public AnnotationReflectListener(String beanName, String methodName, NotificationType type) throws Exception {
            this.type = type;
            this.beanName = beanName;

            this.methodName = methodName;

            bean = AppContext.getBean(beanName);
            if (bean == null) {
                throw new UnsupportedOperationException("bean not found:" + beanName);
            }
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is declared exactly as Object; otherwise NoSuchMethodException is thrown.
            method = bean.getClass().getMethod(methodName, new Class[] { Object.class });
        }

        @Override
        public NotificationType getType() {return this.type;}

        @Override
        public void handle(Object o) {
            try {
                // Any failure, including an exception thrown by the handler itself wrapped in
                // InvocationTargetException, is logged and not passed back to the caller.
                method.invoke(bean, new Object[] { o });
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
                // The bean is looked up again by name; if it is not found the class name part is
                // left empty.
                Object currentBean = AppContext.getBean(beanName);
                if (currentBean != null) {
                    simpleName = currentBean.getClass().getSimpleName();
                }
            }
            s.append(simpleName).append(".").append(this.methodName);
            return s.toString();
        }

    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void initialize() {
        NotificationFactory manager = NotificationManager.getInstance();
        if (!manager.isEnabled()) {
            logger.debug("集群未启用，忽略。");
            return;
        }

        Set<MethodAnnotation> methodAnnotation = this.annotationFactory.getAnnotationOfMethod(HandleNotification.class);
        if (methodAnnotation != null) {
            for (MethodAnnotation annotation : methodAnnotation) {
                if (annotation.getAnnotation() instanceof HandleNotification) {
                    try {
                        manager.register(new AnnotationReflectListener(annotation.getBeanName(), annotation.getMethodName(),
                                ((HandleNotification) annotation.getAnnotation()).type()));
                    } catch (Exception e) {
                        logger.error(e.getLocalizedMessage(), e);
                    }
                }
            }
        }

        // The flag is set before the pending queue is handled.
        registerFinished = true;

        // 处理监听注册完成前挂起的通知消息
        PendingNotificationQueue.getInstance().handle();
    }

    @Override
    public void destroy() {}

    @Override
    public int getSortOrder() {
        return -8;
    }

    public static boolean isRegisterFinished() {return registerFinished;}

}
