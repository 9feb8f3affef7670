/*
 * Runtime-visible marker for methods or types recording whether they are open to external callers
 * (default YES) and a start version string (default empty).
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.TYPE})
public @interface RestInterfaceAnnotation {
	public enum External{YES,NO}
	/**
	 * 是否对第三方开放
	 * @return
	 */	
	External OpenExternal() default External.YES;
	
    /**
     * 所对应的版本
     * @return
     */
	String StartVersion() default "";
	
}
