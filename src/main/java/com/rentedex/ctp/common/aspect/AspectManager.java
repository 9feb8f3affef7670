/*
 * Runs the execute units registered for a class and method, and keeps a per-thread aspect context.
 * Each call is reduced to a key made of the canonical class name, a dot and the method name. That
 * key is looked up in the AspectAnnotationAware collections: cache for the units to run,
 * needParameterSet for withParameters and needPubMethodInvokes for cluster notification.
 * initContext must run on a thread before getContext on that thread returns anything but null.
 */
package com.rentedex.ctp.common.aspect;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.aspect.event.MethodInvokeEvent;
import com.rentedex.ctp.event.EventDispatcher;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.springframework.aop.framework.AopProxyUtils;

public class AspectManager {
	
	private static final Log LOG = LogFactory.getLog(AspectManager.class);
    
    private static String ASPECT_CONTEXT_KEY = "ASPECT_CONTEXT";

    /**
     * 得到目标类方法对应的源名称。
     * 
     * @deprecated
     * @param clazz
     * @param methodName
     */
    @Deprecated
    public static String getSourceName(Object clazz, String methodName){
		if(methodName == null){
    		return "";
    	}
		Class t = AopProxyUtils.ultimateTargetClass(clazz);
    	return getSourceName(t,methodName);
    }
    
    public static String getSourceName(Class clazz, String methodName){
    	String className = clazz.getCanonicalName();
    	return getSourceName(className, methodName);
    }
    
    public static String getSourceName(String className, String methodName){
    	return getKey(className, methodName);
    }
    
    /**
     * @deprecated
     * @param clazz
     * @param methodName
     */
    @Deprecated
    public static void execute(Object clazz, String methodName){
    	if(methodName == null){
    		return;
    	}
    	
    	// The set of bare method names is checked first, so unregistered names skip proxy
    	// unwrapping. ultimateTargetClass resolves the class behind a Spring proxy, so the key
    	// names the real class.
    	if(AspectAnnotationAware.methods.contains(methodName)){
    		Object t = AopProxyUtils.ultimateTargetClass(clazz);
    		execute((Class)t, methodName);
    	}
    	
    }
    
    
    public static void execute(Class clazz, String methodName){
    	String classCanonicalName = clazz.getCanonicalName();
    	execute(classCanonicalName,methodName);
    }
    
    
    public static void execute(String className,String methodName){
    	
    	String methodInvokeInfo = getKey(className,methodName);
    	Collection<AspectAnnotationAware.ExecuteUnit> collection = AspectAnnotationAware.cache.get(methodInvokeInfo);
        
        if(collection != null){
        	// Each unit runs in its own try block, so a failing unit is logged and the remaining
        	// units still run.
        	for(AspectAnnotationAware.ExecuteUnit unit:collection){
        	    try {
        	        unit.execute();
                } catch (Exception e) {
                    LOG.error(e.getLocalizedMessage(),e);
                }
        	}
        }
        // Only in distributed mode, and only for keys marked for publishing, is a
        // MethodInvokeEvent fired carrying the key and this node's app id.
        if(SystemEnvironment.isDistributedMode() 
                && AspectAnnotationAware.needPubMethodInvokes.contains(methodInvokeInfo)){
            EventDispatcher.fireEvent(new MethodInvokeEvent(methodInvokeInfo,SystemEnvironment.getAppId()));
        }
    }

    private static String getKey(String className, String methodName){
        // Example: className com.example.Foo and methodName save give com.example.Foo.save.
        return className + "." + methodName;
    }

    public static void execute(JoinPoint joinPoint){
    	// Takes the class of the join point's target object and the method's simple name, so
    	// overloaded methods share one key.
    	execute(joinPoint.getTarget().getClass(), 
    			joinPoint.getSignature().getName());  		    	
    }
    
    /**
     * @deprecated
     * @param clazz
     * @param methodName
     * @return
     */
    @Deprecated
    public static boolean withParameters(Object clazz, String methodName){
		if (methodName == null) {
			return false;
		}
    	
        if(AspectAnnotationAware.methods.contains(methodName)){
        	Object t = AopProxyUtils.ultimateTargetClass(clazz);
        	return withParameters((Class)t,methodName);
        }else{
        	return false;
        }
    	
    }
    
    public static boolean withParameters(Class clazz, String methodName){
    	
    	String className = clazz.getCanonicalName(); 
    	// True only when the class-and-method key is in needParameterSet.
    	return AspectAnnotationAware.needParameterSet.contains(getKey(className,methodName));
        
    }
    
    public static void initContext(AspectContext contexct) {
        // Stored in the thread context under ASPECT_CONTEXT, so only code on the same thread sees
        // it.
        AppContext.putThreadContext(ASPECT_CONTEXT_KEY, contexct);
    }
    
    public static AspectContext getContext(){
    	Object ctx = AppContext.getThreadContext(ASPECT_CONTEXT_KEY);
        
    	return ctx == null ? null : (AspectContext)ctx;
    }
}
