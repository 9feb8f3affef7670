/*
 * Advice bean whose after method passes each join point to AspectAnnotationAware to run the
 * registered listeners.
 */
package com.rentedex.ctp.common.aspect;

import org.aspectj.lang.JoinPoint;

public class GenericAspectBean {

	public void after(JoinPoint joinPoint){
		AspectAnnotationAware.execute(joinPoint);
	};
	
}
