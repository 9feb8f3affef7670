/*
 * At startup, turns each method carrying @ListenEvent into a listener and registers it with
 * EventDispatcher under the annotation's event class. The annotation factory must be injected
 * through setAnnotationFactory before initialize runs. Each AnnotationReflectListener holds only a
 * bean name, a method name and an event class until its first event. At that point it fetches the
 * bean from AppContext, resolves the method by reflection and caches both. handle then invokes the
 * method and, depending on the mute flag, either rethrows failures or only logs them. In
 * distributed mode a DistributedEventHandler is also subscribed through RedisHandler.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CapabilityLogger;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

/**
 * 使用基于注释ListenEvent的自动侦听事件。
 */
public class ListenEventAnnotationAware extends AbstractSystemInitializer implements AnnotationAware
{
    private final static Log logger = LogFactory.getLog(ListenEventAnnotationAware.class);
    /**
     * Set by setAnnotationFactory; initialize uses it without a null check, so the injection has
     * to happen first.
     */
    private AnnotationFactory annotationFactory;

    @Override
    public void setAnnotationFactory(AnnotationFactory annotationFactory) {
        this.annotationFactory = annotationFactory;
    }
    /**
     * 通过annotation定义的Listener
     * <br>
     * 通过此类将Method映射成Listener，同时采用Method的反射调用。
     * 反射调用的实现为AnnotationReflectListener。
     */
    static class AnnotationReflectListener implements Listener {
        private final String beanName;
        private final String methodName;
        private final Class<? extends Event> event;

        private Method method;
        private Object bean;
        private boolean async = false;
        private boolean isEnabled = true;
        private EventTriggerMode mode;
        private int order;
        // 是否初始化处理过
        private boolean inited = false;

        public AnnotationReflectListener(String beanName,
                String methodName,
                Class<? extends Event> event) throws Exception
        {
            this.beanName = beanName;
            this.methodName = methodName;
            this.event = event;
        }

        // 初始化阶段，不需要的时候不需要反射出来。
        private void init() throws SecurityException, NoSuchMethodException {
            if(inited) {
                return;
            }
            bean = AppContext.getBean(beanName);
            if(bean == null) {
                throw new UnsupportedOperationException("bean not found:"+beanName);
            }

            // A JDK proxy's class carries only interface methods, so the method is looked up on
            // the target class. handle then invokes it on the target object rather than on the
            // proxy, which means the proxy's advice does not run.
            if(AopUtils.isJdkDynamicProxy(bean)) {
                // JDK动态代理时，从目标类上获取方法
                Method m = AopUtils.getTargetClass(bean).getMethod(methodName, event);

                this.method = m;
            } else {
                Method m = bean.getClass().getMethod(methodName, event);
                this.method = m;
            }
            inited = true;
        }

        /**
         * 模拟监听实现，不抛出异常。
         */
        public void handle(Event event) {
            try {
                handle(event, true);
            } catch (Throwable e) {
                logger.error("事件监听" + e.getLocalizedMessage(), e);
            }
        }

        /**
         * 处理事件的实现
         */
        public void handle(Event event, boolean mute) throws Throwable {
            if(logger.isDebugEnabled()) {
                logger.debug("执行监听：" + beanName + "." + methodName);
            }
            long start = System.currentTimeMillis();

            try {
                init();
            } catch (Exception e1) {
                logger.error(e1.getMessage(), e1);
                // mute时不抛出异常
                if(!mute) {
                    throw e1;
                }
                // 发现了异常
                dumpEvent(event);
                return;
            }
            try {
                if(AopUtils.isJdkDynamicProxy(bean)) {
                    method.invoke(((Advised)bean).getTargetSource().getTarget(), event);
                } else {
                    method.invoke(bean, event);
                }
            }
            catch (InvocationTargetException e) {
                logger.error(e.getMessage(), e);

                Throwable targetException = e.getTargetException();
                logger.error(targetException.getMessage(), targetException);

                // mute时不抛出异常
                if(!mute) {
                    throw targetException;
                } else {
                    dumpEvent(event);
                }
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);

                // mute时不抛出异常
                if(!mute) {
                    throw e;
                } else {
                    dumpEvent(event);
                }
            }

            // Writes a comma-separated line: a leading comma, the event's simple name,
            // bean.method, run time in ms, then wait time as start minus the event's timestamp.
            // For example, timestamp 1000, start 1200 and finish 1250 give ",E,b.m,50,200".
            if(CapabilityLogger.getInstance().isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append(",");
                sb.append(event.getClass().getSimpleName());
                sb.append(",");
                sb.append(beanName);
                sb.append(".");
                sb.append(methodName);
                sb.append(",");
                // 执行时间
                sb.append(System.currentTimeMillis()-start);
                sb.append(",");
                // 等待时间
                sb.append(start-event.getTimestamp());
                CapabilityLogger.getInstance().debug(sb.toString());
            }
        }
        /**
         * Logs bean.method:event class name, shortened by Strings.getLimitLengthString with limit
         * 100; any error here is dropped so that the error path itself cannot throw.
         */
        private void dumpEvent(Event event) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(beanName);
                sb.append(".");
                sb.append(methodName);
                sb.append(":");
                sb.append(event.getClass().getCanonicalName());
                logger.error(Strings.getLimitLengthString(sb.toString(), 100, ""));
            } catch(Throwable e) {}
        }
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("AnnotationReflectListener:");
            s.append(beanName).append(".").append(methodName);
            s.append(",").append("async=").append(this.async());
            s.append(",").append("isEnabled=").append(this.isEnabled());
            return s.toString();
        }
        public boolean async() {
            return this.async;
        }

        public boolean async(boolean async) {
            this.async = async;
            return this.async();
        }

        public EventTriggerMode getMode() {
            return this.mode;
        }

        public void setMode(EventTriggerMode mode){
            this.mode = mode;
        }

        public boolean enabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this.isEnabled;
        }

        public boolean isEnabled() {
            return this.isEnabled;
        }
        public int getOrder() {
            return order;
        }
        public void setOrder(int order) {
            this.order = order;
        }
    }

    /**
     * Each listener takes async, mode and order from its annotation before it is registered. A
     * failure for one annotation is logged and the loop goes on with the rest. Entries whose
     * annotation is not a ListenEvent are skipped.
     */
    public void initialize() {
        //查找 @ListenEvent注解
        Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(ListenEvent.class);
        if(methodAnnotation != null) {
            for(MethodAnnotation annotation : methodAnnotation) {
                if(annotation.getAnnotation() instanceof ListenEvent) {
                    try {
                        ListenEvent listenEvent = (ListenEvent) annotation.getAnnotation();
                        Class<? extends Event> event = listenEvent.event();

                        AnnotationReflectListener listener = new AnnotationReflectListener(annotation.getBeanName(), annotation.getMethodName(), event);
                        listener.async(listenEvent.async());
                        listener.setMode(listenEvent.mode());
                        listener.setOrder(listenEvent.order());
                        EventDispatcher.register(event, listener);
                    } catch (Exception e) {
                        logger.error(e.getMessage(),e);
                    }
                }
            }
            //如果开启分布式的情况下,将DistributedEventHandler注册到总线
            if(SystemEnvironment.isDistributedMode()){
                DistributedEventHandler deHandler = new DistributedEventHandler();
                RedisHandler.subRentedexEvent(deHandler);
            }
        }
    }

    public int getSortOrder()
    {
        return -9;
    }
}
