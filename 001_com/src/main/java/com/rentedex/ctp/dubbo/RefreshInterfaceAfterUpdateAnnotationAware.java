/*
 * Calls each bean method marked with RefreshInterfacesAfterUpdate whenever the BeansOfType result
 * of the interface named in that annotation changes. In initialize it finds the marked methods
 * through the AnnotationFactory, looks up each owning bean by name, and groups method-and-bean
 * pairs by interface in allListens. One shared BeansOfTypeListener is registered with AppContext
 * per interface, the first time that interface is seen. setAnnotationFactory must run before
 * initialize, and nothing is registered outside distributed mode.
 */
package com.rentedex.ctp.dubbo;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 在刷新接口之后，有一些Bean需要根据新的接口结构进行某些操作
 * RefreshInterfaceAfterUpdateAnnotationAware将负责通知接口刷新
 *
 * 如何实现：
 *  1．自定义注解：RefreshInterfacesAfterUpdate
 *  2．在需要刷新时的Bean方法上标注
 *  3．扫描注解，注册到AppContext.addBeansOfTypeListener(Class type, BeansOfTypeListener listener)
 *  4．接口的 BeansOfType 变化时调用该Bean的这个方法。
 */

public class RefreshInterfaceAfterUpdateAnnotationAware extends
		AbstractSystemInitializer implements AnnotationAware {

	private static final Log logger = LogFactory.getLog(RefreshInterfaceAfterUpdateAnnotationAware.class);

	private AnnotationFactory annotationFactory;

	/**
	 * Key is the interface from the annotation's inface value; value maps each marked Method to
	 * the bean it is called on. Because the inner key is the Method, a second bean with the same
	 * method replaces the first bean's entry.
	 */
	private Map<Class, Map<Method, Object>> allListens = new ConcurrentHashMap<Class, Map<Method, Object>>();

	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	@Override
	public void initialize() {
		// 非分布式模式下不注册刷新监听
		if (!SystemEnvironment.isDistributedMode()) {
			return;
		}

		// 接口 Bean 变化时执行已注册的刷新方法
		final BeansOfTypeListener beansOfTypeListener = new BeansOfTypeListener() {
			@Override
			public void onChange(Class clazz) {
				// Interfaces with no registered methods give null here and are ignored.
				Map<Method, Object> listens = allListens.get(clazz);
				if (listens != null) {
					for (Map.Entry<Method, Object> entry : listens.entrySet()) {
						try {
							// The method is invoked with no arguments, so a marked method that
							// takes parameters fails here. Each failure is logged, and the
							// remaining methods still run.
							entry.getKey().invoke(entry.getValue());
						} catch (Exception e) {
							logger.error("执行beansOfByte刷新发生错误", e);
						}
					}
				}
			}
		};


		Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(RefreshInterfacesAfterUpdate.class);
		if (methodAnnotation != null) {
			//访问所有的被Annotation标注的Method
			for (MethodAnnotation annotation : methodAnnotation){
				// 为标注了 @RefreshInterfacesAfterUpdate 的方法注册监听
				if(annotation.getAnnotation() instanceof RefreshInterfacesAfterUpdate){
					try {
						RefreshInterfacesAfterUpdate anno = (RefreshInterfacesAfterUpdate)annotation.getAnnotation();//固定为：RefreshInterfacesAfterUpdate
						String beanName = annotation.getBeanName();
						Object target = AppContext.getBean(beanName);
						if(target!=null) {
							// The inner map is created and the shared listener is registered only
							// on the first method found for an interface, so AppContext gets one
							// listener per interface and not one per method.
							Map<Method, Object> interfaceListens = allListens.get(anno.inface());
							if (interfaceListens == null) {
								interfaceListens = new ConcurrentHashMap<Method, Object>();
								allListens.put(anno.inface(), interfaceListens);
								AppContext.addBeansOfTypeListener(anno.inface(), beansOfTypeListener);
							}
							interfaceListens.put(annotation.getMethod(), target);
						}else{
							logger.warn("Spring容器中没有获取到bean[\"" + beanName + "\"], RefreshInterfacesAfterUpdate注解解析忽略！");
						}
					}catch(Exception e){
						// A failure on one annotation is logged and scanning goes on with the next
						// one.
						logger.error(e.getMessage(), e);
					}
				}
			}
		}

	}

}
