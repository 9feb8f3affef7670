/*
 * Scans every Spring bean at startup and caches, per annotation type, which bean classes and
 * public methods carry configured annotations. The type setters load annotation classes by name,
 * and init (reached through initialize) walks the bean definitions, resolves each bean's class
 * past AOP proxies, and fills two maps that the getters expose read-only. The setters must run
 * before init, because init returns at once when both type sets are empty.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AnnotationHandler extends AbstractSystemInitializer implements BeanFactoryAware, ApplicationContextAware, AnnotationFactory, PublicResourceInitializer {
	/**
	 * Class annotations whose type name starts with this package prefix are cached even when they
	 * are not listed in classAnnotationTypes.
	 */
	private static final String COM_RENTEDEX_CTP_UTIL_ANNOTATION = "com.rentedex.ctp.util.annotation";

	private static final Log log = CtpLogFactory.getLog(AnnotationHandler.class);

	/**
	 * Held as a registry because init reads raw bean definitions through it; setBeanFactory casts,
	 * so the factory Spring passes must implement BeanDefinitionRegistry.
	 */
	private BeanDefinitionRegistry beanFactory;

	private ApplicationContext applicationContext;

	/**
	 * 将要扫描的类标注的注解
	 */
	private Set<Class<? extends Annotation>> classAnnotationTypes = new HashSet<Class<? extends Annotation>>();

	/**
	 * 将要扫描的方法标注的注解
	 */
	private Set<Class<? extends Annotation>> methodAnnotationTypes = new HashSet<Class<? extends Annotation>>();
	
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = (BeanDefinitionRegistry) beanFactory;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@SuppressWarnings("unchecked")
	public void setClassAnnotationTypes(String[] classAnnotationTypes) {
		// Each name is loaded with Class.forName; a name that fails to load is logged and dropped,
		// so the scan ignores it. Repeated calls add to the set rather than replace it.
		for (String annotation : classAnnotationTypes) {
			try {
				Class<? extends Annotation> c = (Class<? extends Annotation>) Class.forName(annotation);
				this.classAnnotationTypes.add(c);
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void setMethodAnnotationTypes(String[] methodAnnotationTypes) {
		for (String annotation : methodAnnotationTypes) {
			try {
				Class<? extends Annotation> c = (Class<? extends Annotation>) Class.forName(annotation);
				this.methodAnnotationTypes.add(c);
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}

	/**
	 * 类注解缓存
	 */
	private Map<Class<? extends Annotation>, Set<ClassAnnotation>> classAnnotations = new HashMap<Class<? extends Annotation>, Set<ClassAnnotation>>();

	/**
	 * 方法注解缓存
	 */
	private Map<Class<? extends Annotation>, Set<MethodAnnotation>> methodAnnotations = new HashMap<Class<? extends Annotation>, Set<MethodAnnotation>>();

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		// With no configured types nothing is scanned, so even prefix-matched annotations are not
		// collected and the per-type getters return null.
		if (classAnnotationTypes.isEmpty() && methodAnnotationTypes.isEmpty()) {
			 return;
		}
		
		if (log.isDebugEnabled() || SystemEnvironment.isDev()) log.debug("开始扫描Annotation");
		
		String[] beanDefinitionNames = applicationContext.getBeanDefinitionNames();
		if (beanDefinitionNames != null && beanDefinitionNames.length > 0) {
			for (String beanName : beanDefinitionNames) {
				AbstractBeanDefinition beanDefinition = (AbstractBeanDefinition) beanFactory.getBeanDefinition(beanName);
				// Abstract definitions have no instance to inspect, and beans of Dubbo's
				// ReferenceBean class are left out, so getBean is never called for either.
				if (beanDefinition.isAbstract() || "org.apache.dubbo.config.spring.ReferenceBean".equals(beanDefinition.getBeanClassName())) {
					continue;
				}
					
		        Class<?> clazz = null;
		        try{
		        	// getBean creates the bean if needed; ultimateTargetClass unwraps AOP proxies
		        	// so annotations on the real class are seen. An IllegalArgumentException skips
		        	// the whole bean.
		        	clazz = AopProxyUtils.ultimateTargetClass(applicationContext.getBean(beanName));
		        }catch (IllegalArgumentException e) {
		        	log.error("***** No spring bean found:" + beanName + ",make sure the class of bean exsit!", e);
		        	continue;
		        }
		        
		        //检测注解在Class上
				Annotation[] annotationsClass = AnnotationUtils.getAnnotations(clazz);
				// Class-level annotations are recorded before methods, so they stay cached even if
				// the method lookup below fails.
				this.handleClassAnnotation(beanName, clazz, annotationsClass);

				Method[] methods = null;
				try {
					// getMethods lists public methods including inherited ones; a
					// NoClassDefFoundError from a signature naming a missing class leaves methods
					// null and skips only the method scan.
					methods = clazz.getMethods();
				} catch (NoClassDefFoundError e) {
					log.warn("***** No class found:" + e.getMessage());
				}
				if (methods != null) {
					// 检测注解在Method上
					for (Method method : methods) {
						// Methods with these names, from Object and from proxy configuration, are
						// never checked.
						if(Strings.in(method.getName(), new String[]{"wait","toString","getClass","clone","hashCode","equals","indexOf"
								,"newInstance","getTargetClass","getTargetSource","addAdvisor","setTargetSource","isProxyTargetClass",
								"setExposeProxy","isExposeProxy"})) {
							continue;
						}
						
						for (Class<? extends Annotation> annotationType : methodAnnotationTypes) {
							
							Annotation annotation = method.getAnnotation(annotationType);
							// A direct lookup is tried first; Spring's findAnnotation then also
							// searches superclass and interface declarations of the method.
							annotation = annotation == null ? org.springframework.core.annotation.AnnotationUtils.findAnnotation(method, annotationType) : annotation;
							
							if (annotation != null) {
								// The set for an annotation type is created on first match, so a
								// type that never matches has no key.
								Set<MethodAnnotation> c = methodAnnotations.get(annotationType);
								if (c == null) {
									c = new HashSet<MethodAnnotation>();
									methodAnnotations.put(annotationType, c);
								}
								c.add(new MethodAnnotation(clazz, beanName, method, annotation));
							}
						}
					}
				}

			}
		}
		if (log.isDebugEnabled() || SystemEnvironment.isDev()) log.debug("结束扫描Annotation");
	}

	private void handleClassAnnotation(String beanName, Class<?> clazz, Annotation[] annotationsClass) {
		if (annotationsClass != null && annotationsClass.length > 0) {
			for (Annotation annotation : annotationsClass) {
				Class<? extends Annotation> annotationType = annotation.annotationType();
				// An annotation is kept if its type was configured or belongs to this package by
				// name prefix.
				if (classAnnotationTypes.contains(annotationType) || annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)) {
					Set<ClassAnnotation> s = classAnnotations.get(annotationType);
					if (s == null) {
						s = new HashSet<ClassAnnotation>();
						classAnnotations.put(annotationType, s);
					}
					s.add(new ClassAnnotation(clazz, beanName, annotation));
				}
			}
		}
	}

	@Override
	public Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType) {
		// Returns null, not an empty set, when no bean matched the type; the returned set is a
		// read-only view of the live cache.
		if(classAnnotations.containsKey(annotationType))
			return Collections.unmodifiableSet(classAnnotations.get(annotationType));
		return null;
	}

	@Override
	public Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType) {
		if(methodAnnotations.containsKey(annotationType))
			return Collections.unmodifiableSet(methodAnnotations.get(annotationType));
		return null;
	}

	
	@Override
	public Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass() {
		// Read-only view of the cache; before init, or with no types configured, it is empty.
		return Collections.unmodifiableMap(classAnnotations);
	}

	@Override
	public Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod() {
		return Collections.unmodifiableMap(methodAnnotations);
	}

	
	@Override
	public void initialize() {
		this.init();
	}

	@Override
	public int getSortOrder() {
		return -10;
	}

}
