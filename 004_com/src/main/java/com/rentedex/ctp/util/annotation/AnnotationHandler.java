/*
 * Scans each non-abstract Spring bean once at startup and indexes its annotations by annotation
 * type into three maps: class level, method level and parameter level. setAnnotationTypes loads
 * the configured annotation classes and the container injects the bean factory and application
 * context. initialize, called through the system initializer base, then runs init, which walks
 * each bean's target class, its public methods and their parameters. Per-type lookups answer only
 * after init has finished and return null before that. Class and parameter scanning also accept
 * any annotation whose type lives in this package, while method scanning accepts only configured
 * types.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.util.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
     * Name prefix that lets class and parameter annotations from this package be recorded even
     * when their type is not configured.
     */
    private static final String COM_RENTEDEX_CTP_UTIL_ANNOTATION = "com.rentedex.ctp.util.annotation";

    private static final Log log = LogFactory.getLog(AnnotationHandler.class);

    /**
     * Set only at the end of a full init; it stays false if no types were configured, so per-type
     * lookups then keep returning null.
     */
    private boolean inited = false;
    
    /**
     * Kept as a registry so init can read each bean's definition by name.
     */
    private BeanDefinitionRegistry beanFactory;
    
    private ApplicationContext      applicationContext;
        
    /**
     * Annotation classes to look for; filled by setAnnotationTypes and read by init and
     * handleClassAnnotation.
     */
    private Set<Class<? extends Annotation>> annotationTypes = new HashSet<Class<? extends Annotation>>();

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Throws ClassCastException unless the container's factory is a BeanDefinitionRegistry.
        this.beanFactory = (BeanDefinitionRegistry)beanFactory;
    }
    
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException {
        this.applicationContext = applicationContext;
    }


    /**
     * Loads each name with Class.forName and adds it to the existing set, so repeated calls
     * accumulate; a name that fails to load is logged and skipped while the remaining names still
     * load.
     */
    public void setAnnotationTypes(String[] annotationTypes) {
        for (String typeName : annotationTypes) {
            try{
                Class<? extends Annotation> c = (Class<? extends Annotation>)Class.forName(typeName);
                this.annotationTypes.add(c);
            }
            catch(Exception e) {
                log.error("",e);
            }
        }
    }

    /**
     * Each map goes from annotation type to the records of every place it was found; a key exists
     * only once something was found, and init adds to these maps without clearing them, so a
     * second run adds its records to those already held.
     */
    private Map<Class<? extends Annotation>,Set<ClassAnnotation>> classAnnotations = new HashMap<Class<? extends Annotation>,Set<ClassAnnotation>>();

    private Map<Class<? extends Annotation>,Set<MethodAnnotation>> methodAnnotations = new HashMap<Class<? extends Annotation>,Set<MethodAnnotation>>();

    private Map<Class<? extends Annotation>,Set<ParameterAnnotation>> parameterAnnotations = new HashMap<Class<? extends Annotation>,Set<ParameterAnnotation>>();
    
    /* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#init()
	 */
    @Override
	public void init() {
        //如果没有指定注解的类，则什么都不做
		if(annotationTypes.isEmpty()) {
			// Returns before the scan, leaving inited false.
			return;
		}
        log.debug("开始扫描Annotation");

        String[] beanDefinitionNames = applicationContext.getBeanDefinitionNames();
        if(beanDefinitionNames!=null && beanDefinitionNames.length > 0) {
            for(String beanName : beanDefinitionNames){
                // Assumes every definition is an AbstractBeanDefinition; any other kind fails the
                // cast.
                AbstractBeanDefinition beanDefinition = (AbstractBeanDefinition)beanFactory.getBeanDefinition(beanName);
                //如果是抽象Bean,则忽略
                if(beanDefinition.isAbstract()){
                    continue;
                }
            	// getBean creates the bean if it does not exist yet, so the scan instantiates each
            	// non-abstract bean; unwrapping the proxy means annotations are read from the
            	// implementation class rather than a generated proxy class.
            	Class<?> clazz = AopProxyUtils.ultimateTargetClass(applicationContext.getBean(beanName));
                
                //这是在扫描Bean的Annotation
                Annotation[] annotations = AnnotationUtils.getAnnotations(clazz);
                // Class-level records are stored before methods are read, so they stay recorded
                // even if getMethods fails below.
                handleClassAnnotation(beanName,clazz,annotations);

                Method[] methods = null;
                try{
                    // getMethods returns public methods, inherited ones included; a
                    // NoClassDefFoundError from a missing referenced class is logged and leaves
                    // methods null, so this bean's methods are skipped.
                    methods = clazz.getMethods();
                }catch(NoClassDefFoundError e){ 
                	log.warn("***** No class found:" + e.getMessage());
                }
                
                if(methods != null){
	                for(Method method : methods) {
	                    if(Strings.in(method.getName(),"wait","toString","getClass","clone",
	                            "hashCode","equals","indexOf","newInstance","getTargetClass",
	                            "getTargetSource","addAdvisor","setTargetSource", 
	                            "isProxyTargetClass","setExposeProxy","isExposeProxy")){
	                        //这些不是业务方法，不处理。
	                        continue;
	                    }
	                    
	                    // Only configured types count at method level. Example: with one
	                    // configured type T, a method carrying T directly is found by
	                    // getAnnotation; if T sits only on an interface or superclass method it
	                    // overrides, Spring's findAnnotation finds it instead.
	                    for(Class<? extends Annotation> annotationType : annotationTypes) {
	                        Annotation annotation = (Annotation)method.getAnnotation(annotationType);
	                        annotation =annotation==null ? org.springframework.core.annotation.AnnotationUtils.findAnnotation(method, annotationType) : annotation;
	                        if(annotation != null){
	                            Set<MethodAnnotation> c = methodAnnotations.get(annotationType);
	                            if(c == null) {
	                                c = new HashSet<MethodAnnotation>();
	                                methodAnnotations.put(annotationType,c);
	                            }
	                            c.add(new MethodAnnotation(clazz,beanName,method ,annotation));                    
	                        }
	                    }
	                    // Runs for each method not skipped above, whatever types are configured.
	                    handleParameterAnnotations(clazz,beanName,method);
	                }

                }
            }
        }
        
        log.debug("结束扫描Annotation");
		inited = true;
	}

	private void handleParameterAnnotations(Class<?> clazz, String beanName, Method method) {
		
        // One array per parameter in declaration order, each possibly empty.
        Annotation[][] pAnnotations = method.getParameterAnnotations();
        
        Class[] parameterTypes = method.getParameterTypes();
        
		int i = 0;
		for(Annotation[] parameterAnnotationArray : pAnnotations) {
		    Class c = parameterTypes[i ++];
		    for(Annotation annotation : parameterAnnotationArray){
		    	if(annotation == null){
		    		continue;
		    	}
                Class<? extends Annotation> annotationType=annotation.annotationType();
		    	// Parameter annotations are kept only when their type is in this package; the
		    	// configured set is not consulted here.
		    	if(!annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)){
                    continue;
                }
                Set<ParameterAnnotation> c1 = parameterAnnotations.get(annotationType);

		        if(c1 == null) {
		            c1 = new HashSet<ParameterAnnotation>();
		            parameterAnnotations.put(annotationType,c1);
		        }
		        // No parameter name is available at this point, so null is stored.
		        c1.add(new ParameterAnnotation(clazz,beanName,method,null,annotation));
		    }
		}
	}
    
    private void handleMethodAnnotation(String beanName, Class<?> clazz,Method method,Annotation[] annotations) {
        if(annotations!= null) {
            for( Annotation annotation : annotations){
                if(annotationTypes.contains(annotation.annotationType())){
                    Set<MethodAnnotation> c = methodAnnotations.get(annotation.annotationType());
                    if(c == null) {
                        c = new HashSet<MethodAnnotation>();
                        methodAnnotations.put(annotation.annotationType(),c);
                    }
                    c.add(new MethodAnnotation(clazz,beanName,method ,annotation));
                }
            }
        }

    }

    private void handleClassAnnotation(String beanName , Class<?> clazz,Annotation[] annotations) {
        if(annotations !=null && annotations.length > 0 ) {
            for(Annotation annotation : annotations ) {
                Class<? extends Annotation> annotationType=annotation.annotationType();
                // Kept when configured or when the type is in this package, so an unconfigured
                // package annotation on a bean class is still indexed.
                if(annotationTypes.contains(annotationType) || annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)) {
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
        // Null both before init and when no bean class carried the type.
        if(!inited) {
            return null;
        }
        return classAnnotations.get(annotationType);
    }

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAnnotationOfMethod(java.lang.Class)
	 */
    @Override
	public Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType) {
        // Null before init or when no scanned method carried the type.
        if(!inited) {
            return null;
        }
        return methodAnnotations.get(annotationType);
    }



	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAnnotationOfParameter(java.lang.Class)
	 */
    @Override
	public Set<ParameterAnnotation> getAnnotationOfParameter(Class<? extends Annotation> annotationType) {
		// Null before init or when no parameter carried the type.
		if(!inited) {
			return null;
		}
		return parameterAnnotations.get(annotationType);
	}
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationTypes()
	 */
    @Override
	public Set<Class<? extends Annotation>> getAllAnnotationTypes() {
        // The configured set itself, regardless of what the scan found.
        return  annotationTypes;
    }
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationOfParameter()
	 */
    @Override
	public Map<Class<? extends Annotation>,Set<ParameterAnnotation>> getAllAnnotationOfParameter() {
        // Returns the internal map even before init, when it is still empty; changes made by
        // callers show up in later lookups.
        return parameterAnnotations;
    }

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationOfMethod()
	 */
    @Override
	public Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod() {
		// Same live map the per-type method lookup reads from.
		return methodAnnotations;
	}
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationFactory#getAllAnnotationOfClass()
	 */
    @Override
	public Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass() {
		// Same live map the per-type class lookup reads from.
		return classAnnotations;
	}

	@Override
	public int getSortOrder() {
		return -10;
	}

	@Override
	public void initialize() {
		// Lets the base initializer trigger the scan; all work happens in init.
		init();
	}
}
