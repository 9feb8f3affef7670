/*
 * After-advice bean that passes each intercepted join point to AspectManager.execute.
 */
package com.rentedex.ctp.common.aspect;

import org.aspectj.lang.JoinPoint;

/**
 * 通用切面类，在切入点方法执行之后调用对应的执行单元。
 */
public class GenericAspectBean {

    public void after(JoinPoint joinPoint) {    	
    	
    	AspectManager.execute(joinPoint);
        
    }
    
}
