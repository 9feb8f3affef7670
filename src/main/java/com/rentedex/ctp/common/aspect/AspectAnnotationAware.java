/*
 * Builds at startup a static registry of listener methods marked with @After, keyed by "canonical
 * class name.method name" of the call they should follow, and runs them after an advised call.
 * initialize asks the annotation factory for every @After method, and cache() turns each reference
 * into a key. GenericAspectBean.after passes the AOP join point to execute, which looks up the key
 * and invokes each listener with no arguments. The registry maps are static and concurrent, so all
 * instances share them. setAnnotationFactory must be called before initialize.
 */
package com.rentedex.ctp.common.aspect;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.annotation.After;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.MethodAnnotation;
import com.rentedex.v3x.util.Strings;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;

public class AspectAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {

	private final static Log logger = LogFactory.getLog(AspectAnnotationAware.class);
	
	class ExecuteUnit{
		
		private Method method;
		
		private Object bean;
		
		public ExecuteUnit(Object bean, Method method) {
			this.bean = bean;
			this.method = method;
		}
		
		/**
		 * For a JDK dynamic proxy the listener is invoked on the object behind the proxy, not on
		 * the proxy itself; no arguments are passed, so listener methods must take none.
		 */
		public void execute() throws Exception{
			if(AopUtils.isJdkDynamicProxy(bean)){
		        method.invoke(((Advised)bean).getTargetSource().getTarget());
		    }
		    else {
		        method.invoke(bean);
		    }
		}
		
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append(AopUtils.getTargetClass(bean).getCanonicalName()).append(".").append(method.getName());
			return sb.toString();
		}
		
	}
	

	private AnnotationFactory annotationFactory;
	
	
	/**
	 * Maps each key to its listeners; CopyOnWriteArrayList lets execute iterate while another
	 * thread adds a listener.
	 */
	static Map<String, Collection<ExecuteUnit>> cache = new ConcurrentHashMap<String, Collection<ExecuteUnit>>();
	
	/**
	 * Bare method names that have any listener, used by execute(Object, String) as a cheap check
	 * before it resolves the target class.
	 */
	static Set<String> methods = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/** Keys whose listeners want the call's parameters (After.withParameters). */
	static Set<String> needParameterSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/** Keys with listeners; in distributed mode their calls are published to the other nodes. */
	static Set<String> needPubMethodInvokes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	
	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
		
	}

	/**
	 * Only After is accepted; the result is a new map, so callers cannot add or remove registry
	 * keys.
	 */
	public static Map getAllListener(Class clazz){
		if (After.class.equals(clazz)){
			return new HashMap<String, Collection<ExecuteUnit>>(cache);
		}else{
			throw new UnsupportedOperationException("目前仅提供了After支持");
		}
	}
	
	/**
	 * Each reference is split at its last dot; for example, "orgManager.save" gives the bean part
	 * "orgManager" and the method "save". A bean part without a dot is looked up as a Spring bean
	 * and replaced by its ultimate target class's canonical name, while a bean part with a dot is
	 * used as a class name directly. Empty references are skipped, references without a dot are
	 * logged as errors, and unknown beans are collected and logged once at the end.
	 */
	@SuppressWarnings("unchecked")
    private void cache(MethodAnnotation annotation){
		Object bean = AppContext.getBean(annotation.getBeanName());
		After af = (After)annotation.getAnnotation();
		String[] value = af.value();
		StringBuilder notFoundBeans = new StringBuilder();
		for(int i = 0;i<value.length;i++){
			String v = value[i];
			if(Strings.isEmpty(v)){continue;}
			int index = v.lastIndexOf(".");
			if(index < 0){
				logger.error(new StringBuilder("错误的After引用:").append(v));
				continue;
			}
			String beanName = v.substring(0,index);
			String methodName = v.substring(index+1);
			if(beanName.indexOf(".")<0){
				Object b = AppContext.getBean(beanName);
				if(b==null){
					notFoundBeans.append(beanName).append(" ");
					continue;	
				}
				beanName = AopProxyUtils.ultimateTargetClass(b).getCanonicalName();
			}
			ExecuteUnit unit = new ExecuteUnit(bean, annotation.getMethod());
			String key = getKey(beanName, methodName);
			Collection<ExecuteUnit> collection = cache.get(key);
			// The first listener for a key creates its list; put then stores it, and for an
			// existing list put just stores the same list again.
			if(collection==null){
				collection = new CopyOnWriteArrayList<AspectAnnotationAware.ExecuteUnit>();
			}
			collection.add(unit);
			cache.put(key, collection);
			methods.add(methodName);
			needPubMethodInvokes.add(key);
			if(af.withParameters()){
				needParameterSet.add(key);
			}
		}
		if(notFoundBeans.length()>0)
		{
			logger.info(new StringBuilder("没有找到以下的bean:").append(notFoundBeans));
		}
	}
	
	
	
	/**
	 * The method-name check skips the class lookup when no listener follows this name;
	 * ultimateTargetClass unwraps proxies so the key matches the one built in cache().
	 */
	public static void execute(Object clazz,String methodName){
		if(methodName == null)
			return;
		if(methods.contains(methodName)){
			execute(AopProxyUtils.ultimateTargetClass(clazz),methodName);
		}
	}
	
	/**
	 * Listeners run in registration order; an exception from one is logged and the rest still run.
	 */
	public static void execute(Class clazz,String methodName){
		String className = clazz.getCanonicalName();
		Collection<ExecuteUnit> collection = cache.get(getKey(className,methodName));
		if(collection!=null){
			for(ExecuteUnit unit : collection){
				try {
					unit.execute();
				} catch (Exception e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}
	
	private static String getKey(String className,String methodName){
		return new StringBuilder(String.valueOf(className)).append(".").append(methodName).toString();
	}
	
	/**
	 * aop中调用
	 * @param joinPoint
	 */
	public static void execute(JoinPoint joinPoint){
		// The key uses only the method's name, so all overloads of a method share the same
		// listeners.
		execute(joinPoint.getTarget().getClass(),joinPoint.getSignature().getName());
	}
	
	@Override
	public void initialize() {
		// A failure while registering one annotation is logged and the others still register; the
		// final log line reports the number of distinct keys.
		Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(After.class);
		if(methodAnnotation!=null){
			for(MethodAnnotation annotation : methodAnnotation){
				try {
					cache(annotation);	
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		logger.info(new StringBuilder("初始化AspectAnnotation: ").append(cache.size()));
	}
	
	
	@Override
	public void destroy() {
		
	}

	@Override
	public int getSortOrder() {
		return -4;
	}

}
