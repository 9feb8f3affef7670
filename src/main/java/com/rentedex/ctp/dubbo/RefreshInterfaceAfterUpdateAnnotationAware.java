/*
 * Collects methods annotated with RefreshInterfacesAfterUpdate and reruns them when beans of an
 * interface change, but only in distributed mode or when plugins load asynchronously. In
 * synchronous mode, initialize groups the methods by the annotation's interface in allListens and
 * registers one shared listener per interface with AppContext, whose onChange invokes that
 * interface's methods. In asynchronous mode, the methods go into a static cache instead.
 * refreshBeansOfTypeCache later invokes them and then notifies every listener added through
 * addAsynRefreshBeansOfTypeListener.
 */
package com.rentedex.ctp.dubbo;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 升级后刷新指定的接口变量
 */
public class RefreshInterfaceAfterUpdateAnnotationAware extends AbstractSystemInitializer implements AnnotationAware, PublicResourceInitializer {

	private static final Log logger = LogFactory.getLog(RefreshInterfaceAfterUpdateAnnotationAware.class);

	private AnnotationFactory					annotationFactory;
	
	private Map<Class, Map<Method, Object>> allListens = new ConcurrentHashMap<Class, Map<Method, Object>>();
	
	/**
	 * It is static so that refreshBeansOfTypeCache can reach it; because it is keyed by method, a
	 * method seen twice keeps only its last target bean.
	 */
	private static Map<Method, Object> asynRefreshBeansOfTypeCache = new ConcurrentHashMap<Method, Object>();
	
	/**
	 * Listener sets are CopyOnWriteArraySet, so an equal listener added twice is stored once, and
	 * iteration tolerates adds made at the same time.
	 */
	private final static Map<Class, Set<BeansOfTypeListener>> beanOfTypeListenerMap = new ConcurrentHashMap<Class, Set<BeansOfTypeListener>>(); 
	
	/**
	 * synchronized makes the get-then-put and the set add atomic between concurrent callers.
	 */
	public static synchronized void addAsynRefreshBeansOfTypeListener(Class type, BeansOfTypeListener listener) {
		Set<BeansOfTypeListener> listeners = beanOfTypeListenerMap.get(type);
		if (listeners == null) {
			listeners = new CopyOnWriteArraySet<BeansOfTypeListener>();
			beanOfTypeListenerMap.put(type, listeners);
		}
		listeners.add(listener);
	}

	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	/**
	 * 执行
	 */
	@Override
	public void initialize() {
		if (!(SystemEnvironment.isDistributedMode() || AppContext.isAsynLoadPlugins()))
			return;
		
		BeansOfTypeListener beansOfTypeListener = new BeansOfTypeListener(){
			@Override
			public void onChange(Class clazz) {
				Map<Method, Object> listens = allListens.get(clazz);
				if (listens != null ) {
					for (Map.Entry<Method, Object> entry : listens.entrySet()) {
						
						try {
							// Methods are invoked with no arguments; a method taking parameters
							// throws, and because the error is only logged, the remaining methods
							// still run.
							entry.getKey().invoke(entry.getValue());
						}catch (Exception e) {
							logger.error("执行beansOfType刷新发生错误", e);
						}
					}
				}
			}
		};
		
		// 获取注解在方法上的所有信息
		Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(RefreshInterfacesAfterUpdate.class);
		
		if (methodAnnotation == null) {return;}

		for (MethodAnnotation annotation : methodAnnotation) {
			if (annotation.getAnnotation() instanceof RefreshInterfacesAfterUpdate) {
				try {
					RefreshInterfacesAfterUpdate anno = (RefreshInterfacesAfterUpdate) annotation.getAnnotation();
					Object target = AppContext.getBean(annotation.getBeanName());

					if (target != null) {
						if (!AppContext.isAsynLoadPlugins()) {
							Map<Method, Object> interfaceListens = allListens.get(anno.inface());
							
							// The listener is registered with AppContext only when an interface is
							// first seen, so later methods for the same interface join the
							// existing map without adding another listener.
							if (interfaceListens == null){
								interfaceListens = new ConcurrentHashMap<Method, Object>();
								allListens.put(anno.inface(), interfaceListens);
								
								AppContext.addBeansOfTypeListener(anno.inface(), beansOfTypeListener);
							}
							interfaceListens.put(annotation.getMethod(), target);
						} else {
							asynRefreshBeansOfTypeCache.put(annotation.getMethod(), target);
						}

					} else {
						// A missing bean skips only this annotation; the loop goes on with the
						// rest.
						logger.warn("Spring容器中没有获取到bean[\"" + annotation.getBeanName() + "\"], RefreshInterfacesAfterUpdate注解解析忽略！");
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}

			}
		}
	}
	
	public static void refreshBeansOfTypeCache() {
		for (Map.Entry<Method, Object> entry : asynRefreshBeansOfTypeCache.entrySet()) {
			try {
				entry.getKey().invoke(entry.getValue());
			}catch (Exception e) {
				logger.error("refresh beansOfType 发生错误", e);
			}
		}
		// 遍历所有的监听
		for (Map.Entry<Class, Set<BeansOfTypeListener>> listeners :beanOfTypeListenerMap.entrySet()) {
			// Listeners run only after every cached method has been invoked, and each receives the
			// interface it was registered under.
			for (BeansOfTypeListener listener : listeners.getValue()) {
				listener.onChange(listeners.getKey());
			}
		}
	}
}
