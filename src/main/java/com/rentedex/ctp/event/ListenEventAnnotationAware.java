/*
 * Turns every method carrying ListenEvent, as reported by the annotation factory, into a
 * reflective listener and registers it with EventDispatcher under the annotated event class. Each
 * listener takes its async, mode and order settings from the annotation. The wrapped listener
 * looks up its Spring bean and Method only on first handle. It invokes the method on the proxy
 * target when the bean is a JDK proxy, fires callbacks after success, and reports failures to the
 * event monitor. Each thread's current event and start and end times sit in ThreadLocals, so
 * toString describes the run on the calling thread and clear discards them.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.log.CapabilityLogger;
import com.rentedex.ctp.event.monitor.EventMonitorItemEnum;
import com.rentedex.ctp.event.monitor.EventMonitorItemUtils;
import com.rentedex.ctp.event.retry.EventCallbackExecutor;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.util.annotation.MethodAnnotation;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

public class ListenEventAnnotationAware extends AbstractSystemInitializer implements AnnotationAware, PublicResourceInitializer {
    private static final Log logger = LogFactory.getLog(ListenEventAnnotationAware.class);
    private AnnotationFactory annotationFactory;

	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	static class AnnotationReflectListener implements Listener {
		private final String	beanName;
		private final String	methodName;
		/**
		 * The event class is both the registration key and the single parameter type used to look
		 * up the method by reflection.
		 */
		private final Class<? extends Event>	event;

		private Method	method;
		private Object	bean;

		private boolean	async		= false;
		private boolean isEnabled = true;
		private EventTriggerMode mode;
		private int order;

		private Long uuid;

		/**
		 * ThreadLocals because one listener instance can be handling events on several threads at
		 * once; each thread sees only its own run.
		 */
		private ThreadLocal<Long> startExecuteTime = new ThreadLocal<Long>();
        private ThreadLocal<Long> endExecuteTime   = new ThreadLocal<Long>();
        private ThreadLocal<Event> eventTask  = new ThreadLocal<Event>();

        /**
         * SimpleDateFormat keeps mutable state, so formatTime synchronizes every use of this
         * shared instance.
         */
        private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        private static String formatTime(long time) {
            synchronized (sdf) {
                return sdf.format(new Date(time));
            }
        }

		private boolean inited = false;

		public AnnotationReflectListener(String beanName, String methodName, Class<? extends Event> event) throws Exception {
			this.beanName = beanName;
			this.methodName = methodName;
			this.event = event;
			// This uuid keys the listener in the monitor's waitSyncExecuteListener and
			// executeListener maps.
			this.uuid = UUIDLong.longUUID();
		}

		/**
		 * Resolves the bean and method once, after which inited short-circuits. For a JDK dynamic
		 * proxy the method is looked up on the target class. getMethod needs a public method whose
		 * declared parameter is exactly the event class, otherwise NoSuchMethodException.
		 */
		private void init() throws SecurityException, NoSuchMethodException {
			if (inited) {
				return;
			}
			bean = AppContext.getBean(beanName);
			if (bean == null)
				throw new UnsupportedOperationException("bean not found:" + beanName);
			if (AopUtils.isJdkDynamicProxy(bean)) {
				Method m = AopUtils.getTargetClass(bean).getMethod(methodName, event);
				method = m;
			} else {
				method = bean.getClass().getMethod(methodName, event);
			}
			inited = true;
		}

        @Override
        public void clear() {
            this.startExecuteTime.remove();
            this.endExecuteTime.remove();
            this.eventTask.remove();
        }

		/**
		 * Muted call: failures are logged inside and never rethrown; this catch logs anything that
		 * still escapes.
		 */
		@Override
		public void handle(Event event) {
			try {
				handle(event, true);
			} catch (Throwable e) {
				logger.error("事件监听" + e.getLocalizedMessage(), e);
			}
		}

		/**
		 * Moves this listener from the waiting to the executing monitor map and decrements the
		 * event's counter once per call. When mute is false, the init failure or the listener
		 * method's own exception, unwrapped from InvocationTargetException, propagates to the
		 * caller instead of being dumped.
		 */
		public void handle(Event event, boolean mute) throws Throwable {
		    EventMonitorItemUtils.waitSyncExecuteListener.invalidate(this.uuid);
			EventMonitorItemUtils.executeListener.put(this.uuid, Optional.of(this));

		    event.getCount().decrementAndGet();
		    event.setStartExecuteTime(new Date().getTime());

            eventTask.set(event);
            startExecuteTime.set(new Date().getTime());

			if (logger.isDebugEnabled()) {
				logger.debug("执行监听：" + beanName + "." + methodName);
			}
			long start = System.currentTimeMillis();
			final Date startTime = new Date();
			try {
				init();
			} catch (Exception e1) {
                event.setEndExecuteTime(new Date().getTime());
                endExecuteTime.set(new Date().getTime());
				EventMonitorItemUtils.eventCommon(event, EventMonitorItemEnum.executeError, this, startTime);
				logger.error(e1.getMessage(), e1);
				dumpEvent(event);
                if (event.getCount().get() == 0) event.clear();
				if (!mute)
					throw e1;
				return;
			}
			try {
				if (AopUtils.isJdkDynamicProxy(bean)) {
					// The method was looked up on the target class, so it is invoked on the target
					// object from the Advised target source rather than on the proxy.
					method.invoke(((Advised) bean).getTargetSource().getTarget(), event);
				} else {
					method.invoke(bean, event);
				}
				// Callbacks run only after the method returned normally; any failure skips to the
				// catch blocks.
				EventCallbackExecutor.fireCallback(event, 0, true);
                event.setEndExecuteTime(new Date().getTime());
                endExecuteTime.set(new Date().getTime());
			} catch (InvocationTargetException e) {
                event.setEndExecuteTime(new Date().getTime());
                endExecuteTime.set(new Date().getTime());
				EventMonitorItemUtils.eventCommon(event, EventMonitorItemEnum.executeError, this, startTime);
				logger.error("event execute fail!", e);
				Throwable targetException = e.getTargetException();
				logger.error(targetException.getMessage(), targetException);
				if (!mute)
					throw targetException;
				dumpEvent(event);
			} catch (Throwable e) {
                event.setEndExecuteTime(new Date().getTime());
                endExecuteTime.set(new Date().getTime());
				EventMonitorItemUtils.eventCommon(event, EventMonitorItemEnum.executeError, this, startTime);
				logger.error("event execute fail!", e);
				if (!mute)
					throw e;
				dumpEvent(event);
			}
			// Logs ",SimpleName,bean.method,elapsed,delay". E.g. with timestamp 1000, start 1250
			// and end 1400 it logs elapsed 150 and delay 250.
			if(CapabilityLogger.getInstance().isDebugEnabled()){
				StringBuilder sb = new StringBuilder();
				sb.append(",");
				sb.append(event.simpleName());
				sb.append(",");
				sb.append(beanName);
				sb.append(".");
				sb.append(methodName);
				sb.append(",");
				sb.append(System.currentTimeMillis() - start);
				sb.append(",");//事件到代码耗时
				sb.append(start - event.getTimestamp());
				CapabilityLogger.getInstance().debug(sb.toString());
			}
		}

		/**
		 * Logs bean, method and event class cut to at most 100 characters. Any error while doing
		 * so is swallowed so it cannot replace the failure being reported.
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
	        } catch (Throwable e) {

	        }
		}
		
		/**
		 * Builds JSON for the calling thread's run. waitExecuteTime and executeUseTime are first
		 * measured to now and then overwritten once start or end is known. E.g. commit 100, start
		 * 150, now 400, not finished gives wait 50 and use 250.
		 */
		@Override
		public String toString() {
			Map<String, Object> infos = new HashMap<String, Object>();
			infos.put("uuid", uuid);
            Event eventTask = this.eventTask.get(); //当前执行的事件
            if (eventTask != null) {
                infos.put("eventUuid", eventTask.getUuid());  //当前执行的事件的 Id
            }
            //基本情况
			infos.put("eventName", event.getSimpleName());
			infos.put("beanName", beanName);
			infos.put("methodName", methodName);
			infos.put("async", async);
			infos.put("isEnabled", isEnabled);
			infos.put("inited", inited);
			infos.put("order", order);

            Long startExecuteTime = this.startExecuteTime.get();
            Long endExecuteTime = this.endExecuteTime.get();

            if (eventTask != null) {
                infos.put("waitExecuteTime", new Date().getTime() - eventTask.getTxCommitTime()); //未开始执行的时长  毫秒
            }
            if (startExecuteTime != null) {
                infos.put("startExecuteTime", formatTime(startExecuteTime));
                infos.put("executeUseTime", new Date().getTime() - startExecuteTime);
                if (eventTask != null) {
                    infos.put("waitExecuteTime", startExecuteTime - eventTask.getTxCommitTime()); //开始执行前等待的时长   毫秒
                }
                if (endExecuteTime != null) {
                    infos.put("endExecuteTime", formatTime(endExecuteTime));
                    infos.put("executeUseTime", endExecuteTime - startExecuteTime); //已经执行完毕的时长 毫秒
                }
            }
            return JSONUtil.toJSONString(infos);
		}

		@Override
		public boolean async() {
			return async;
		}

		@Override
		public boolean async(boolean async) {
		    this.async = async;
		    return async();
		}

		/**
		 * 得到事件执行模式
		 * @return
		 */
	    public EventTriggerMode getMode() {
            return mode;
        }
	    /**
	     * 设置事件执行模式
	     * @param mode
	     */
        public void setMode(EventTriggerMode mode) {
            this.mode = mode;
        }
        @Override
	    public boolean enabled(boolean isEnabled) {
	        this.isEnabled = isEnabled;
            return this.isEnabled;
	    }

		@Override
		public boolean isEnabled() {
			return isEnabled;
		}

		/**
		 * @return the order
		 */
		public int getOrder() {
			return order;
		}

		/**
		 * @param order the order to set
		 */
		public void setOrder(int order) {
			this.order = order;
		}

        @Override
        public Long getUuid() {
            return uuid;
        }
	}

	/**
	 * Does nothing when the factory returns null. Non-ListenEvent annotations are skipped. Once
	 * asynchronous plugin loading has begun, beans not marked for async loading are skipped. A
	 * failing entry is logged and the loop goes on, and a missing bean only shows on first handle.
	 */
	public void initialize() {
	    Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(ListenEvent.class);
	    if (methodAnnotation == null)
	        return;

	    for (MethodAnnotation annotation : methodAnnotation) {
	        if (annotation.getAnnotation() instanceof ListenEvent) {
	            try {
	                ListenEvent listenEvent = (ListenEvent) annotation.getAnnotation();
	                Class<? extends Event> event = listenEvent.event();
	                String beanName = annotation.getBeanName();
					if (AppContext.isAsynLoadPlugins() && AppContext.isBeginAsynLoadPluins() && !AppContext.isAsynLoadBean(beanName)) {
						continue;
					}
	                AnnotationReflectListener listener = new AnnotationReflectListener(beanName, annotation.getMethodName(), event);
	                listener.async(listenEvent.async());
	                listener.setMode(listenEvent.mode());
	                listener.setOrder(listenEvent.order());
	                EventDispatcher.register(event, listener);
	            } catch (Exception e) {
	                logger.error(e.getMessage(), e);
	            }
	        }
	    }

	}

	@Override
	public int getSortOrder() {
		return -9;
	}

}
