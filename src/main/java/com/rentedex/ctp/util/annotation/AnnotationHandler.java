/*
 * Scans each non-abstract Spring bean at startup and indexes, by annotation type, the annotations
 * on its class, declared fields, public methods and method parameters. setAnnotationTypes supplies
 * the types to look for, and Spring injects the bean factory and application context before
 * initialize calls init. The results live in four maps that readers fetch through the
 * AnnotationFactory methods; the per-type lookups return null until a scan has finished and set
 * inited. Fields and methods are matched only against configured types, class annotations also
 * match any type in this package, and parameter annotations match only by that package prefix.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

public class AnnotationHandler extends AbstractSystemInitializer implements BeanFactoryAware, ApplicationContextAware, AnnotationFactory {
	/**
	 * Name prefix of this package's annotation types. Class annotations under it are recorded even
	 * when not configured, and parameter annotations are recorded only when their type name starts
	 * with it.
	 */
	private static final String COM_RENTEDEX_CTP_UTIL_ANNOTATION = "com.rentedex.ctp.util.annotation";
	private static final Log log = CtpLogFactory.getLog(AnnotationHandler.class);

	/**
	 * Set true only at the end of a full init. The per-type getters return null while it is false,
	 * including when init returned early because no types were configured.
	 */
	private boolean inited = false;

	/**
	 * Held as a registry so bean definitions can be read by name; setBeanFactory throws
	 * ClassCastException if Spring supplies a factory that is not one.
	 */
	private BeanDefinitionRegistry beanFactory;

	private ApplicationContext applicationContext;

	/**
	 * Configured annotation types to index; if this is empty, init does nothing.
	 */
	private Set<Class<? extends Annotation>> annotationTypes = new HashSet<Class<? extends Annotation>>();

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = (BeanDefinitionRegistry) beanFactory;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Loads each name with Class.forName; a name that fails to load is logged and skipped, so the
	 * rest of the array still registers. A second call adds to the set rather than replacing it.
	 */
	public void setAnnotationTypes(String[] annotationTypes) {
		for(String annotation:annotationTypes){
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Annotation> c = (Class<? extends Annotation>) Class.forName(annotation);
				this.annotationTypes.add(c);
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}

	/**
	 * Each map goes from annotation type to the records found for it; a type gets an entry only
	 * once at least one record is added.
	 */
	private Map<Class<? extends Annotation>, Set<ClassAnnotation>> classAnnotations = new HashMap<Class<? extends Annotation>, Set<ClassAnnotation>>();

	private Map<Class<? extends Annotation>, Set<MethodAnnotation>> methodAnnotations = new HashMap<Class<? extends Annotation>, Set<MethodAnnotation>>();

	private Map<Class<? extends Annotation>, Set<ParameterAnnotation>> parameterAnnotations = new HashMap<Class<? extends Annotation>, Set<ParameterAnnotation>>();
	
	private Map<Class<? extends Annotation>, Set<FieldAnnotation>> fieldAnnotations = new HashMap<Class<? extends Annotation>, Set<FieldAnnotation>>();

	@Override
	public void init() {
		// With nothing configured, no bean is touched or created.
		if (annotationTypes.isEmpty()) {
			//如果本项目没有则不需要分析
			return;
		}
		log.debug("开始扫描Annotation");
		String[] beanDefinitionNames = applicationContext.getBeanDefinitionNames();
		if (beanDefinitionNames != null && beanDefinitionNames.length > 0) {
			for (String beanName : beanDefinitionNames) {
				// Each definition is cast to AbstractBeanDefinition to read isAbstract; abstract
				// definitions cannot be instantiated, so getBean below would throw on them.
				AbstractBeanDefinition beanDefinition = (AbstractBeanDefinition) beanFactory.getBeanDefinition(beanName);
				if (beanDefinition.isAbstract()) {
					// 默认跳过抽象类
					continue;
				}

				// getBean creates the bean if it does not exist yet; ultimateTargetClass looks
				// through AOP proxies so the annotations read are those on the implementation
				// class, not on the proxy class.
				Class<?> clazz = AopProxyUtils.ultimateTargetClass(applicationContext.getBean(beanName));

				Annotation[] annotationsClass = AnnotationUtils.getAnnotations(clazz);
				handleClassAnnotation(beanName, clazz, annotationsClass);

				// 处理成员变量
				Field[] fields = clazz.getDeclaredFields();
				if(fields!=null){
					for(Field field : fields){
						Annotation[] annotations = field.getAnnotations();
						for(Annotation annotation:annotations){
							Class<? extends Annotation> annotationType = annotation.annotationType();
							// Field annotations are kept only for configured types, so an Inject
							// field is indexed only if Inject is in annotationTypes, which
							// InjectAnnotationAware relies on.
							if(annotationTypes.contains(annotationType)){
								Set<FieldAnnotation> c = fieldAnnotations.get(annotationType);
								if (c == null) {
									c = new HashSet<FieldAnnotation>();
									fieldAnnotations.put(annotationType, c);
								}
								c.add(new FieldAnnotation(clazz, beanName,field, annotation));
							}
						}
					}
				}
				// 处理方法
				Method[] methods = null;
				try {
					// getMethods returns public methods, inherited ones included. It can throw
					// NoClassDefFoundError when a signature names a class missing at runtime;
					// methods then stays null and only this bean's method scan is skipped.
					methods = clazz.getMethods();
				} catch (NoClassDefFoundError e) {
					log.warn("***** No class found:" + e.getMessage());
				}
				if (methods != null) {
					for (Method method : methods) {
						// Object methods and proxy-configuration names such as addAdvisor are
						// passed to Strings.in, and a true result skips the method along with its
						// parameter annotations.
						if(Strings.in(method.getName(), "wait","toString","getClass","clone","hashCode","equals","indexOf","newInstance","getTargetClass","getTargetSource","addAdvisor","setTargetSource","isProxyTargetClass","setExposeProxy","isExposeProxy")){
							continue;
						}

						for(Class<? extends Annotation> o:annotationTypes){
							Annotation annotation = method.getAnnotation(o);
							// Spring's findAnnotation is tried when the method does not carry the
							// annotation directly. It also searches overridden methods in
							// superclasses and interfaces, so an annotation on an interface method
							// is indexed against the implementing bean.
							annotation = annotation == null ?org.springframework.core.annotation.AnnotationUtils.findAnnotation(method, o):annotation;
							if(annotation!=null){
								Set<MethodAnnotation> c = methodAnnotations.get(o);
								if (c == null) {
									c = new HashSet<MethodAnnotation>();
									methodAnnotations.put(o, c);
								}
								c.add(new MethodAnnotation(clazz, beanName, method, annotation));
							}
						}
						// Runs for every public method not skipped above, whether or not a method
						// annotation matched.
						handleParameterAnnotations(clazz,beanName,method);
					}
				}
				
			}
		}
		log.debug("结束扫描Annotation");
		inited = true;
	}

	/**
	 * 处理方法上的参数
	 * @param clazz
	 * @param beanName
	 * @param method
	 */
	private void handleParameterAnnotations(Class<?> clazz, String beanName, Method method) {
		// getParameterAnnotations gives one inner array per parameter in declaration order, so i
		// walks parameterTypes in step; a parameter with no annotations yields an empty inner
		// array.
		Annotation[][] pAnnotations = method.getParameterAnnotations();
		Class<?>[]  parameterTypes=method.getParameterTypes();
		int i = 0;
		for (Annotation[] annotations : pAnnotations) {
			Class<?> parameterType = parameterTypes[i++];
			for(Annotation annotation : annotations){
				if(annotation!=null){
					Class<? extends Annotation> annotationType = annotation.annotationType();
					// Only the package prefix is checked here, not annotationTypes; for example a
					// FunctionParam annotation from this package is recorded even if it was never
					// configured.
					if(annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)){
						Set<ParameterAnnotation> c = parameterAnnotations.get(annotationType);
						if (c == null) {
							c = new HashSet<ParameterAnnotation>();
							parameterAnnotations.put(annotationType, c);
						}
						c.add(new ParameterAnnotation(clazz, beanName, method, null, annotation));
					}
				}
			}
		}
	}

	/**
	 * 登记方法上已配置类型的注解
	 * @param beanName
	 * @param clazz
	 * @param method
	 * @param annotations
	 */
	private void handleMethodAnnotation(String beanName, Class<?> clazz, Method method, Annotation[] annotations) {
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				if (annotationTypes.contains(annotation.annotationType())) {
					Set<MethodAnnotation> c = methodAnnotations.get(annotation.annotationType());
					if (c == null) {
						c = new HashSet<MethodAnnotation>();
						methodAnnotations.put(annotation.annotationType(), c);
					}
					c.add(new MethodAnnotation(clazz, beanName, method, annotation));
				}
			}
		}
	}

	/**
	 * 登记类上的注解：已配置的类型或本包下的注解
	 */
	private void handleClassAnnotation(String beanName, Class<?> clazz, Annotation[] annotationsClass) {
		if (annotationsClass != null && annotationsClass.length > 0) {
			for (Annotation annotation : annotationsClass) {
				Class<? extends Annotation> annotationType = annotation.annotationType();
				// 已配置的注解类型，或本包下的注解类型
				if (annotationTypes.contains(annotationType)
						||annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)) {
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

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAnnotationOfClass(java.lang.Class)
	 */
	@Override
	public Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType) {
		// Returns the set held in the map itself, with no copy, or null when no class carried the
		// type.
		if (!inited) {
			return null;
		}
		return classAnnotations.get(annotationType);
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAnnotationOfMethod(java.lang.Class)
	 */
	@Override
	public Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType) {
		if (!inited) {
			return null;
		}
		return methodAnnotations.get(annotationType);
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAnnotationOfParameter(java.lang.Class)
	 */
	@Override
	public Set<ParameterAnnotation> getAnnotationOfParameter(Class<? extends Annotation> annotationType) {
		if (!inited) {
			return null;
		}
		return parameterAnnotations.get(annotationType);
	}
	
	@Override
	public Set<FieldAnnotation> getAnnotationOfField(Class<? extends Annotation> annotationType) {
		if (!inited) {
			return null;
		}
		return fieldAnnotations.get(annotationType);
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationTypes()
	 */
	@Override
	public Set<Class<? extends Annotation>> getAllAnnotationTypes() {
		// Unlike the per-type getters, this method and the getAll methods ignore inited and return
		// the internal collections directly; the maps are empty before a scan.
		return annotationTypes;
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationOfClass()
	 */
	@Override
	public Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass() {
		return classAnnotations;
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationOfMethod()
	 */
	@Override
	public Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod() {
		return methodAnnotations;
	}
	
	@Override
	public Map<Class<? extends Annotation>, Set<FieldAnnotation>> getAllAnnotationOfField() {
		return fieldAnnotations;
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationOfParameter()
	 */
	@Override
	public Map<Class<? extends Annotation>, Set<ParameterAnnotation>> getAllAnnotationOfParameter() {
		return parameterAnnotations;
	}

	@Override
	public int getSortOrder() {
		// Compare with InjectAnnotationAware's -7: that class's initialize reads this handler's
		// field index and gets null unless this scan has already completed.
		return -10;
	}

	@Override
	public void initialize() {
		init();
	}

}
